/*
 * Tests the trailer screen opened with an intent built the way home builds it, and playing a title
 * from it with tickets. fromMain fetches a title from the API and packs it into the extras the
 * screen reads. playWithTicket taps play, answers the ticket dialog and returns the intent the
 * screen starts; TadoTvPlayerActivityTest reuses both helpers. Each step calls run so that server
 * calls, dialogs and animations finish in virtual time before views are read. The ticket count is
 * checked through the dialog's "x N" text before and after a play.
 */
package com.cynotor.tv.views;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.UtilsSession;
import com.cynotor.tv.views.activities.TadoTvHorizontalActivity;
import com.cynotor.tv.views.activities.TadoTvPlayerActivity;
import com.cynotor.tv.views.activities.TrailerMovieActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trailer screen as MainActivity opens it (J7), and playing from it with tickets (J8).
 */
public class TrailerMovieActivityTest extends SessionScreenTest {

    /** The intent MainActivity's callMovieDetail puts together for a title of a row of the given type. */
    static Intent fromMain(int id, int type) throws InterruptedException {
        // Loads the title through movieDetail and takes the body's data, so the screen gets the
        // Movie the server describes. For id 10 with type 1, a later test expects this to be a
        // series whose latest episode has id 13.
        Movie movie = StubServerCalls.call((StubServerCalls.Call<RestResponse<Movie>>) c -> api().movieDetail(id, c)).body.getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrailerMovieActivity.class);
        intent.putExtra("movie", movie);
        intent.putExtra("type", type);
        // With "from" set to "main" the trailer plays at once even when autoplay is off;
        // withAutoplayOffOnlyHomePlaysTheTrailerAtOnce removes this extra to test the other path.
        intent.putExtra("from", "main");
        intent.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_ALLCONTENT);
        return intent;
    }

    /**
     * Callers read getText straight from the result, so an id missing from the dialog fails with a
     * NullPointerException rather than an assertion.
     */
    static TextView text(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void trailerScreenShowsTheTitleAndPlaysItsTrailer() throws Exception {
        device();
        TrailerMovieActivity trailer = start(TrailerMovieActivity.class, fromMain(1, 0));
        // One second of virtual time lets the detail show and the trailer start before its views
        // are checked.
        run(1000);
        assertEquals("Red Door", ((TextView) trailer.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Drama", ((TextView) trailer.findViewById(R.id.tv_genre)).getText().toString());
        assertEquals("14 minutes", ((TextView) trailer.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.GONE, trailer.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, trailer.findViewById(R.id.lin_start).getVisibility());
        assertEquals(View.GONE, trailer.findViewById(R.id.vid_placeholder).getVisibility());
        // Five more seconds pass with no touch, after which the bottom bar is expected to be
        // hidden.
        run(5000);
        assertEquals(View.GONE, trailer.findViewById(R.id.rel_bottom).getVisibility());

        trailer.findViewById(R.id.iv_close).performClick();
        assertTrue(trailer.isFinishing());
    }

    @Test
    public void withAutoplayOffOnlyHomePlaysTheTrailerAtOnce() throws Exception {
        device();
        // Writes to the session preferences, which both screens below read when they open.
        UtilsSession.setTrailerEnabled(RuntimeEnvironment.getApplication().getSharedPreferences("com.cynotor.tv.session", 0), false);

        // From home the trailer plays whatever the setting, and back closes the screen.
        TrailerMovieActivity home = start(TrailerMovieActivity.class, fromMain(2, 0));
        run(1000);
        assertEquals(View.GONE, home.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lin_start).getVisibility());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // From elsewhere (here the watched list, which puts no origin) the artwork waits for Watch
        // Trailer; the first back stops the trailer, the second closes.
        Intent watched = fromMain(2, 0);
        // With no origin the screen waits for Watch Trailer and shows the artwork and the play
        // button in the meantime.
        watched.removeExtra("from");
        TrailerMovieActivity other = start(TrailerMovieActivity.class, watched);
        run(1000);
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.lin_play_movie).getVisibility());
        other.findViewById(R.id.lin_watch_trailer).performClick();
        run(1000);
        assertEquals(View.GONE, other.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.vid_placeholder).getVisibility());
        // The first back only stops the trailer and brings the artwork back; the second back
        // closes the screen.
        other.onBackPressed();
        assertFalse(other.isFinishing());
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_thumbnail).getVisibility());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    /** Taps play on the trailer screen and answers the ticket dialog with Use ticket. */
    static Intent playWithTicket(TrailerMovieActivity trailer) throws InterruptedException {
        trailer.findViewById(R.id.lin_start).performClick();
        // The ticket dialog appears only after the ticket check answers, so time must move before
        // the latest dialog is read.
        run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This expects three tickets, the count the callers set up by calling tickets(); any other
        // count fails here.
        assertEquals("x 3", text(dialog, R.id.tv_total_ticket).getText().toString());
        dialog.findViewById(R.id.lin_use_ticket).performClick();
        // Use ticket spends the ticket and starts the player; the started intent is returned so
        // callers can check it or follow it.
        return next(trailer);
    }

    @Test
    public void playUsesATicketAndOpensThePortraitPlayer() throws Exception {
        device();
        tickets();
        TrailerMovieActivity trailer = start(TrailerMovieActivity.class, fromMain(1, 0));
        run(1000);
        Intent play = playWithTicket(trailer);
        assertEquals(TadoTvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("idMovie", 0));
        // A ticket_for_play of 1 records that the play spent one ticket.
        assertEquals(1, play.getIntExtra("ticket_for_play", 0));

        TadoTvPlayerActivity player = follow(play);
        run(1000);
        assertEquals("Red Door", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // The ticket was spent: a second play finds 2 left.
        trailer.findViewById(R.id.lin_start).performClick();
        run(1000);
        // The count drops from three to two, which shows the ticket was spent on the server and
        // not only shown as spent.
        assertEquals("x 2", text(ShadowDialog.getLatestDialog(), R.id.tv_total_ticket).getText().toString());
    }

    @Test
    public void withoutTicketsOnlyTheLimitedDialogShows() throws Exception {
        device();
        TrailerMovieActivity trailer = start(TrailerMovieActivity.class, fromMain(1, 0));
        run(1000);
        trailer.findViewById(R.id.lin_start).performClick();
        run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have 0 tickets; a play needs 1", text(dialog, R.id.tv_message).getText().toString());
        // Without tickets the dialog has no Use ticket button, so there is no way to reach the
        // player.
        assertNull(dialog.findViewById(R.id.lin_use_ticket));
        run(1000);
        // Even after more time passes, nothing has been started.
        assertNull(shadowOf(trailer).getNextStartedActivity());
    }

    @Test
    public void aFailedPlayShowsTheServersAnswerAndSpendsNoTicket() throws Exception {
        device();
        tickets();
        // A title that is coming soon has no story yet.
        TrailerMovieActivity trailer = start(TrailerMovieActivity.class, fromMain(5, 0));
        run(1000);
        trailer.findViewById(R.id.lin_start).performClick();
        run(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_use_ticket).performClick();
        run(1000);
        // The server's failure comes back as an AlertDialog that carries the server's own message.
        android.app.AlertDialog error = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No story for title 5", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(trailer).getNextStartedActivity());
        // Tried again, the play still has all its tickets.
        trailer.findViewById(R.id.lin_start).performClick();
        run(1000);
        // The count is still three: a play that fails keeps its ticket.
        assertEquals("x 3", text(ShadowDialog.getLatestDialog(), R.id.tv_total_ticket).getText().toString());
    }

    @Test
    public void aLandscapeSeriesPlaysItsLatestEpisodeInTheLandscapePlayer() throws Exception {
        device();
        tickets();
        // A large (type 1) home row opens a series through movieDetail, with its latest episode.
        TrailerMovieActivity trailer = start(TrailerMovieActivity.class, fromMain(10, 1));
        run(1000);
        assertEquals("Low Tide", ((TextView) trailer.findViewById(R.id.tv_title)).getText().toString());
        Intent play = playWithTicket(trailer);
        assertEquals(TadoTvHorizontalActivity.class.getName(), play.getComponent().getClassName());
        // The id is 13, the latest episode, not 10, the series: the ticket play passes the episode
        // on in both idMovie and movie.
        assertEquals(13, play.getIntExtra("idMovie", 0));
        assertEquals(13, ((Movie) play.getParcelableExtra("movie")).getId());
    }
}
