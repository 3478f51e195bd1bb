/*
 * Stand-in for the phone's SMS sending (JSR 120 "sms" scheme) under MicroEmulator, whose
 * ConnectorImpl opens "sms://..." through the class org.microemu.cldc.sms.Connection. Each
 * message sent is appended as a line "SMS to <number>: <text>" to the file named by the system
 * property "sms.outbox" (default: sms-outbox.txt in the working directory) and printed on the
 * console.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private static final String SCHEME = "sms://";

    private String url;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection c = new Connection();
        c.url = name;
        return c;
    }

    /**
     * Only text messages are made here; JSR 120 also returns a BinaryMessage for BINARY_MESSAGE,
     * which this stub rejects.
     */
    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type " + type);
        }
        Text m = new Text();
        m.address = url;
        return m;
    }

    public void send(Message msg) throws IOException {
        Text m = (Text) msg;
        if (m.address == null || !m.address.startsWith(SCHEME) || m.address.length() == SCHEME.length()) {
            throw new IllegalArgumentException("bad address " + m.address);
        }
        String line = "SMS to " + m.address.substring(SCHEME.length()) + ": " + (m.text == null ? "" : m.text);
        Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
        try {
            out.write(line + "\n");
        } finally {
            out.close();
        }
        System.out.println(line);
    }

    /**
     * Does nothing, so send keeps working after close; a JSR 120 connection throws IOException on
     * every call but close once it is closed.
     */
    public void close() {
    }

    private static final class Text implements TextMessage {
        String address;
        String text;

        public void setAddress(String addr) {
            address = addr;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
