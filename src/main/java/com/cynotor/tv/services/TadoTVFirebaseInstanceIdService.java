/*
 * Handles FCM token refreshes by forwarding the new token to two places: the app backend through
 * TadoTV.deviceStoreToken, and the AppsFlyer SDK for uninstall tracking. The backend call is
 * skipped when no device session token is stored, so a token refreshed before the device has one
 * is not sent to the backend from here.
 */
package com.cynotor.tv.services;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.DeviceStoreToken;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.session.TadoTVSession;

public class TadoTVFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "TadoTVFirebaseIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        if (FirebaseInstanceId.getInstance() != null) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            sendRegistrationToServer(refreshedToken);

            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
        }
    }

    /**
     * Sends the FCM token to the backend, if the device already has a session token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        Log.e("token firebase", token);
        if(TadoTVSession.isHasToken()) {
            DeviceStoreToken request = new DeviceStoreToken();
            request.setToken(token);
            // The sandbox value is fixed at 0 for every request built here.
            request.setSandbox(0);

            // Both callbacks are empty, so success and failure look the same to this service and
            // nothing here retries.
            TadoTV.getInstance(getApplicationContext()).deviceStoreToken(request, new Callback<RestResponse<String>>() {
                @Override
                public void onSuccess(int statusCode, RestResponse<String> response) {
                }

                @Override
                public void onFailed(int errorCode, String message) {
                }
            });
        }
    }
}
