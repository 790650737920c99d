/*
 * Holds one message row as three strings that the adapter shows as they are, with no formatting.
 */
package com.rennetix.smsin;

public class RecyclerViewModel {

    private String row_phoneNumber;
    private String row_textMessage;
    private String row_time;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public RecyclerViewModel() {
    }


    /**
     * The parameters map in order to phone number, text and time, so swapping arguments swaps what
     * each text view shows.
     */
    public RecyclerViewModel(String phoneNumber, String textMessage, String time) {
        this.row_phoneNumber = phoneNumber;
        this.row_textMessage = textMessage;
        this.row_time = time;
    }

    public String getRow_phoneNumber() {
        return row_phoneNumber;
    }

    public void setRow_phoneNumber(String row_phoneNumber) {
        this.row_phoneNumber = row_phoneNumber;
    }

    public String getRow_textMessage() {
        return row_textMessage;
    }

    public void setRow_textMessage(String row_textMessage) {
        this.row_textMessage = row_textMessage;
    }

    public String getRow_time() {
        return row_time;
    }

    public void setRow_time(String row_time) {
        this.row_time = row_time;
    }
}
