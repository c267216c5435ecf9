package com.cynotor.tv.views.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.DeviceStoreToken;
import com.cynotor.tv.api.rest.request.SignupFacebookRequest;
import com.cynotor.tv.api.rest.request.SignupGoogleRequest;
import com.cynotor.tv.api.rest.request.SignupPhoneRequest;
import com.cynotor.tv.api.rest.request.UpdateProfileRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.UtilTadoTV;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Profile form. Opened by LoginDialog with DATA_FROM_LOGIN for an account that does not exist yet:
 * the user completes what the sign-in gave, the account is signed up, the push token stored and
 * the profile loaded, then RESULT_OK. Opened from the menu it edits the saved profile.
 */
public class EditProfileActivity extends AppCompatActivity {

    public static final String DATA_FROM = "from";
    public static final String DATA_FROM_LOGIN = "login";
    public static final String DATA_LOGIN_TYPE = "login_type";
    public static final String DATA_LOGIN_TYPE_FB = "facebook";
    public static final String DATA_LOGIN_TYPE_GOOGLE = "google";
    public static final String DATA_LOGIN_TYPE_PHONE = "phone";
    public static final String DATA_ID = "id";
    public static final String DATA_TOKEN = "token";
    public static final String DATA_EMAIL = "email";
    public static final String DATA_NAME = "name";
    public static final String DATA_GENDER = "gender";
    public static final String DATA_BIRTHDAY = "birthday";

    private Context context;
    private LinearLayout mainLayout;
    private EditText etName, etEmail;
    private RadioButton rbMale, rbFemale;
    private TextView tvBirthday;
    private boolean fromLogin;
    private String loginType, id, token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        mainLayout = findViewById(R.id.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        rbMale = findViewById(R.id.rb_male);
        rbFemale = findViewById(R.id.rb_female);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvBirthday.setOnClickListener(birthdayListener);
        findViewById(R.id.btn_save).setOnClickListener(saveListener);
    }

    /**
     * Gender is "M" or "F" and birthday yyyy-MM-dd, as LoginDialog maps them; Google gives neither
     * (null) and phone gives nothing but the token.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        fromLogin = bundle != null && DATA_FROM_LOGIN.equals(bundle.getString(DATA_FROM));
        if (fromLogin) {
            loginType = bundle.getString(DATA_LOGIN_TYPE);
            id = bundle.getString(DATA_ID);
            token = bundle.getString(DATA_TOKEN);
            setProfile(bundle.getString(DATA_NAME), bundle.getString(DATA_EMAIL), bundle.getString(DATA_GENDER), bundle.getString(DATA_BIRTHDAY));
        } else {
            MyProfile myProfile = TadoTVLocalData.getLoginData();
            if (myProfile != null)
                setProfile(myProfile.getFullname(), myProfile.getEmail(), myProfile.getGender(), myProfile.getBirthday());
        }
    }

    private void setProfile(String name, String email, String gender, String birthday) {
        etName.setText(name);
        etEmail.setText(email);
        rbMale.setChecked("M".equals(gender));
        rbFemale.setChecked("F".equals(gender));
        tvBirthday.setText(birthday);
    }

    private View.OnClickListener birthdayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    tvBirthday.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = etName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String gender = rbMale.isChecked() ? "M" : rbFemale.isChecked() ? "F" : "";
            String birthday = tvBirthday.getText().toString();
            // A sign-up needs the name, gender and birthday that LoginDialog could not take from
            // the sign-in.
            if (name.isEmpty() || gender.isEmpty() || birthday.isEmpty()) {
                Snackbar.make(mainLayout, R.string.text_complete_profile, Snackbar.LENGTH_LONG).show();
                return;
            }
            ProgressDialog pd = new ProgressDialog(context);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.text_please_wait));
            pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pd.show();

            if (!fromLogin) {
                UpdateProfileRequest request = new UpdateProfileRequest();
                request.setFullname(name);
                request.setEmail(email);
                request.setGender(gender);
                request.setBirthday(birthday);
                // accountUpdate saves the profile the server answers.
                TadoTV.getInstance(context).accountUpdate(request, new ProfileCallback(pd));
            } else if (DATA_LOGIN_TYPE_FB.equals(loginType)) {
                SignupFacebookRequest request = new SignupFacebookRequest();
                request.setFacebookId(id);
                request.setAccessToken(token);
                request.setEmail(email);
                request.setFullname(name);
                request.setGender(gender);
                request.setBirthday(birthday);
                request.setWork("");
                request.setEducation("");
                request.setPlace("");
                request.setLikes("");
                request.setGroups("");
                request.setAvatar("");
                TadoTV.getInstance(context).signupFb(request, new SignupCallback(pd, "Facebook", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_FB));
            } else if (DATA_LOGIN_TYPE_GOOGLE.equals(loginType)) {
                SignupGoogleRequest request = new SignupGoogleRequest();
                request.setGoogleId(id);
                request.setAccessToken(token);
                request.setEmail(email);
                request.setFullname(name);
                request.setGender(gender);
                request.setBirthday(birthday);
                TadoTV.getInstance(context).signupGoogle(request, new SignupCallback(pd, "Google", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_GOOGLE));
            } else {
                SignupPhoneRequest request = new SignupPhoneRequest();
                request.setAccessToken(token);
                request.setEmail(email);
                request.setFullname(name);
                request.setGender(gender);
                request.setBirthday(birthday);
                TadoTV.getInstance(context).signupPhone(request, new SignupCallback(pd, "Phone", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_PHONE));
            }
        }
    };

    /**
     * A sign-up stores the new login token (TadoTV does); it is recorded as LoginDialog records
     * one, then the push token is stored and the profile loaded.
     */
    private class SignupCallback extends Callback<RestResponse<TokenData>> {
        private final ProgressDialog pd;
        private final String method, signupMethod;

