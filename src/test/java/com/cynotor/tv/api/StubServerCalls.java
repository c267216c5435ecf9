package com.cynotor.tv.api;

import android.os.Looper;

import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.stub.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at the stand-in server and runs TadoTV's calls, waiting for their answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerCalls {
    protected TadoTV api;

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(RestService.API_URL_PROPERTY, StubServer.start(0));
        api = TadoTV.getInstance(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopStandIn() {
        StubServer.stop();
    }

    /** What a call answered: its code, and its body or its failure message. */
    public static class Answer<T> {
        public int code;
        public T body;
        public String error;
    }

    public interface Call<T> {
        void run(Callback<T> callback);
    }

    public static <T> Answer<T> call(Call<T> call) throws InterruptedException {
        final Answer<T> answer = new Answer<>();
        final boolean[] done = {false};
        call.run(new Callback<T>() {
            @Override
            public void onSuccess(int code, T body) {
                answer.code = code;
                answer.body = body;
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String message) {
                answer.code = code;
                answer.error = message;
                done[0] = true;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done[0]);
        return answer;
    }

    /** Registers the device as SplashActivity does and makes its token the session's. */
    public String newDevice(String id) throws InterruptedException {
        final DeviceSaveRequest request = new DeviceSaveRequest();
        request.setId(id);
        request.setModel("Robolectric");
        Answer<RestResponse<TokenData>> a = call(c -> api.deviceSave(request, c));
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, a.body.getData().getToken());
        return a.body.getData().getToken();
    }
}
