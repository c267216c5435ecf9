/*
 * Runs an activity, shown as a login dialog, with three sign-in paths: Facebook, Google, and phone
 * through Account Kit. All three end in the same backend signin call, sent with a ref of
 * "facebook", "google" or "phone". If the server reports an existing account, a login event is
 * logged and getProfile stores the device push token, loads the profile and finishes with
 * RESULT_OK. If not, a Facebook profile with name, gender and birthday signs up directly.
 * Otherwise the fields gathered so far go to EditProfileActivity under request code 109.
 * onActivityResult receives the Google, Account Kit, Facebook and profile-editing results and
 * routes each by request code.
 */
package com.cynotor.tv.views.dialogs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.DeviceStoreToken;
import com.cynotor.tv.api.rest.request.SigninRequest;
import com.cynotor.tv.api.rest.request.SignupFacebookRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.services.CustomTabsBroadcastReceiver;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.activities.EditProfileActivity;
import com.cynotor.tv.views.activities.WebActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because the auto-managed GoogleApiClient built in
 * initGoogle reports connection failures here.
 */
public class LoginDialog extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private ImageView ivClose;
    private RelativeLayout relLoading;
    private LinearLayout linFacebook;
    private LinearLayout linGoogle;
    private LinearLayout linPhone;
    private TextView tvTerms;
    /**
     * Set to this activity in onCreate before any view or Google setup runs. Inner callbacks use
     * it, and loginFacebookSDK casts it to Activity, so it must keep pointing at the activity.
     */
    Context context;
    /**
     * onActivityResult tells results apart by request code alone. This value must therefore stay
     * distinct from REQUEST_ACCOUNT_KIT (99) and the profile-editing code 109.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Stays null until the first Facebook attempt creates it. onActivityResult forwards results to
     * it only when it is non-null.
     */
    private CallbackManager callbackManager;
    /**
     * Built in onCreate and used unconditionally in onDestroy, so onDestroy relies on initGoogle
     * having run.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    /**
     * Request code for the Account Kit phone flow, matched in onActivityResult to read the
     * AccountKitLoginResult.
     */
    private static int REQUEST_ACCOUNT_KIT = 99;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, or the window
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        // context must be assigned before initView and initGoogle, because the listeners and the
        // GoogleApiClient builder both read it.
        context = this;
        initView();
        initGoogle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only a connected client. stopAutoManage then detaches the auto-managed
        // client from this activity so it is not kept past the activity's life.
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();

        mGoogleApiClient.stopAutoManage(LoginDialog.this);
    }


    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        relLoading = findViewById(R.id.rel_loading);
        linFacebook = findViewById(R.id.lin_facebook);
        linGoogle = findViewById(R.id.lin_google);
        linPhone = findViewById(R.id.lin_phone);
        tvTerms = findViewById(R.id.tv_term);
        // The string resource contains markup that Html.fromHtml renders. The whole TextView is
        // the click target for termListener, not a single link span.
        tvTerms.setText(Html.fromHtml(getString(R.string.login_term)));
        // Each option gets its own listener. The Google and Facebook listeners check the network
        // first, and the phone listener goes straight to Account Kit.
        ivClose.setOnClickListener(closeListener);
        linFacebook.setOnClickListener(fbListener);
        linGoogle.setOnClickListener(googleListener);
        linPhone.setOnClickListener(phoneListener);
        tvTerms.setOnClickListener(termListener);
    }



    /**
     * Builds the sign-in options, then a GoogleApiClient that is auto-managed by this activity, so
     * it connects and disconnects with the activity's lifecycle and reports failures to
     * onConnectionFailed.
     */
    private void initGoogle() {

        // requestIdToken makes the signed-in account carry an ID token, which callSigninGoogle
        // sends as the access token. requestEmail fills in the email passed to
        // EditProfileActivity.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.google_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(this /* FragmentActivity */,
                        this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Shared by every flow: it is shown when a request starts and hidden on each failure, cancel,
     * or handoff to EditProfileActivity.
     */
    final void showLoadingView(boolean value) {
        relLoading.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Launches Account Kit's phone login with a TOKEN response type. The result returns to
     * onActivityResult under REQUEST_ACCOUNT_KIT, and that token becomes the access token in
     * callSigninPhone.
     */
    private void callAccountKit() {
        final Intent intent = new Intent(context, AccountKitActivity.class);
        // configure login type and response type
        AccountKitConfiguration.AccountKitConfigurationBuilder
                configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder
                (LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        // Account Kit's phone-state reading and SMS receiving are both turned off for this flow.
        configurationBuilder.setReadPhoneStateEnabled(false);
        configurationBuilder.setReceiveSMS(false);
        configurationBuilder.setTitleType(AccountKitActivity.TitleType.APP_NAME);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // No loading overlay is shown yet. onActivityResult shows it once the Account Kit result
        // arrives.
        startActivityForResult(intent, REQUEST_ACCOUNT_KIT);
    }

    /**
     * Signs the Google client out after each backend answer, through both signin callbacks in
     * callSigninGoogle. The sign-out result is ignored, and an IllegalStateException from signOut
     * is only logged, so the callback that called it keeps running.
     */
    private void logoutGoogle() {
        try{
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                        }
                    });
        }catch (IllegalStateException e){
            Log.e("Logout",e.getMessage(),e);
        }

    }

    /**
     * Shows the overlay, creates a fresh CallbackManager, and registers the login callback on the
     * shared LoginManager. It then logs out any previous session and requests login with the email
     * read permission. Facebook delivers the outcome through onActivityResult, which forwards it
     * to callbackManager so these callbacks fire.
     */
    private void loginFacebookSDK() {
        showLoadingView(true);
        //Initiate CallbackManager
        callbackManager = CallbackManager.Factory.create();

        // The SDK is initialised here, before any LoginManager call in this method.
        FacebookSdk.sdkInitialize(context);

        //LoginManager to get user's profile
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // On a successful login, fetches the user's own graph profile with the new access
                // token. The JSON is passed to callSigninFacebook, together with the LoginResult
                // its token comes from.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                callSigninFacebook(loginResult, object);

                            }
                        });
                Bundle parameters = new Bundle();
                // Name, gender and birthday decide in callSigninFacebook whether sign-up can
                // proceed without EditProfileActivity.
                parameters.putString("fields", "id,name,email,gender,birthday,cover,picture.type(square).width(600).height(600)"); // fields requested from Facebook
                request.setParameters(parameters);
                request.executeAsync();
            }


            @Override
            public void onCancel() {
                // A cancelled login only hides the overlay and shows no message.
                showLoadingView(false);

            }

            @Override
            public void onError(FacebookException e) {
                showLoadingView(false);

                UtilTadoTV.info(context,null,"Facebook Connect","Something wrong when connect to facebook");
            }
        });
        try {
            // Clears any cached Facebook session so the login below starts fresh. Any exception
            // from logOut is ignored so the login request still runs.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {

        }
        // The cast needs context to be this activity, as set in onCreate.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("email"));
    }

    // Logged in
    private void callSigninFacebook(final LoginResult loginResult, JSONObject object) {
        // Any exception thrown while building or sending the signin request, such as a null graph
        // object or a missing "id", lands in the catch at the end of this method.
        try {
            System.out.println("response facebook : " + object.toString());
            final SigninRequest request = new SigninRequest();
            request.setId(object.getString("id"));
            request.setRef("facebook");
            request.setAccessToken(loginResult.getAccessToken().getToken());
            // A final copy is needed because the anonymous Callback below captures it, and the
            // object parameter is not final.
            final JSONObject finalJsonObject = object;

            TadoTV.getInstance(context).signin(request, new Callback<RestResponse<TokenData>>() {
                @Override
                public void onSuccess(int code, RestResponse<TokenData> response) {
                    // Only an accountExist of exactly 1 counts as an existing account. Any other
                    // value takes the sign-up path.
                    if (response.getData().getAccountExist() == 1) {
                        // Login success
                        HashMap<String, String> param = new HashMap<>();
                        param.put("sign_up_method", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_FB);
                        TadoTVApp.getInstance().setEventTracker("login", param);

                        // AppsFlyer
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("Method", "Facebook");
                        eventValue.put("Action", "Success");
                        AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
                        getProfile();
                    } else {
                        // No account yet
                        // Signup
                        try {
                            // Direct sign-up needs name, gender and birthday in the graph
                            // response. Email is optional and is sent as "" when absent.
                            if (finalJsonObject.has("name") && finalJsonObject.has("gender")&& finalJsonObject.has("birthday")) {
                                final SignupFacebookRequest signupRequest = new SignupFacebookRequest();
                                // The Facebook id sent for sign-up comes from the access token's
                                // user id, not from the graph "id" used in the signin request.
                                signupRequest.setFacebookId(loginResult.getAccessToken().getUserId());
                                signupRequest.setAccessToken(loginResult.getAccessToken().getToken());
                                signupRequest.setEmail(finalJsonObject.has("email") ? finalJsonObject.getString("email") : "");
                                signupRequest.setFullname(finalJsonObject.has("name") ? finalJsonObject.getString("name") : "");

                                // Maps Facebook's gender text to the backend's codes: "male"
                                // becomes "M", "female" becomes "F", and anything else becomes "".
                                if(finalJsonObject.getString("gender").equals("male")){
                                    signupRequest.setGender("M");
                                }else if(finalJsonObject.getString("gender").equals("female")){
                                    signupRequest.setGender("F");
                                }else{
                                    signupRequest.setGender("");
                                }

                                // Converts a month/day/year birthday with slashes into
                                // year-month-day with dashes. A ParseException only clears the
                                // birthday, so sign-up continues without one.
                                SimpleDateFormat formatOld = new SimpleDateFormat("MM/dd/yyyy");
                                try {
                                    Date d = formatOld.parse(finalJsonObject.getString("birthday"));
                                    SimpleDateFormat formatNew = new SimpleDateFormat("yyyy-MM-dd");
                                    signupRequest.setBirthday(formatNew.format(d));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    signupRequest.setBirthday("");
                                }

                                // The remaining profile fields are always sent as empty strings.
                                signupRequest.setWork("");
                                signupRequest.setEducation("");
                                signupRequest.setPlace("");
                                signupRequest.setLikes("");
                                signupRequest.setGroups("");
                                signupRequest.setAvatar("");

                                // After a successful sign-up, registration is logged to the app
                                // tracker, AppsFlyer and Facebook app events before getProfile
                                // completes the login.
                                TadoTV.getInstance(context).signupFb(signupRequest, new Callback<RestResponse<TokenData>>() {
                                    @Override
                                    public void onSuccess(int code, RestResponse<TokenData> response) {
                                        HashMap<String, String> param = new HashMap<>();
                                        param.put("sign_up_method", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_FB);
                                        TadoTVApp.getInstance().setEventTracker("sign_up", param);

                                        // AppsFlyer
                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        eventValue.put("af_registration_method", "Facebook");
                                        eventValue.put("Action", "Success");
                                        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValue);

                                        // Facebook
                                        Bundle params = new Bundle();
                                        params.putString("fb_registration_method", "Facebook");
                                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                        logger.logEvent("fb_mobile_complete_registration", params);

                                        getProfile();
                                    }

                                    @Override
                                    public void onFailed(int code, String message) {
                                        // On sign-up failure the dialog stays open and only the
                                        // overlay is hidden.
                                        showLoadingView(false);
                                        UtilTadoTV.info(context, code, context.getResources().getString(R.string.text_info), message);
                                    }
                                });
                            } else {
                                // Profile data incomplete: let the user fill it in

                                showLoadingView(false);
                                // Any field missing from the graph response defaults to "". For
                                // example, with no "birthday", facebookBirthday is "", parsing it
                                // throws ParseException, and birthday ends up "".
                                final String facebookId = loginResult.getAccessToken().getUserId();
                                final String accessToken = loginResult.getAccessToken().getToken();
                                final String email = finalJsonObject.has("email") ? finalJsonObject.getString("email") : "";
                                final String fullname = finalJsonObject.has("name") ? finalJsonObject.getString("name") : "";
                                String facebookGender = finalJsonObject.has("gender") ? finalJsonObject.getString("gender") : "";
                                String facebookBirthday = finalJsonObject.has("birthday") ? finalJsonObject.getString("birthday") : "";
                                final String gender;
                                String birthday;

                                // Uses the same gender mapping as the direct sign-up branch, so
                                // EditProfileActivity receives "M", "F" or "".
                                if(facebookGender.equals("male")){
                                    gender = ("M");
                                }else if(facebookGender.equals("female")){
                                    gender = ("F");
                                }else{
                                    gender = ("");
                                }

                                SimpleDateFormat formatOld = new SimpleDateFormat("MM/dd/yyyy");
                                try {
                                    Date d = formatOld.parse(facebookBirthday);
                                    SimpleDateFormat formatNew = new SimpleDateFormat("yyyy-MM-dd");
                                    birthday= formatNew.format(d);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    birthday="";
                                }

                                // Hands the collected Facebook id, token and profile fields to
                                // EditProfileActivity. Its result comes back under request code
                                // 109, which onActivityResult turns into RESULT_OK and closes this
                                // dialog.
                                Intent i = new Intent(context, EditProfileActivity.class);
                                i.putExtra(EditProfileActivity.DATA_FROM, EditProfileActivity.DATA_FROM_LOGIN);
                                i.putExtra(EditProfileActivity.DATA_LOGIN_TYPE, EditProfileActivity.DATA_LOGIN_TYPE_FB);
                                i.putExtra(EditProfileActivity.DATA_ID, facebookId);
                                i.putExtra(EditProfileActivity.DATA_TOKEN, accessToken);
                                i.putExtra(EditProfileActivity.DATA_EMAIL, email);
                                i.putExtra(EditProfileActivity.DATA_NAME, fullname);
                                i.putExtra(EditProfileActivity.DATA_GENDER, gender);
                                i.putExtra(EditProfileActivity.DATA_BIRTHDAY, birthday);
                                startActivityForResult(i,109);
                            }
                        } catch (Exception e) {
                            showLoadingView(false);
                            Log.e("Login",e.toString());
                            UtilTadoTV.info(context,null,getString(R.string.error),"Something wrong when connect to facebook");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    showLoadingView(false);
                    UtilTadoTV.info(context, code, context.getResources().getString(R.string.text_info), message);
                }
            });
        } catch (Exception e) {
            // Covers failures before the signin request is sent, so the overlay must be hidden
            // here as well.
            showLoadingView(false);
            UtilTadoTV.info(context,null,getString(R.string.error),"Something wrong when connect to facebook");
        }

    }


    /**
     * Sends the Google account id and its ID token to the backend with ref "google". The account
     * object is captured so its email and name can be reused if the server reports no account.
     */
    private void callSigninGoogle(GoogleSignInResult result) {

        final GoogleSignInAccount acct = result.getSignInAccount();
        // Get account information
        final String personId = acct.getId();
        final String accessToken = acct.getIdToken();


        final SigninRequest request = new SigninRequest();
        request.setId(personId);
        request.setRef("google");
        request.setAccessToken(accessToken);

        TadoTV.getInstance(context).signin(request, new Callback<RestResponse<TokenData>>() {
            @Override
            public void onSuccess(int code, RestResponse<TokenData> response) {
                // An existing account logs a Google login event and goes to getProfile. Any other
                // accountExist value sends the user to EditProfileActivity.
                if (response.getData().getAccountExist() == 1) {
                    // Login success
                    HashMap<String, String> param = new HashMap<>();
                    param.put("sign_up_method", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_GOOGLE);
                    TadoTVApp.getInstance().setEventTracker("login", param);

                    // AppsFlyer
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("Method", "Google");
                    eventValue.put("Action", "Success");
                    AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
                    getProfile();

                } else {
                    // No account yet: let the user complete the profile

                    String email = acct.getEmail();
                    String name = acct.getDisplayName();
                    // The photo URL is null-checked because a Google account may have no photo.
                    String avatar = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString():null;
                    showLoadingView(false);

                    Intent i = new Intent(context, EditProfileActivity.class);
                    i.putExtra(EditProfileActivity.DATA_FROM, EditProfileActivity.DATA_FROM_LOGIN);
                    i.putExtra(EditProfileActivity.DATA_LOGIN_TYPE, EditProfileActivity.DATA_LOGIN_TYPE_GOOGLE);
                    i.putExtra(EditProfileActivity.DATA_ID, personId);
                    i.putExtra(EditProfileActivity.DATA_TOKEN, accessToken);
                    i.putExtra(EditProfileActivity.DATA_EMAIL, email);
                    i.putExtra(EditProfileActivity.DATA_NAME, name);
                    // The (String) casts choose the putExtra(String, String) overload. Without
                    // them the null argument would be ambiguous between overloads.
                    i.putExtra(EditProfileActivity.DATA_GENDER, (String) null);
                    i.putExtra(EditProfileActivity.DATA_BIRTHDAY, (String) null);
                    // Shares request code 109 with the Facebook and phone flows, so one
                    // onActivityResult branch handles every profile-completion result.
                    startActivityForResult(i,109);
                }
                // Runs after both branches, and onFailed also signs out, so a Google session never
                // survives a backend answer.
                logoutGoogle();

            }

            @Override
            public void onFailed(int code, String message) {
                showLoadingView(false);
                UtilTadoTV.info(context, code, context.getResources().getString(R.string.text_info), message);
                logoutGoogle();
            }
        });
    }


    /**
     * Phone sign-in sends an empty id and relies on the Account Kit token alone, with ref "phone".
     */
    private void callSigninPhone(final String accessToken) {

        final SigninRequest request = new SigninRequest();
        request.setId("");
        request.setRef("phone");
        request.setAccessToken(accessToken);

        TadoTV.getInstance(context).signin(request, new Callback<RestResponse<TokenData>>() {
            @Override
            public void onSuccess(int code, RestResponse<TokenData> response) {
                // Uses the same accountExist rule as the other providers: only 1 counts as an
                // existing account.
                if (response.getData().getAccountExist() == 1) {
                    // Login success
                    HashMap<String, String> param = new HashMap<>();
                    param.put("sign_up_method", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_PHONE);
                    TadoTVApp.getInstance().setEventTracker("login", param);

                    // AppsFlyer
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("Method", "Phone");
                    eventValue.put("Action", "Success");
                    AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);

                    getProfile();

                } else {
                    // No account yet: let the user complete the profile
                    showLoadingView(false);
                    Intent i = new Intent(context, EditProfileActivity.class);
                    i.putExtra(EditProfileActivity.DATA_FROM, EditProfileActivity.DATA_FROM_LOGIN);
                    i.putExtra(EditProfileActivity.DATA_LOGIN_TYPE, EditProfileActivity.DATA_LOGIN_TYPE_PHONE);
                    // Account Kit provides no profile, so EditProfileActivity receives only the
                    // token, with every other field empty.
                    i.putExtra(EditProfileActivity.DATA_ID, "");
                    i.putExtra(EditProfileActivity.DATA_TOKEN, accessToken);
                    i.putExtra(EditProfileActivity.DATA_EMAIL, "");
                    i.putExtra(EditProfileActivity.DATA_NAME, "");
                    i.putExtra(EditProfileActivity.DATA_GENDER, "");
                    i.putExtra(EditProfileActivity.DATA_BIRTHDAY, "");
                    startActivityForResult(i,109);

                }
            }

            @Override
            public void onFailed(int code, String message) {
                showLoadingView(false);
                UtilTadoTV.info(context, code, context.getResources().getString(R.string.text_info), message);
            }
        });
    }


    /**
     * Final step of every successful login or sign-up, also called from GoogleSignupCallback. The
     * push-token upload starts first and is not awaited. The profile response body is not read
     * here: success alone shows a toast, sets RESULT_OK and finishes the activity.
     */
    final void getProfile() {
        callStoreToken();
        TadoTV.getInstance(context).accountProfile(new com.cynotor.tv.api.rest.Callback<RestResponse<MyProfile>>() {
            @Override
            public void onSuccess(int code, RestResponse<MyProfile> response) {

                Toast.makeText(context, R.string.text_login_success, Toast.LENGTH_LONG).show();
                showLoadingView(false);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int code, String message) {
                showLoadingView(false);
                // If the profile request fails, the dialog stays open, even though the signin
                // itself succeeded.
                UtilTadoTV.info(context, code, context.getResources().getString(R.string.text_info), message);
            }
        });
    }

    /**
     * Uploads the Firebase instance-ID token with sandbox set to 0. Both callbacks are empty, so
     * the outcome never affects the login flow.
     */
    private void callStoreToken() {
        DeviceStoreToken deviceStoreToken = new DeviceStoreToken();
        deviceStoreToken.setToken(FirebaseInstanceId.getInstance().getToken());
        deviceStoreToken.setSandbox(0);

        // Uses the application context rather than the activity.
        TadoTV.getInstance(getApplicationContext()).deviceStoreToken(deviceStoreToken, new Callback<RestResponse<String>>() {
            @Override
            public void onSuccess(int code, RestResponse<String> response) {
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shows a generic Google error. The loading overlay is left in its current state.
        UtilTadoTV.info(context,null,getString(R.string.error),"Error Google");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result passes through Facebook's CallbackManager once a Facebook attempt has
        // created it. This is how the LoginManager callbacks registered in loginFacebookSDK
        // receive the login outcome.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);

        // An error toasts the error type's message and hides the overlay, and a cancel just hides
        // it. Success passes the token to callSigninPhone with the overlay still showing.
        // toastMessage is always logged, but shown as a toast only for errors.
        if (requestCode == REQUEST_ACCOUNT_KIT) {
            showLoadingView(true);
            final AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
            String toastMessage;
            if (loginResult.getError() != null) {
                showLoadingView(false);
                toastMessage = loginResult.getError().getErrorType().getMessage();
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            } else if (loginResult.wasCancelled()) {
                showLoadingView(false);
                toastMessage = "Login Cancelled";
            } else {
                // Success!
                callSigninPhone(loginResult.getAccessToken().getToken());
                toastMessage = "Verified";
            }
            Log.e("msg", toastMessage);
        } else if (requestCode == RC_SIGN_IN) {
            showLoadingView(true);
            // getSignInResultFromIntent may return null, which is handled below by hiding the
            // overlay.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result != null) {
                // Only a successful result continues to the backend. Failed, cancelled and other
                // statuses all just hide the overlay, with no message.
                if (result.isSuccess()) {
                    callSigninGoogle(result);
                } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                    showLoadingView(false);
                    if (result.getStatus().getStatusMessage() != null) {
                        result.getStatus().getStatusMessage();
                    }
                } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    showLoadingView(false);
                } else {
                    showLoadingView(false);
                }
            } else {
                showLoadingView(false);
            }
        }else if(requestCode==109){
            // profile completed in EditProfileActivity
            if(resultCode == RESULT_OK ){
                // Only RESULT_OK from EditProfileActivity closes the dialog. Any other result
                // leaves it open, and its overlay was already hidden before EditProfileActivity
                // was launched.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Opens the terms page. When Chrome is installed, it uses a Chrome Custom Tab with a white
     * toolbar, a share item, and a "Copy link" item that broadcasts to
     * CustomTabsBroadcastReceiver. Otherwise it uses the in-app WebActivity, passing the address
     * in the "url" extra.
     */
    private View.OnClickListener termListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (UtilTadoTV.isPackageAvailable(context, "com.android.chrome")) {
                Intent actionIntent = new Intent(context, CustomTabsBroadcastReceiver.class);
                // FLAG_UPDATE_CURRENT with request code 0 reuses a single PendingIntent for the
                // receiver across clicks.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                intentBuilder.setToolbarColor(getResources().getColor(R.color.white));
                intentBuilder.addDefaultShareMenuItem();
                intentBuilder.addMenuItem("Copy link", pendingIntent);
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                customTabsIntent.intent.setData(Uri.parse("https://www.streamingapp.example/term-and-condition.html"));
                // The tab is pinned to Chrome's package, which is why Chrome's availability is
                // checked first.
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(context, customTabsIntent.intent.getData());
            } else {
                Intent i = new Intent(context, WebActivity.class);
                i.putExtra("url", "https://www.streamingapp.example/term-and-condition.html");
                startActivity(i);
            }
        }
    };

    //EVENT
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closing without setResult returns RESULT_CANCELED to the caller.
            finish();
        }
    };


    private View.OnClickListener phoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The phone flow has no network check here. Connectivity problems surface through
            // Account Kit or through the later signin call.
            callAccountKit();
        }
    };
    private View.OnClickListener googleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When offline, shows an error and returns before the sign-in intent is launched, so
            // no overlay is left showing.
            if (!UtilTadoTV.isNetworkConnected(context)) {
                UtilTadoTV.info(context, 600, getString(R.string.error), getResources().getString(R.string.error_no_connection));
                return;
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The result returns to onActivityResult under RC_SIGN_IN, where the overlay is shown
            // and the result is read.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    };
    private View.OnClickListener fbListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Uses the same offline check as Google, so loginFacebookSDK runs, and shows its
            // overlay, only with a connection.
            if (!UtilTadoTV.isNetworkConnected(context)) {
                UtilTadoTV.info(context, 600, getString(R.string.error), getResources().getString(R.string.error_no_connection));
                return;
            }

            loginFacebookSDK();

        }
    };
}
