/*
 * Drives LoginDialog through Google, Facebook and phone sign-in under Robolectric, answering each
 * SDK's own screen with the result intent that screen would return. signIn taps a button, takes
 * the activity LoginDialog started for a result, and feeds it the intent that a ResultOf lambda
 * builds from that started intent. The first sign-in on a new device goes through signUp, which
 * fills and saves EditProfileActivity and passes its result back to LoginDialog. signInAgain then
 * sets up another device and expects the same account to reach signedIn without the form. The
 * GraphMe shadow answers the Facebook profile request in place of a network call.
 */
package com.cynotor.tv.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.views.activities.EditProfileActivity;
import com.cynotor.tv.views.dialogs.LoginDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21: each sign-in, for a new account (EditProfileActivity signs up) and then, on another device,
 * for the existing one. The SDKs' own screens need Google Play services or Facebook's servers,
 * which are not here: each answers LoginDialog with the result intent it hands back on a device.
 */
@Config(shadows = LoginDialogTest.GraphMe.class, instrumentedPackages = "com.facebook")
public class LoginDialogTest extends SessionScreenTest {

    /** Facebook's Graph API answers "me", the signed-in user's own profile, with the test's user. */
    @Implements(GraphRequest.class)
    public static class GraphMe {
        /**
         * The GraphRequest being shadowed, injected by Robolectric so that executeAsync can read
         * its path, access token and callback.
         */
        @RealObject
        GraphRequest request;

