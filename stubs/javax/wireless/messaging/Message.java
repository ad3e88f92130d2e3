/*
 * Stand-in for the phone's messaging API (JSR 120), which no Maven package serves: only the
 * members the game calls. The host has no "sms" protocol, so no connection of this type opens.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
