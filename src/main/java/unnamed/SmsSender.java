/*
 * Sends one text message to a list of numbers on its own thread and reports the outcome to an
 * InviteAction. Creating an instance starts that thread at once. run calls sendSms for each number
 * and then calls one of the callback's two methods.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    private InviteAction callback;
    private String[] phoneNumbers;
    private String messageText;

    private SmsSender(final String[] phoneNumbers, final String text,
                      final InviteAction statusDisplay) {
        this.callback = statusDisplay;
        this.phoneNumbers = phoneNumbers;
        this.messageText = text;
        (new Thread(this)).start();
    }

    public SmsSender(final String phoneNumber, final String text,

                     final InviteAction statusDisplay) {
        this(new String[]{phoneNumber}, text, statusDisplay);
    }

    private static boolean sendSms(final String phoneNumber, final String text) {
        if (phoneNumber != null && text != null) {
            boolean ok = false;
            final String address = "sms://" + phoneNumber;
            MessageConnection smsconn = null;

            try {
                smsconn = (MessageConnection) Connector
                        .open(address);
                TextMessage txtmessage = (TextMessage) smsconn
                        .newMessage(MessageConnection.TEXT_MESSAGE);
                txtmessage.setAddress(address);
                txtmessage.setPayloadText(text);
                smsconn.send(txtmessage);
                ok = true;
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed whether or not the send succeeded.
                try {
                    if (smsconn != null) {
                        smsconn.close();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return ok;
        } else {
            return false;
        }
    }

    public final void run() {
        boolean success = false;
        // Success needs every non-null number to send, and the first failure ends the loop. Null
        // entries are skipped; empty text, or a list holding only nulls, leaves success false and
        // reports an error.
        if (phoneNumbers != null && messageText.length() > 0) {
            final int count = phoneNumbers.length;
            for (int n = 0; n < count; ++n) {
                if (phoneNumbers[n] != null) {
                    if (sendSms(phoneNumbers[n], messageText)) {
                        success = true;
                    } else {
                        success = false;
                        break;
                    }
                }
            }
        }
        if (success) {
            callback.onInviteSent();
        } else {
            callback.showInviteError();
        }
    }
}
