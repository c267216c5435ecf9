/*
 * Reports a finished Google sign-up and then hands control back to the login dialog. On success it
 * logs a registration event to the app's event tracker, AppsFlyer and Facebook app events, then
 * calls the dialog's getProfile, which finishes the login. On failure it hides the dialog's
 * loading overlay and shows the server's code and message. Its only state is the LoginDialog
 * passed to its constructor, whose context field every call reads.
 */
package com.cynotor.tv.views.dialogs;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.UtilTadoTV;

import java.util.HashMap;
import java.util.Map;

class GoogleSignupCallback extends Callback<RestResponse<TokenData>> {

    final LoginDialog loginDialog;

    GoogleSignupCallback(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onSuccess(int code, RestResponse<TokenData> response) {
        HashMap<String, String> param = new HashMap<>();
        param.put("sign_up_method", FirebaseAnalyticsConst.PARAM_SIGNUP_METHOD_GOOGLE);
        TadoTVApp.getInstance().setEventTracker("sign_up", param);

        // AppsFlyer
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", "Google");
        eventValue.put("Action", "Success");
        AppsFlyerLib.getInstance().trackEvent(loginDialog.context, "af_complete_registration", eventValue);

        // Facebook
        Bundle params = new Bundle();
        params.putString("fb_registration_method", "Google");
        AppEventsLogger logger = AppEventsLogger.newLogger(loginDialog.context);
        logger.logEvent("fb_mobile_complete_registration", params);

        // getProfile is left to hide the overlay, on either success or failure of the profile
        // request.
        loginDialog.getProfile();
    }

    @Override
    public void onFailed(int code, String message) {
        loginDialog.showLoadingView(false);
        // The overlay must be hidden here, because no later step runs on this path to hide it.
        UtilTadoTV.info(loginDialog.context, code, loginDialog.context.getResources().getString(R.string.text_info), message);
    }

}
