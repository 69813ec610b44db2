/*
 * Stand-in for the phone's SMS service. MicroEmulator's Connector.open("sms://...") loads this
 * class; send takes a moment, as a phone's does, then writes the message to standard output. An
 * address with no digit after "sms://+" is refused, as a phone refuses it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** MobileRated's wait screen is queued on the display; the answer must not come before it. */
    private static final long SEND_MILLIS = 500;

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name.substring("sms://".length());
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        try {
            Thread.sleep(SEND_MILLIS);
        } catch (InterruptedException e) {
            throw new IOException("interrupted");
        }
        boolean digit = false;
        for (int i = 0; i < address.length(); i++) {
            digit |= Character.isDigit(address.charAt(i));
        }
        if (!digit) {
            throw new IOException("invalid address: " + address);
        }
        System.out.println("SMS to " + address + ": " + ((Text) msg).text);
    }

    public void close() {
    }

    private static class Text implements TextMessage {

        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
