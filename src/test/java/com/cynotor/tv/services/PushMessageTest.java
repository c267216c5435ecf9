/*
 * Drives TadoTVFirebaseMessagingService end to end under Robolectric. push builds a RemoteMessage,
 * feeds it to a freshly created service and waits for the one notification it posts. tap follows
 * that notification's intent through the splash screen to the trailer screen with ScreenTest's
 * follow and next. The first test sends data only, and the second adds a notification block.
 */
package com.cynotor.tv.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.utils.UtilSessionFirstIn;
import com.cynotor.tv.views.ScreenTest;
import com.cynotor.tv.views.activities.SplashActivity;
import com.cynotor.tv.views.activities.TrailerMovieActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J28: a push shows a notification whose tap opens the app and ends on the trailer. */
public class PushMessageTest extends ScreenTest {

    /** Hands the message to the service as Firebase would and waits for its notification. */
    private static Notification push(Map<String, String> data, RemoteMessage.Notification block) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the tutorial as seen in the first-in preferences, which decide where the splash
        // leads next.
        UtilSessionFirstIn.setShowTutorial(app.getSharedPreferences("com.cynotor.tv.firstin", 0), false);
        // These two keys overwrite whatever the caller put in, so every push here is non-silent
        // and of type 2.
        data.put("silent", "0");
        data.put("type", "2");
        Robolectric.buildService(TadoTVFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, block));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The notification can appear only after queued work runs, so this advances in 100 ms
        // steps for up to 100 rounds and then requires exactly one notification.
        for (int i = 0; shown.isEmpty() && i < 100; i++) {
            run(100);
            shown = shadowOf(manager).getAllNotifications();
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Taps the notification and follows the app to the trailer screen; answers its movie. */
    private static Movie tap(Notification notification) throws Exception {
        // The tap intent is marked as coming from a push ("pn") and keeps type 2.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("pn", intent.getStringExtra("from"));
        assertEquals(2, intent.getIntExtra("type", 0));
        SplashActivity splash = follow(intent);
        // The splash leads to one screen, and that screen's next intent is the trailer. The
        // trailer activity must really start, and the movie it was handed is returned.
        Intent trailer = next(follow(next(splash)));
        assertEquals(TrailerMovieActivity.class.getName(), trailer.getComponent().getClassName());
        assertNotNull(follow(trailer));
        return trailer.getParcelableExtra("movie");
    }

    @Test
    public void trailerDataMessageShowsItsArtworkAndOpensTheTrailer() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("id", "7");
        data.put("alert", "{\"title\":\"New trailer\",\"body\":\"Red Door is out\"}");
        // The artwork URL points at the server named in the API property, so the picture can be
        // fetched while the test runs.
        data.put("metadata", "{\"id\":1,\"title\":\"Red Door\",\"duration\":{\"long\":\"14 minutes\"},\"artwork\":{\"small\":\""
                + System.getProperty(RestService.API_URL_PROPERTY) + "img/1-small.png\"}}");
        Notification n = push(data, null);
        assertEquals("New trailer", n.extras.getString(Notification.EXTRA_TITLE));
        // A big picture is attached, and the intent carries the push id 7, which is separate from
        // the movie id 1 that tap returns.
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(7, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("id", 0));
        assertEquals(1, tap(n).getId());
    }

    @Test
    public void notificationBlockOpensTheAppThroughTheSplash() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("id", "2");
        data.put("title", "Night Shift");
        // With a notification block, its body becomes the expanded text, and the data id 2 becomes
        // the id of the movie the trailer opens.
        Notification n = push(data, new RemoteMessage.Notification("New trailer", "Night Shift is out"));
        assertEquals("Night Shift is out", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(2, tap(n).getId());
    }
}
