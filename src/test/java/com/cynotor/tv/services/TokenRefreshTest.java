/*
 * Checks that onTokenRefresh of TadoTVFirebaseInstanceIdService sends the current Firebase token
 * to the server for the stored device and records it in AppsFlyer as afUninstallToken. The send is
 * asynchronous, so the test idles the main looper and polls StubServer.pushToken for up to 200
 * rounds of 50 ms.
 */
package com.cynotor.tv.services;

import android.os.Looper;

import com.appsflyer.AppsFlyerProperties;
import com.cynotor.tv.api.StubServerCalls;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.stub.StubServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J29: a token refresh reaches the server (with a stored device token) and AppsFlyer. */
public class TokenRefreshTest extends StubServerCalls {

    @Test
    public void refreshedTokenGoesToTheServerAndToAppsFlyer() throws Exception {
        // The device token has to be in the session before the refresh, because the server files
        // the push token under that device.
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN_DEVICE, newDevice("refresh-device"));
        Robolectric.buildService(TadoTVFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        for (int i = 0; StubServer.pushToken("refresh-device") == null && i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Read after the wait, the token must equal both what the server stored for this device
        // and the AppsFlyer property.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, StubServer.pushToken("refresh-device"));
        assertEquals(token, AppsFlyerProperties.getInstance().getString("afUninstallToken"));
    }
}
