/*
 * Plain data holder: all fields are public and mutable, and the class adds no checks, so any value
 * a caller sets is kept as is.
 */
package app.model;

/**
 * One chat message, a row of the message table.
 */
public class ChatMessage {
    public int id;
    public String message;
    public int messageType;
    public String deviceId;
    public String deviceName;
    public String deviceType;
    // sent from the phone
    public boolean owner;
    public String extData;
    public int status;
    public int type;
    public int sortBy;
    public long time;
}
