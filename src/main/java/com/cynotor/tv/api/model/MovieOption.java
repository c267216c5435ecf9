package com.cynotor.tv.api.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One answer of a story question. title holds the label per language code (e.g. "ID", "EN"); id is
 * the clip that the answer leads to. selected is screen state only and is not read from the JSON.
 */
public class MovieOption {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private JsonObject title;
    @SerializedName("is_animation")
    @Expose
    private boolean isAnimation;
    private boolean selected;

    public String getId() {
        return id;
    }

    public JsonObject getTitle() {
        return title;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