        SignupCallback(ProgressDialog pd, String method, String signupMethod) {
            this.pd = pd;
            this.method = method;
            this.signupMethod = signupMethod;
        }

        @Override
        public void onSuccess(int code, RestResponse<TokenData> response) {
            HashMap<String, String> param = new HashMap<>();
            param.put("sign_up_method", signupMethod);
            TadoTVApp.getInstance().setEventTracker("sign_up", param);

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_registration_method", method);
            eventValue.put("Action", "Success");
            AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValue);

            Bundle params = new Bundle();
            params.putString("fb_registration_method", method);
            AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration", params);

            callStoreToken();
            // accountProfile saves the profile before it answers.
            TadoTV.getInstance(context).accountProfile(new ProfileCallback(pd));
        }

        @Override
        public void onFailed(int code, String message) {
            pd.dismiss();
            UtilTadoTV.info(context, code, getString(R.string.text_info), message);
        }
    }

    /**
     * The profile is saved: a sign-up answers RESULT_OK to LoginDialog, an edit just closes.
     */
    private class ProfileCallback extends Callback<RestResponse<MyProfile>> {
        private final ProgressDialog pd;

        ProfileCallback(ProgressDialog pd) {
            this.pd = pd;
        }

        @Override
        public void onSuccess(int code, RestResponse<MyProfile> response) {
            pd.dismiss();
            if (fromLogin) {
                Toast.makeText(context, R.string.text_login_success, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
            } else {
                Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
            }
            finish();
        }

        @Override
        public void onFailed(int code, String message) {
            pd.dismiss();
            UtilTadoTV.info(context, code, getString(R.string.text_info), message);
        }
    }

    private void callStoreToken() {
        DeviceStoreToken deviceStoreToken = new DeviceStoreToken();
        deviceStoreToken.setToken(FirebaseInstanceId.getInstance().getToken());
        deviceStoreToken.setSandbox(0);
        // Application context: the answer may come after this screen has closed; it is not awaited.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
