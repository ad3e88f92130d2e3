/*
 * Stand-in for the phone's messaging API (JSR 120), which no Maven package serves: only the
 * members the game calls (close comes from Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
