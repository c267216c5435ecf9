package com.cynotor.tv.api.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit connections to the API. The base URL is EndPoint.getApiBaseUri(), unless the
 * system property tadotv.api.url names another server (runs and tests point it at the stand-in
 * server). Answers are delivered on the main thread, as on Android.
 */
public class RestService {

    public static final String API_URL_PROPERTY = "tadotv.api.url";
    /**
     * Attempts made by the retrying connection before a failed connection is reported.
     */
    private static final int MAX_ATTEMPTS = 3;

    private static RestService instance;

    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    private final OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
    private final OkHttpClient retryClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            for (int attempt = 1; ; attempt++) {
                try {
                    return chain.proceed(request);
                } catch (IOException e) {
                    if (attempt >= MAX_ATTEMPTS || chain.call().isCanceled()) throw e;
                }
            }
        }
    }).build();

    private String baseUrl;
    private RestConnect connections;
    private RestConnect connectionsWithRetry;

    private RestService() {
    }

    public static synchronized RestService getInstance(Context context) {
        if (instance == null) {
            instance = new RestService();
        }
        return instance;
    }

    public RestConnect getConnections() {
        update();
        return connections;
    }

    public RestConnect getConnectionsWithRetry() {
        update();
        return connectionsWithRetry;
    }

    /**
     * Rebuilds both connections when the base URL has changed since the last call.
     */
    private synchronized void update() {
        String url = System.getProperty(API_URL_PROPERTY, EndPoint.getApiBaseUri());
        if (!url.endsWith("/")) url = url + "/";
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            connections = create(client);
            connectionsWithRetry = create(retryClient);
        }
    }

    private RestConnect create(OkHttpClient httpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestConnect.class);
    }
}
