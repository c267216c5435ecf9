package com.cynotor.tv.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.stub.StubServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: points the app at the stand-in server, starts screens as the app
 * starts them, and runs the main looper (virtual time) while the network answers (real time).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /** The app's database (TadoTVDb's helper is static) outlives a test: each starts with it empty. */
    @Before
    public void pointAtStandIn() throws Exception {
        TadoTVLocalData.clearAllCache();
        System.setProperty(RestService.API_URL_PROPERTY, StubServer.start(0));
        // The system creates the manifest's providers before the app runs; Robolectric doesn't.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @AfterClass
    public static void stopStandIn() {
        StubServer.stop();
    }

    /** Starts a screen with its intent (created, started, resumed, visible). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for about ms of virtual time, letting network answers arrive. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the looper until the screen starts another activity (at most 20 s), and returns its intent. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; intent == null && i < 200; i++) {
            run(100);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }
}
