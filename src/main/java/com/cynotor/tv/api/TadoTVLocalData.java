/*
 * Keeps the login profile and four lists of pending requests in LocalData, one entry per
 * LocalData.Type. Each save method reads the stored list, treats a missing list as empty, appends
 * one entry, and writes the whole list back. Duplicates are appended rather than merged.
 */
package com.cynotor.tv.api;

import com.google.gson.reflect.TypeToken;
import com.cynotor.tv.api.database.LocalData;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;

import java.util.ArrayList;

public class TadoTVLocalData {

    /**
     * The value is written under the MyProfile type whatever subclass T is, and getLoginData reads
     * it back as MyProfile.
     */
    public static <T extends MyProfile> boolean saveLoginData(T data)  {
        return LocalData.saveLocalData(LocalData.Type.LOGIN_DATA, data, new TypeToken<MyProfile>() {
        }.getType());
    }

    public static MyProfile getLoginData() {
        return LocalData.getLocalData(LocalData.Type.LOGIN_DATA, MyProfile.class);
    }

    public static boolean savePlayLastWatched(MoviePlayLastWatchRequest request) {
        ArrayList<MoviePlayLastWatchRequest> datas = getPlayLastwatched();
        if (datas == null) datas = new ArrayList<MoviePlayLastWatchRequest>();
        // An entry whose id equals "" is not appended, yet the list is still written back and the
        // result of that write is returned.
        if (!request.getId().equals("")) datas.add(request);
        return LocalData.saveLocalData(LocalData.Type.PLAY_LASTWATCH, datas);
    }

    public static ArrayList<MoviePlayLastWatchRequest> getPlayLastwatched() {
        return LocalData.getLocalData(LocalData.Type.PLAY_LASTWATCH, new TypeToken<ArrayList<MoviePlayLastWatchRequest>>() {
        }.getType());
    }

    public static boolean saveBannerClick(BannerTrackRequest request) {
        ArrayList<BannerTrackRequest> datas = getBannerClick();
        if (datas == null) datas = new ArrayList<BannerTrackRequest>();
        // No duplicate check: saving the same request twice stores it twice.
        datas.add(request);
        return LocalData.saveLocalData(LocalData.Type.BANNER_CLICK, datas);
    }

    public static ArrayList<BannerTrackRequest> getBannerClick() {
        return LocalData.getLocalData(LocalData.Type.BANNER_CLICK, new TypeToken<ArrayList<BannerTrackRequest>>() {
        }.getType());
    }

    public static boolean saveBannerClose(BannerTrackRequest request) {
        ArrayList<BannerTrackRequest> datas = getBannerClose();
        if (datas == null) datas = new ArrayList<BannerTrackRequest>();
        datas.add(request);
        return LocalData.saveLocalData(LocalData.Type.BANNER_CLOSE, datas);
    }

    public static ArrayList<BannerTrackRequest> getBannerClose() {
        return LocalData.getLocalData(LocalData.Type.BANNER_CLOSE, new TypeToken<ArrayList<BannerTrackRequest>>() {
        }.getType());
    }

    public static boolean saveBannerImpression(BannerTrackRequest request) {
        ArrayList<BannerTrackRequest> datas = getBannerImpression();
        if (datas == null) datas = new ArrayList<BannerTrackRequest>();
        datas.add(request);
        return LocalData.saveLocalData(LocalData.Type.BANNER_IMPRESSION, datas);
    }

    public static ArrayList<BannerTrackRequest> getBannerImpression() {
        return LocalData.getLocalData(LocalData.Type.BANNER_IMPRESSION, new TypeToken<ArrayList<BannerTrackRequest>>() {
        }.getType());
    }

    /**
     * Both clear methods pass straight through to LocalData.
     */
    public static void clearAllCache() {
        LocalData.clearAllCache();
    }

    public static void clearCache(String key) {
        LocalData.clearCache(key);
    }
}
