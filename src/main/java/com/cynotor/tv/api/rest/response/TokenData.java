/*
 * Gson target for a token reply: the "token" string and the integer "accountExist", each with a
 * plain getter and setter. Missing keys leave token null and accountExist 0.
 */
package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenData {

    @SerializedName("token")
    @Expose
    private String token;
    /**
     * This JSON key is camel case, unlike the snake case keys of the other responses.
     */
    @SerializedName("accountExist")
    @Expose
    private int accountExist;

    /**
     * @return The accountExist
     */
    public int getAccountExist() {
        return accountExist;
    }

    /**
     * @param accountExist The accountExist
     */
    public void setAccountExist(int accountExist) {
        this.accountExist = accountExist;
    }


    /**
     * @return The token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token The token
     */
    public void setToken(String token) {
        this.token = token;
    }
}
