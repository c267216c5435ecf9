package com.cynotor.tv.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls.Call;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.views.activities.TadoTvPlayerActivity;
import com.cynotor.tv.views.activities.TrailerMovieActivity;
import com.cynotor.tv.views.dialogs.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static com.cynotor.tv.api.StubServerCalls.call;
import static com.cynotor.tv.views.TrailerMovieActivityTest.fromMain;
import static com.cynotor.tv.views.TrailerMovieActivityTest.playWithTicket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player as the trailer screen opens it: the story (J9) and its settings sheets (J10).
 */
public class TadoTvPlayerActivityTest extends SessionScreenTest {

    /**
     * Frames come only with the time that run() lets pass: unpaused, Robolectric moves the clock
     * on by a frame for each frame asked for, so the player's animations ran whole clips by at once.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** The player that a ticket play of a title from home opens. */
    static <T extends Activity> T player(int id, int type) throws Exception {
        TrailerMovieActivity trailer = start(TrailerMovieActivity.class, fromMain(id, type));
        run(1000);
        T player = follow(playWithTicket(trailer));
        run(1000);
        return player;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static Fragment sheet(TadoTvPlayerActivity player, String tag) throws InterruptedException {
        run(100);
        return player.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the looper until the condition holds (at most ms of virtual time); answers whether it held. */
    static boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** Taps an option of the question (a first tap selects it, a second confirms it). */
    static void option(TadoTvPlayerActivity player, int position) {
        RecyclerView options = player.findViewById(R.id.rv_options);
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 800);
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theStoryPlaysThroughItsQuestionsToItsEnd() throws Exception {
        device();
        tickets();
        TadoTvPlayerActivity player = player(3, 0);
        assertEquals("Lost Signal", text(player, R.id.tv_title));
        assertFalse(shown(player, R.id.lin_question));

        // Paused, the clip stays where it is.
        player.findViewById(R.id.rel_pause).performClick();
        run(12000);
        assertFalse(shown(player, R.id.lin_question));
        player.findViewById(R.id.rel_pause).performClick();

        // The clip ends in its bridge, which asks the question; the answer picked plays next.
        assertTrue(until(() -> shown(player, R.id.lin_question), 12000));
        assertEquals("Answer the voice?", text(player, R.id.tv_question));
        option(player, 0);
        option(player, 0);
        assertTrue(until(() -> !shown(player, R.id.lin_question), 2000));

        // The chosen clip asks again; left unanswered, its default option ends the story.
        assertTrue(until(() -> shown(player, R.id.lin_question), 12000));
        assertEquals("Warn them?", text(player, R.id.tv_question));
        assertTrue(until(() -> shown(player, R.id.lin_finish), 25000));
        assertTrue(shown(player, R.id.lin_replay));
        assertTrue(shown(player, R.id.lin_rate_movie));
        assertTrue(shown(player, R.id.lin_share_movie));
        player.findViewById(R.id.lin_share_movie).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(System.getProperty(RestService.API_URL_PROPERTY) + "share/3",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The last check goes back to the last question.
        player.findViewById(R.id.lin_last_check).performClick();
        assertFalse(shown(player, R.id.lin_finish));
        assertEquals("Warn them?", text(player, R.id.tv_question));

        // A ticket was used: leaving asks first.
        player.findViewById(R.id.iv_back).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertFalse(player.isFinishing());
        quit.findViewById(R.id.lin_yes).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aChoiceInTheFirstClipIsAskedAgainFromTheEnd() throws Exception {
        device();
        tickets();
        TadoTvPlayerActivity player = player(1, 0);
        assertTrue(until(() -> shown(player, R.id.lin_question), 12000));
        option(player, 1);
        option(player, 1);
        assertTrue(until(() -> shown(player, R.id.lin_finish), 25000));
        assertTrue(shown(player, R.id.lin_last_check));
        player.findViewById(R.id.lin_last_check).performClick();
        assertFalse(shown(player, R.id.lin_finish));
        assertEquals("Open the door?", text(player, R.id.tv_question));
    }

    /** A player left at once does not start its placeholder video after it is gone. */
    @Test
    public void aPlayerLeftAtOnceStartsNoPlaceholder() throws Exception {
        device();
        tickets();
        TrailerMovieActivity trailer = start(TrailerMovieActivity.class, fromMain(1, 0));
        run(1000);
        ActivityController<TadoTvPlayerActivity> player = Robolectric.buildActivity(TadoTvPlayerActivity.class, playWithTicket(trailer)).setup();
        TextureVideoView placeholder = player.get().findViewById(R.id.vid_placeholder);
        player.pause().stop().destroy();
        run(1000);
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void aGuestIsAskedToLogInToSeek() throws Exception {
        device();
        tickets();
        TadoTvPlayerActivity player = player(1, 0);
        touch(player.findViewById(R.id.iv_forward));
        assertNotNull(sheet(player, "videocontrol_login_dialog_fragment"));
    }

    @Test
    public void aUserSignedInOnTheDevicePlaysWithItsTicketsAndPicksQualityAndSubtitle() throws Exception {
        signedIn();
        TadoTvPlayerActivity player = player(1, 0);
        assertEquals(2, call((Call<RestResponse<TicketCheckResponse>>) c -> api().ticketCheck(c)).body.getData().getTicketAmount());
        SharedPreferences prefs = player.getSharedPreferences("com.cynotor.tv.player", 0);

        player.findViewById(R.id.iv_toolbar_setting).performClick();
        DialogFragment setting = (DialogFragment) sheet(player, "setting_dialog_fragment");
        setting.getView().findViewById(R.id.rel_video_quality).performClick();
        DialogFragment video = (DialogFragment) sheet(player, "video_dialog_fragment");
        video.getView().findViewById(R.id.rel_high).performClick();
        run(1000);
        assertEquals("high", UtilSessionPlayer.getVideoQuality(prefs));

        player.findViewById(R.id.iv_toolbar_setting).performClick();
        ((DialogFragment) sheet(player, "setting_dialog_fragment")).getView().findViewById(R.id.rel_subtitle).performClick();
        ((DialogFragment) sheet(player, "subtitle_dialog_fragment")).getView().findViewById(R.id.rel_english).performClick();
        run(1000);
        assertEquals("EN", UtilSessionPlayer.getSubtitle(prefs));

        // A logged-in user seeks by the fast_forward seconds: past the clip's end, on to its question.
        touch(player.findViewById(R.id.iv_forward));
        assertTrue(until(() -> shown(player, R.id.lin_question), 1000));

        // In the question a touch brings the toolbar back; a subtitle picked there waits for the next clip.
        player.findViewById(R.id.screen_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shown(player, R.id.rel_toolbar));
        player.findViewById(R.id.iv_toolbar_setting).performClick();
        ((DialogFragment) sheet(player, "setting_dialog_fragment")).getView().findViewById(R.id.rel_subtitle).performClick();
        ((DialogFragment) sheet(player, "subtitle_dialog_fragment")).getView().findViewById(R.id.rel_bahasa).performClick();
        run(1000);
        assertEquals("ID", UtilSessionPlayer.getSubtitle(prefs));
        assertTrue(shown(player, R.id.lin_question));
    }

    @Test
    public void aGuestLogsInFromTheSubtitleSheetAndTheStoryReloads() throws Exception {
        device();
        tickets();
        // A series from a large home row: the player plays its latest episode.
        TadoTvPlayerActivity player = player(10, 1);
        SharedPreferences prefs = player.getSharedPreferences("com.cynotor.tv.player", 0);

        player.findViewById(R.id.iv_toolbar_setting).performClick();
        ((DialogFragment) sheet(player, "setting_dialog_fragment")).getView().findViewById(R.id.rel_subtitle).performClick();
        ((DialogFragment) sheet(player, "subtitle_login_dialog_fragment")).getView().findViewById(R.id.btn_login_signup).performClick();
        Intent login = shadowOf(player).getNextStartedActivity();
        assertEquals(LoginDialog.class.getName(), login.getComponent().getClassName());

        UtilSessionPlayer.setQualityLength(prefs, 0);
        shadowOf(player).receiveResult(login, Activity.RESULT_OK, null);
        run(1500);
        assertEquals(5, UtilSessionPlayer.getQualityLength(prefs));
    }
}
