/*
 * Stand-in for JSR 120 javax.wireless.messaging.MessageConnection, which no MicroEmulator artifact
 * serves: only the members the game calls. Connector.open("sms://...") returns
 * org.microemu.cldc.sms.Connection, which records each message sent.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
