/*
 * Gson target for the first-install ticket reply: tickets earned, tickets earned on signup and a
 * caption, read from "ticket_earned", "ticket_earned_on_signup" and "ticket_caption".
 */
package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketFirstInstallResponse {
    @SerializedName("ticket_earned")
    @Expose
    private int ticketEarned;
    /**
     * Gson binds this field only through the annotation, because the field name leaves out the
     * "_on_" of the key, so the annotation value must keep matching the server key.
     */
    @SerializedName("ticket_earned_on_signup")
    @Expose
    private int ticketEarnedSignup;
    @SerializedName("ticket_caption")
    @Expose
    private String ticketCaption;

    public int getTicketEarned() {
        return ticketEarned;
    }

    public void setTicketEarned(int ticketEarned) {
        this.ticketEarned = ticketEarned;
    }

    public int getTicketEarnedSignup() {
        return ticketEarnedSignup;
    }

    public void setTicketEarnedSignup(int ticketEarnedSignup) {
        this.ticketEarnedSignup = ticketEarnedSignup;
    }

    public String getTicketCaption() {
        return ticketCaption;
    }

    public void setTicketCaption(String ticketCaption) {
        this.ticketCaption = ticketCaption;
    }
}
