package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only "sms" protocol for MicroEmulator's Connector: refuses like a host without one unless
 * a test sets accept, then takes the message, remembers it and counts what is sent.
 */
public class Connection implements ClosedConnection {
	public static boolean accept;
	public static String address, text;
	public static int opened, sent;

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!accept) {
			throw new ConnectionNotFoundException(name);
		}
		opened++;
		return new MessageConnection() {
			public Message newMessage(String type) {
				return new TextMessage() {
					public void setAddress(String to) {
						address = to;
					}

					public void setPayloadText(String payload) {
						text = payload;
					}
				};
			}

			public void send(Message message) {
				sent++;
			}

			public void close() {
			}
		};
	}
}
