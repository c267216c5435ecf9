/*
 * Exercises the account calls of the TadoTV API through the helpers of StubServerCalls. newDevice
 * registers a device id, leaves its token in TadoTVSession and returns it, and call hands a lambda
 * a callback and returns an Answer holding the HTTP code and parsed body. TadoTVSession is a
 * static store that sign-in replaces, so step order inside a test matters: each call is judged by
 * whatever token the step before left behind.
 */
package com.cynotor.tv.api;

import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.api.rest.request.ActivityReadRequest;
import com.cynotor.tv.api.rest.request.SetSubtitleRequest;
import com.cynotor.tv.api.rest.request.SigninRequest;
import com.cynotor.tv.api.rest.request.SignupGoogleRequest;
import com.cynotor.tv.api.rest.request.UpdateProfileRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Devices, sign-in and sign-up, the profile and notifications, through TadoTV against the
 * stand-in server.
 */
public class TadoTVAccountTest extends StubServerCalls {

    @Test
    public void unknownTokenIsRefusedUntilTheDeviceIsSaved() throws Exception {
        // A token the server never issued must be refused with 401 before any device exists.
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, "not-issued");
        Answer<RestResponse<TicketCheckResponse>> refused = call(c -> api.ticketCheck(c));
        assertEquals(401, refused.code);

        // Registering the same device id twice gives back the same token, and that token is then
        // accepted with 200.
        String token = newDevice("device-account-1");
        assertEquals(token, newDevice("device-account-1"));
        assertEquals(200, call((Call<RestResponse<TicketCheckResponse>>) c -> api.ticketCheck(c)).code);
    }

    @Test
    public void signInFindsOnlySignedUpAccounts() throws Exception {
        String deviceToken = newDevice("device-account-2");
        final SigninRequest signin = new SigninRequest();
        signin.setRef("google");
        signin.setId("g-2");
        // Signing in with a Google id nobody has signed up with reports accountExist 0 and leaves
        // the device token in the session.
        assertEquals(0, call((Call<RestResponse<TokenData>>) c -> api.signin(signin, c)).body.getData().getAccountExist());
        assertEquals(deviceToken, TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));

        final SignupGoogleRequest signup = new SignupGoogleRequest();
        signup.setGoogleId("g-2");
        signup.setFullname("Ana");
        call((Call<RestResponse<TokenData>>) c -> api.signupGoogle(signup, c));
        // A second sign-up with the same Google id is rejected with 409.
        assertEquals(409, call((Call<RestResponse<TokenData>>) c -> api.signupGoogle(signup, c)).code);

        // Restoring the device token lets the next sign-in start from a device session. Once the
        // account exists, sign-in answers accountExist 1 and stores a different token, under which
        // the profile shows the name given at sign-up.
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, deviceToken);
        Answer<RestResponse<TokenData>> again = call(c -> api.signin(signin, c));
        assertEquals(1, again.body.getData().getAccountExist());
        assertNotEquals(deviceToken, TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        assertEquals("Ana", call((Call<RestResponse<MyProfile>>) c -> api.accountProfile(c)).body.getData().getFullname());
    }

    @Test
    public void profileChangesAreReadBackUntilSignOut() throws Exception {
        // Sign-up comes first so that the update and the subtitle calls below act on an account
        // rather than a bare device.
        newDevice("device-account-3");
        final SignupGoogleRequest signup = new SignupGoogleRequest();
        signup.setGoogleId("g-3");
        signup.setFullname("Ana");
        call((Call<RestResponse<TokenData>>) c -> api.signupGoogle(signup, c));

        final UpdateProfileRequest update = new UpdateProfileRequest();
        update.setFullname("Budi");
        update.setEmail("budi@example.com");
        call((Call<RestResponse<MyProfile>>) c -> api.accountUpdate(update, c));
        final SetSubtitleRequest subtitle = new SetSubtitleRequest();
        subtitle.setSubtitleEnabled(1);
        subtitle.setSubtitleLang("id");
        call((Call<RestResponse<String>>) c -> api.preferenceSetSubtitleLang(subtitle, c));

        // A single profile read returns all four changes. Subtitle enabled is sent as the int 1
        // and read back as the long 1L.
        MyProfile profile = call((Call<RestResponse<MyProfile>>) c -> api.accountProfile(c)).body.getData();
        assertEquals("Budi", profile.getFullname());
        assertEquals("budi@example.com", profile.getEmail());
        assertEquals("id", profile.getSubtitleLang());
        assertEquals(1L, profile.getSubtitleEnabled());

        // After sign-out, the same session is refused with 401 on the profile.
        call((Call<RestResponse<String>>) c -> api.signout(c));
        assertEquals(401, call((Call<RestResponse<MyProfile>>) c -> api.accountProfile(c)).code);
    }

    @Test
    public void readNotificationIsNoLongerNew() throws Exception {
        newDevice("device-account-4");
        // A fresh device already has a notification on page 1 that is new (isNew 1) and carries
        // movie metadata with a title.
        Notification first = call((Call<RestResponse<ArrayList<Notification>>>) c -> api.activity(1, c)).body.getData().get(0);
        assertEquals(1, first.getIsNew());
        assertEquals("Red Door", first.getMetadata().getTitle());

        final ActivityReadRequest read = new ActivityReadRequest();
        read.setId(first.getId());
        // Marking it read by its id turns isNew to 0 on the next fetch of page 1. This relies on
        // the same notification staying first in the list.
        call((Call<RestResponse<String>>) c -> api.activityRead(read, c));
        assertEquals(0, call((Call<RestResponse<ArrayList<Notification>>>) c -> api.activity(1, c)).body.getData().get(0).getIsNew());
    }
}
