/*
 * Gson target for a ticket check: two integer counts and a caption string, read from the
 * "ticket_amount", "ticket_for_play" and "ticket_caption" keys.
 */
package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketCheckResponse {

    /**
     * A missing key leaves an int field at 0, which looks the same as a sent zero.
     */
    @SerializedName("ticket_amount")
    @Expose
    private int ticketAmount;

    @SerializedName("ticket_for_play")
    @Expose
    private int ticketForPlay;
    @SerializedName("ticket_caption")
    @Expose
    private String ticketCaption;


    public int getTicketAmount() {
        return ticketAmount;
    }

    public void setTicketAmount(int ticketAmount) {
        this.ticketAmount = ticketAmount;
    }

    public int getTicketForPlay() {
        return ticketForPlay;
    }

    public void setTicketForPlay(int ticketForPlay) {
        this.ticketForPlay = ticketForPlay;
    }

    public String getTicketCaption() {
        return ticketCaption;
    }

    public void setTicketCaption(String ticketCaption) {
        this.ticketCaption = ticketCaption;
    }
}
