/*
 * Tests TadoTVLocalData, the local cache of the profile and of queued tracking requests, under
 * Robolectric so that the Android database is available. Saving the profile overwrites the earlier
 * copy. Banner clicks, closes and impressions and last-watched requests append to lists, each
 * under its own key, and a key never written reads back as null rather than as an empty list.
 */
package com.cynotor.tv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynotor.tv.api.database.LocalData;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TadoTVLocalDataTest {

    /** The database helper is static and outlives a test. */
    @Before
    public void startEmpty() {
        // Clearing everything before each test keeps lists written by earlier tests from inflating
        // the sizes asserted below.
        TadoTVLocalData.clearAllCache();
    }

    private static BannerTrackRequest banner(String id) {
        BannerTrackRequest request = new BannerTrackRequest();
        request.setId(id);
        return request;
    }

    private static MoviePlayLastWatchRequest lastWatch(String id) {
        MoviePlayLastWatchRequest request = new MoviePlayLastWatchRequest();
        request.setId(id);
        return request;
    }

    @Test
    public void savedValuesReadBack() {
        // The profile is built from snake_case JSON, and saving it twice keeps only the second
        // copy while fields that were not changed survive.
        MyProfile profile = new Gson().fromJson("{\"subtitle_lang\":\"en\",\"trailer_enabled\":1}", MyProfile.class);
        TadoTVLocalData.saveLoginData(profile);
        profile.setSubtitleLang("id");
        TadoTVLocalData.saveLoginData(profile);

        assertEquals("id", TadoTVLocalData.getLoginData().getSubtitleLang());
        assertEquals(1, TadoTVLocalData.getLoginData().getTrailerEnabled());
    }

    @Test
    public void listsAppendUnderTheirOwnKeys() {
        TadoTVLocalData.saveBannerClick(banner("b1"));
        TadoTVLocalData.saveBannerClick(banner("b2"));
        TadoTVLocalData.saveBannerClose(banner("b3"));
        // A last-watched request with an empty id is dropped, so three saves leave two entries, in
        // the order they were saved.
        TadoTVLocalData.savePlayLastWatched(lastWatch("m1"));
        TadoTVLocalData.savePlayLastWatched(lastWatch(""));
        TadoTVLocalData.savePlayLastWatched(lastWatch("m2"));

        // Serialised back with Gson, only the id field appears, because Gson leaves out null
        // fields by default.
        assertEquals("[{\"id\":\"b1\"},{\"id\":\"b2\"}]", new Gson().toJson(TadoTVLocalData.getBannerClick()));
        assertEquals(1, TadoTVLocalData.getBannerClose().size());
        assertNull(TadoTVLocalData.getBannerImpression());
        assertEquals(2, TadoTVLocalData.getPlayLastwatched().size());
        assertEquals("m2", TadoTVLocalData.getPlayLastwatched().get(1).getId());
    }

    @Test
    public void clearCacheRemovesOneKeyAndClearAllEvery() {
        TadoTVLocalData.saveBannerClick(banner("b1"));
        TadoTVLocalData.saveBannerImpression(banner("b2"));
        TadoTVLocalData.saveLoginData(new MyProfile());

        // clearCache takes a LocalData.Type key and removes only that list, leaving the
        // impressions in place.
        TadoTVLocalData.clearCache(LocalData.Type.BANNER_CLICK);
        assertNull(TadoTVLocalData.getBannerClick());
        assertEquals(1, TadoTVLocalData.getBannerImpression().size());

        TadoTVLocalData.clearAllCache();
        assertNull(TadoTVLocalData.getBannerImpression());
        // clearAllCache drops the saved profile as well as the lists.
        assertNull(TadoTVLocalData.getLoginData());
    }
}
