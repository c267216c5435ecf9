package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every API answer: the payload under "data", a text under "message" and, for
 * paged lists, "meta" whose "more" is "Y" while more pages follow.
 */
public class RestResponse<T> {

    @SerializedName("data")
    @Expose
    private T data;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Meta {

        @SerializedName("more")
        @Expose
        private String more;

        public String getMore() {
            return more;
        }
    }
}
