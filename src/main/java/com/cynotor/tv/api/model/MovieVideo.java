/*
 * Gson model for a video entry. Plain strings and flags are typed fields, while title, clip_title,
 * subtitle, url_resource, bridge_url_resource and bridge_subtitle are held as raw JsonElement.
 * Their getters hand back a JsonObject or null, and their setters accept only JsonObject. A bridge
 * set (bridge_id, bridge_url, bridge_url_resource, bridge_subtitle, bridge_metadata,
 * is_local_bridge) sits beside the main url, url_resource, subtitle, metadata and is_local fields,
 * and both metadata fields use VideoMetadata.
 */
package com.cynotor.tv.api.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MovieVideo {

    @SerializedName("default_option")
    @Expose
    private String defaultOption;
    @SerializedName("option")
    @Expose
    private ArrayList<MovieOption> option = null;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("series_title")
    @Expose
    private String seriesTitle;

    /**
     * Declared as JsonElement so the field can also hold the JsonNull that an explicit JSON null
     * produces, which getTitle then maps to null.
     */
    @SerializedName("title")
    @Expose
    private JsonElement title;

    @SerializedName("clip_title")
    @Expose
    private JsonElement clipTitle;

    @SerializedName("subtitle")
    @Expose
    private JsonElement subtitle;


    /**
     * Missing boolean keys leave these flags false.
     */
    @SerializedName("is_local")
    @Expose
    private boolean isLocal;
    @SerializedName("is_local_bridge")
    @Expose
    private boolean isLocalBridge;
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("url_resource")
    @Expose
    private JsonElement urlResource;

    @SerializedName("bridge_id")
    @Expose
    private String bridgeId;

    @SerializedName("bridge_url")
    @Expose
    private String bridgeUrl;

    @SerializedName("bridge_url_resource")
    @Expose
    private JsonElement bridgeUrlResource;

    @SerializedName("bridge_subtitle")
    @Expose
    private JsonElement bridgeSubtitle;

    /**
     * Same VideoMetadata type as metadata, filled from the bridge_metadata key.
     */
    @SerializedName("bridge_metadata")
    @Expose
    private VideoMetadata bridgeMetadata;

    @SerializedName("primary_lang")
    @Expose
    private String primaryLang;

    @SerializedName("metadata")
    @Expose
    private VideoMetadata metadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    /**
     * Returns null both for a missing key (field null) and for an explicit JSON null (JsonNull).
     * Any other value is cast to JsonObject, so callers rely on title being an object or null,
     * because a JSON string or array here would throw ClassCastException.
     */
    public JsonObject getTitle() {
        return title instanceof JsonNull ? null : (JsonObject) title;
    }

    /**
     * Accepts only a JsonObject or null, which keeps the getter's cast valid for values set here.
     */
    public void setTitle(JsonObject title) {
        this.title = title;
    }

    /**
     * Same null mapping and JsonObject cast as getTitle, applied to clip_title.
     */
    public JsonObject getClipTitle() {
        return clipTitle instanceof JsonNull ? null : (JsonObject) clipTitle;
    }

    public void setClipTitle(JsonObject clipTitle) {
        this.clipTitle = clipTitle;
    }

    /**
     * Same null mapping and JsonObject cast as getTitle, applied to subtitle.
     */
    public JsonObject getSubtitle() {
        return subtitle instanceof JsonNull ? null : (JsonObject) subtitle;
    }

    public void setSubtitle(JsonObject subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public boolean isLocalBridge() {
        return isLocalBridge;
    }

    public void setLocalBridge(boolean localBridge) {
        isLocalBridge = localBridge;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Same null mapping and JsonObject cast as getTitle, applied to url_resource.
     */
    public JsonObject getUrlResource() {
        return urlResource instanceof JsonNull ? null : (JsonObject) urlResource;
    }

    public void setUrlResource(JsonObject urlResource) {
        this.urlResource = urlResource;
    }

    public String getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public String getBridgeUrl() {
        return bridgeUrl;
    }

    public void setBridgeUrl(String bridgeUrl) {
        this.bridgeUrl = bridgeUrl;
    }

    /**
     * Same null mapping and JsonObject cast as getTitle, for the bridge counterpart of
     * url_resource.
     */
    public JsonObject getBridgeUrlResource() {
        return bridgeUrlResource instanceof JsonNull ? null : (JsonObject) bridgeUrlResource;
    }

    public void setBridgeUrlResource(JsonObject bridgeUrlResource) {
        this.bridgeUrlResource = bridgeUrlResource;
    }

    /**
     * Same null mapping and JsonObject cast as getTitle, for the bridge counterpart of subtitle.
     */
    public JsonObject getBridgeSubtitle() {
        return bridgeSubtitle instanceof JsonNull ? null : (JsonObject) bridgeSubtitle;
    }

    public void setBridgeSubtitle(JsonObject bridgeSubtitle) {
        this.bridgeSubtitle = bridgeSubtitle;
    }

    public VideoMetadata getBridgeMetadata() {
        return bridgeMetadata;
    }

    public void setBridgeMetadata(VideoMetadata bridgeMetadata) {
        this.bridgeMetadata = bridgeMetadata;
    }

    public String getDefaultOption() {
        return defaultOption;
    }

    public void setDefaultOption(String defaultOption) {
        this.defaultOption = defaultOption;
    }

    public ArrayList<MovieOption> getOption() {
        return option;
    }

    public void setOption(ArrayList<MovieOption> option) {
        this.option = option;
    }

    public String getPrimaryLang() {
        return primaryLang;
    }

    public void setPrimaryLang(String primaryLang) {
        this.primaryLang = primaryLang;
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(VideoMetadata metadata) {
        this.metadata = metadata;
    }


}
