// Stand-in for Firebase Instance ID's service (the service can't be had): a Service whose
// onTokenRefresh is called when a token refresh is handed to it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
