/*
 * Checks that the subtitle and video quality screens send each choice to the stub server and keep
 * it in the locally saved profile of a signed-in user. Each test changes a setting, waits, then
 * reads the server's copy through serverProfile and the local copy through TadoTVLocalData.
 */
package com.cynotor.tv.views;

import android.content.Intent;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls.Call;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.views.activities.SubtitleActivity;
import com.cynotor.tv.views.activities.VideoQualityActivity;

import org.junit.Test;

import static com.cynotor.tv.api.StubServerCalls.call;
import static org.junit.Assert.assertEquals;

public class PreferenceActivitiesTest extends SessionScreenTest {

    /**
     * Fetches the profile the stub server holds for the signed-in session.
     */
    private static MyProfile serverProfile() throws InterruptedException {
        return call((Call<RestResponse<MyProfile>>) c -> api().accountProfile(c)).body.getData();
    }

    /** J26: subtitles on, then English: each choice is sent and saved in the profile. */
    @Test
    public void subtitleChoiceIsSentAndSaved() throws Exception {
        signedIn();
        SubtitleActivity screen = start(SubtitleActivity.class, new Intent());
        // Turning subtitles on sends enabled 1 with language id before any language is picked.
        // Picking English then changes only the language.
        screen.findViewById(R.id.sw_subtitle).performClick();
        run(1000);
        assertEquals(1, serverProfile().getSubtitleEnabled());
        assertEquals("id", serverProfile().getSubtitleLang());
        screen.findViewById(R.id.rb_english).performClick();
        run(1000);
        assertEquals("en", serverProfile().getSubtitleLang());
        assertEquals("en", TadoTVLocalData.getLoginData().getSubtitleLang());
        assertEquals(1, TadoTVLocalData.getLoginData().getSubtitleEnabled());
    }

    /** J27: manual quality, then high: each choice is sent and saved in the profile. */
    @Test
    public void videoQualityChoiceIsSentAndSaved() throws Exception {
        signedIn();
        VideoQualityActivity screen = start(VideoQualityActivity.class, new Intent());
        // Turning automatic quality off sends the preference manual. Choosing high then sends the
        // resolution, and both values end up in the saved login data.
        screen.findViewById(R.id.sw_automatic).performClick();
        run(1000);
        assertEquals("manual", serverProfile().getVideoPreference());
        screen.findViewById(R.id.lin_high).performClick();
        run(1000);
        assertEquals("high", serverProfile().getVideoResolution());
        assertEquals("manual", TadoTVLocalData.getLoginData().getVideoPreference());
        assertEquals("high", TadoTVLocalData.getLoginData().getVideoResolution());
    }
}
