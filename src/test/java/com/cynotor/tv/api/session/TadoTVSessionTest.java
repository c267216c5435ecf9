/*
 * Tests TadoTVSession, a static key-value store in which a key never set reads as an empty string.
 * isHasToken turns true once a device token is set. isLoggedIn needs both a device token and the
 * type TYPE_TOKEN_LOGIN. clearSession removes other entries but keeps the tokens, which
 * removeSession then drops one key at a time.
 */
package com.cynotor.tv.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TadoTVSessionTest {

    @Test
    public void loggedInNeedsDeviceTokenAndLoginType() {
        assertEquals("", TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        assertFalse(TadoTVSession.isHasToken());

        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
        // The login type alone is not enough while no device token exists.
        assertFalse(TadoTVSession.isLoggedIn());

        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN_DEVICE, "dev");
        assertTrue(TadoTVSession.isHasToken());
        assertTrue(TadoTVSession.isLoggedIn());

        // Switching the type to device keeps the token but ends the logged-in state.
        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_DEVICE);
        assertTrue(TadoTVSession.isHasToken());
        assertFalse(TadoTVSession.isLoggedIn());
    }

    @Test
    public void clearSessionKeepsTheTokens() {
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, "tok");
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN_DEVICE, "dev");
        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
        TadoTVSession.setSession(TadoTVSession.SessionName.DEVICE, "android-id");

        TadoTVSession.clearSession();

        assertEquals("", TadoTVSession.getSession(TadoTVSession.SessionName.DEVICE));
        assertEquals("tok", TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        // The session is still logged in after clearSession, so both the device token and the
        // login type survived it.
        assertTrue(TadoTVSession.isLoggedIn());

        // Removing only the device token is enough to end the login.
        TadoTVSession.removeSession(TadoTVSession.SessionName.TOKEN_DEVICE);
        assertFalse(TadoTVSession.isLoggedIn());
    }
}
