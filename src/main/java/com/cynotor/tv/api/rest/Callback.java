package com.cynotor.tv.api.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Retrofit callback that splits every answer in two: a 2xx answer with a body goes to onSuccess,
 * anything else (an error status, an empty body, a failed connection) to onFailed with the
 * server's "message" when its error body has one, else the HTTP status text or the failure's
 * message. A failed connection reports code 0.
 */
public abstract class Callback<T> implements retrofit2.Callback<T> {

    public abstract void onSuccess(int code, T body);

    public abstract void onFailed(int code, String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.code(), response.body());
        } else {
            onFailed(response.code(), errorMessage(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailed(0, t.getMessage());
    }

    private String errorMessage(Response<T> response) {
        try {
            if (response.errorBody() != null) {
                JsonElement json = new JsonParser().parse(response.errorBody().string());
                if (json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    if (object.has("message") && !object.get("message").isJsonNull()) {
                        return object.get("message").getAsString();
                    }
                }
            }
        } catch (Exception e) {
            // Not JSON: fall back to the status text.
        }
        return response.message();
    }
}