        /**
         * Replaces the network call. Only a "me" request that carries a token gets an answer,
         * delivered at once through the request's own callback. Any other request gets no
         * callback, and null is returned in place of a task in every case.
         */
        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            if (!"me".equals(request.getGraphPath()) || request.getAccessToken() == null) return null;
            // The profile id repeats the token's user id, so the app sees the same account that
            // the token names. The name is the full name the Facebook test expects after sign-up.
            JSONObject me = new JSONObject().put("id", request.getAccessToken().getUserId()).put("name", "Ana Facebook");
            // This GraphResponse constructor, which takes the raw body and the parsed JSON, is not
            // public, so it is found by reflection and opened with setAccessible. The connection
            // argument is null because nothing was sent.
            Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
            answer.setAccessible(true);
            request.getCallback().onCompleted(answer.newInstance(request, null, me.toString(), me));
            return null;
        }
    }

    /** Taps a sign-in button and answers the screen that it starts with the SDK's result. */
    private static LoginDialog signIn(int button, ResultOf sdk) throws Exception {
        // The clicked button must start the SDK screen for a result; otherwise
        // getNextStartedActivityForResult gives null and the following line fails.
        LoginDialog login = start(LoginDialog.class, new Intent());
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The answer is built from the intent that was actually started, so an SDK that carries
        // its request inside that intent (Facebook) can have it echoed back. It is delivered as
        // RESULT_OK to that same request.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, sdk.answer(started.intent));
        return login;
    }

    /**
     * Plays an SDK's sign-in screen: it receives the intent LoginDialog started and returns the
     * data intent that screen hands back.
     */
    private interface ResultOf {
        Intent answer(Intent started) throws Exception;
    }

    /** A new account: the profile screen opens, is completed and signs up; LoginDialog closes with RESULT_OK. */
    private static void signUp(LoginDialog login) throws Exception {
        // form is the intent LoginDialog started for the profile screen, which only a new account
        // reaches; it is kept so that the form's result can later be delivered against it.
        Intent form = next(login);
        EditProfileActivity edit = follow(form);
        EditText name = edit.findViewById(R.id.et_name);
        // A name already filled in from the sign-in is kept. Only an empty field gets this name,
        // and the phone test expects it as the full name.
        if (name.getText().length() == 0) name.setText("Ana Phone");
        ((RadioButton) edit.findViewById(R.id.rb_female)).setChecked(true);
        ((TextView) edit.findViewById(R.id.tv_birthday)).setText("1990-07-24");
        edit.findViewById(R.id.btn_save).performClick();
        run(1500);
        // The save must finish EditProfileActivity with RESULT_OK. That result is then handed to
        // LoginDialog by hand as the answer to the form's request.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(login).receiveResult(form, Activity.RESULT_OK, null);
        signedIn(login);
    }

    /**
     * End state shared by sign-up and signing in again: LoginDialog finishing with RESULT_OK, a
     * logged-in session, and the birthday typed at sign-up in the local login data. On the second
     * device that birthday can only come from what the server kept.
     */
    private static void signedIn(LoginDialog login) throws InterruptedException {
        run(1500);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(TadoTVSession.isLoggedIn());
        assertEquals("1990-07-24", TadoTVLocalData.getLoginData().getBirthday());
    }

    /** Then, on another device, the same account signs in at once (no profile screen). */
    private static void signInAgain(int button, ResultOf sdk) throws Exception {
        // Sets up a new device session first. The same ResultOf yields the same account id, so
        // signedIn is checked straight after the SDK answer, without signUp.
        device();
        signedIn(signIn(button, sdk));
    }

    @Test
    public void google() throws Exception {
        // Builds the account from JSON with GoogleSignInAccount.zaa and returns it under the
        // googleSignInAccount extra. The expiry is set far in the future.
        ResultOf google = started -> new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "g-21").put("tokenId", "google-id-token").put("email", "ana@example.com").put("displayName", "Ana Google")
                .put("expirationTime", String.valueOf(Long.MAX_VALUE / 2)).put("obfuscatedIdentifier", "g-21").put("grantedScopes", new org.json.JSONArray())
                .toString()));
        // A new device comes first, so this account is new and the sign-in goes through the
        // profile form.
        device();
        signUp(signIn(R.id.lin_google, google));
        // The full name is the Google display name, because signUp leaves a filled name field as
        // it is.
        assertEquals("Ana Google", TadoTVLocalData.getLoginData().getFullname());
        signInAgain(R.id.lin_google, google);
    }

    @Test
    public void facebook() throws Exception {
        ResultOf facebook = started -> {
            // The Facebook login screen's intent carries the LoginClient request in a bundle, and
            // the result is made from that same request object.
            Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            // A token for user fb-21 with an expiry far ahead. GraphMe answers the app's profile
            // request with this user id.
            AccessToken token = new AccessToken("facebook-token", "000000000000000", "fb-21", Arrays.asList("email"), null,
                    AccessTokenSource.WEB_VIEW, new Date(Long.MAX_VALUE / 2), new Date(), null);
            // LoginClient.Result.createTokenResult is not public. It is found by reflection using
            // the request's runtime class, then invoked statically to build the success result the
            // login screen returns.
            Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            result.setAccessible(true);
            return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
        };
        device();
        signUp(signIn(R.id.lin_facebook, facebook));
        // The name comes from GraphMe's profile answer.
        assertEquals("Ana Facebook", TadoTVLocalData.getLoginData().getFullname());
        signInAgain(R.id.lin_facebook, facebook);
    }

    @Test
    public void phone() throws Exception {
        ResultOf accountKit = started -> {
            // An Account Kit token with a lifetime of 3600.
            com.facebook.accountkit.AccessToken token = new com.facebook.accountkit.AccessToken("phone-token-21", "ak-21", "000000000000000", 3600, new Date());
            // AccountKitLoginResultImpl is built by reflection from the token. It gets null for
            // its two strings and its error, 3600 for the long, and false for the flag, and it is
            // returned under AccountKitLoginResult.RESULT_KEY.
            Constructor<?> result = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl")
                    .getConstructor(com.facebook.accountkit.AccessToken.class, String.class, String.class, long.class, AccountKitError.class, boolean.class);
            result.setAccessible(true);
            return new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, (Parcelable) result.newInstance(token, null, null, 3600L, null, false));
        };
        device();
        signUp(signIn(R.id.lin_phone, accountKit));
        // This result carries no name, so the full name is the one signUp typed into the empty
        // name field.
        assertEquals("Ana Phone", TadoTVLocalData.getLoginData().getFullname());
        signInAgain(R.id.lin_phone, accountKit);
    }
}
