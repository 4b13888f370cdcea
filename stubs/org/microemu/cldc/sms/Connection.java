/*
 * Stand-in for the phone's SMS service (JSR-120 "sms://" connections) in MicroEmulator, whose own
 * org.microemu.cldc.sms.Connection returns null. It only sends: each message is appended to the
 * file named by the system property "sms.log" (one line: address, a tab, the text with line
 * breaks written as \n) and printed. No reply is faked. It must come first on the class path.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		this.address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String to) {
		// Binary and multipart message types, which MessageConnection defines, throw here instead
		// of giving a message.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages are sent: " + type);
		}
		Text message = new Text();
		message.setAddress(to);
		return message;
	}

	public void send(Message message) throws IOException {
		String text = ((TextMessage) message).getPayloadText();
		String line = message.getAddress() + "\t" + (text == null ? "" : text.replace("\n", "\\n"));
		System.out.println("SMS sent: " + line);
		String log = System.getProperty("sms.log");
		if (log != null) {
			synchronized (Connection.class) {
				Writer out = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8");
				try {
					out.write(line + "\n");
				} finally {
					out.close();
				}
			}
		}
	}

	public int numberOfSegments(Message message) {
		throw new UnsupportedOperationException("not used by the app");
	}

	/**
	 * This throws at once, where a JSR-120 connection blocks until a message arrives.
	 */
	public Message receive() throws IOException {
		throw new IOException("this stand-in only sends");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("this stand-in only sends");
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
