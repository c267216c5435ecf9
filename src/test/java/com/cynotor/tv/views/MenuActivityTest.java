/*
 * Checks MenuActivity for a guest device and for a signed-in user: which entries it shows, which
 * screens they open, and how the trailer switch, profile editing and logout reach the stub server
 * and the locally saved profile. Each test sets up its session with device() or signedIn() before
 * starting the menu. Server state is read back through serverProfile, which calls accountProfile
 * on the stub API.
 */
package com.cynotor.tv.views;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls.Call;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilsSession;
import com.cynotor.tv.views.activities.EditProfileActivity;
import com.cynotor.tv.views.activities.MenuActivity;
import com.cynotor.tv.views.activities.NotificationActivity;
import com.cynotor.tv.views.activities.SubtitleActivity;
import com.cynotor.tv.views.dialogs.LoginDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.cynotor.tv.api.StubServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MenuActivityTest extends SessionScreenTest {

    /**
     * Reads the profile that the stub server now holds for the current session, so a test can
     * check that a change was sent and not only saved locally.
     */
    private static MyProfile serverProfile() throws InterruptedException {
        return call((Call<RestResponse<MyProfile>>) c -> api().accountProfile(c)).body.getData();
    }

    /** J20 for a guest: Login opens LoginDialog for a result; the trailer switch stays on the device. */
    @Test
    public void guestMenuLogsInAndKeepsTheTrailerFlag() throws Exception {
        device();
        MenuActivity menu = start(MenuActivity.class, new Intent());
        // A guest has no profile to edit, so that entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_edit_profile).getVisibility());
        menu.findViewById(R.id.sw_trailer).performClick();
        // For a guest the switch writes only to the session preferences. One click turns it off,
        // leaving false there.
        assertFalse(UtilsSession.isTrailerEnabled(RuntimeEnvironment.getApplication().getSharedPreferences("com.cynotor.tv.session", 0)));

        menu.findViewById(R.id.tv_login).performClick();
        // Login must be started for a result and not as a plain activity.
        assertEquals(LoginDialog.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
        menu.findViewById(R.id.tv_notifications).performClick();
        assertEquals(NotificationActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    /** J20 for a user: the trailer switch sends preferenceSetTrailer; Subtitle opens its screen. */
    @Test
    public void userMenuSendsTheTrailerPreference() throws Exception {
        signedIn();
        MenuActivity menu = start(MenuActivity.class, new Intent());
        // A signed-in user sees no Login entry.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_login).getVisibility());
        menu.findViewById(R.id.sw_trailer).performClick();
        run(1000);
        // One click turns trailers off, and after the wait both the server profile and the saved
        // login data must read 0.
        assertEquals(0, serverProfile().getTrailerEnabled());
        assertEquals(0, TadoTVLocalData.getLoginData().getTrailerEnabled());

        menu.findViewById(R.id.tv_subtitle).performClick();
        assertEquals(SubtitleActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    /** J22: Edit profile sends accountUpdate; the server and the saved profile hold the change. */
    @Test
    public void editProfileFromTheMenu() throws Exception {
        signedIn();
        MenuActivity menu = start(MenuActivity.class, new Intent());
        menu.findViewById(R.id.tv_edit_profile).performClick();
        // The form opens filled with the signed-in user's name.
        EditProfileActivity edit = follow(next(menu));
        assertEquals("Ana", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Budi");
        ((RadioButton) edit.findViewById(R.id.rb_male)).setChecked(true);
        ((TextView) edit.findViewById(R.id.tv_birthday)).setText("1990-07-24");
        edit.findViewById(R.id.btn_save).performClick();
        run(1000);
        // The save must reach the server (the new name) and the local copy (the new birthday), and
        // the form then closes itself.
        assertEquals("Budi", serverProfile().getFullname());
        assertEquals("1990-07-24", TadoTVLocalData.getLoginData().getBirthday());
        assertEquals(true, edit.isFinishing());
    }

    /** J23: Logout signs out, goes back to the device token and drops the saved profile. */
    @Test
    public void logoutGoesBackToTheDevice() throws Exception {
        signedIn();
        MenuActivity menu = start(MenuActivity.class, new Intent());
        assertEquals("Log out", ((TextView) menu.findViewById(R.id.tv_logout)).getText().toString());
        menu.findViewById(R.id.tv_logout).performClick();
        run(1000);
        // After logout the token type is the device type and the active token equals the stored
        // device token, so later requests run as the device. The saved profile is cleared and the
        // Login entry shows again.
        assertEquals(TadoTVSession.TYPE_TOKEN_DEVICE, TadoTVSession.getSession(TadoTVSession.SessionName.TYPE_TOKEN));
        assertEquals(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN_DEVICE), TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        assertNull(TadoTVLocalData.getLoginData());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_login).getVisibility());
    }
}
