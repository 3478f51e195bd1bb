/*
 * Reads the packaged gc.ini resource into static fields that the rest of the client shares, and
 * lists phone-book contacts. loadConfig reads the whole resource and splits it into "||"-separated
 * records of key=value pairs. It fills the client, channel and group fields, the rid map and the
 * server URL from those records, then takes userId from GameRecord and the IMEI from the first
 * device property that is set. GcData.parse later overwrites userId, the two counters and
 * forceUpdate from server replies, and UiRenderer shows the counters in its message tabs.
 * loadContacts reads every contact list through JSR 75 PIM into (name, number) pairs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * Loads client configuration from the packaged .ini file and exposes it
 * as static fields. Also provides phone-book contact loading.
 */
public final class GameConfigLoader {

    /**
     * Holds each record whose key starts with "rid", with key and value stored exactly as read,
     * untrimmed; it is emptied rather than replaced on each load so that keys from an earlier call
     * do not remain.
     */
    private static Hashtable ridMap = null;

    public static boolean enabled = true;
    public static int connectionMode = 1;
    /**
     * Replaced by GameRecord's stored value in loadConfig, and by GcData.parse when a reply
     * carries a larger version number.
     */
    public static String userId = "";
    public static String imei = "0";
    public static String groupId = "";
    public static String groupName = "";
    public static String clientId = "0";
    public static String channelId = "";
    /**
     * Set by GcData.parse as a parsed integer ("0" for non-numeric input), and shown in a tab
     * label by drawMessageHeader.
     */
    public static String newMessageCount = "0";
    public static String friendRequestCount = "0";
    public static boolean forceUpdate = false;
    /**
     * Stays "" if gc.ini cannot be read, because it is only assigned after the whole file has been
     * parsed.
     */
    public static String serverUrl = "";

    /**
     * Read the IMEI, server version, and parse gc.ini from the resource
     * JAR.
     */
    public static void loadConfig() {
        // "debug" value from gc.ini; "0" selects the first server
        String debugValue = "1";
        // The absolute path is resolved from the JAR root; a missing resource yields null, and the
        // read below then throws into the catch.
        InputStream is = "".getClass().getResourceAsStream("/gc.ini");
        byte[] readBuffer = new byte[128];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (ridMap != null) {
            ridMap.clear();
        } else {
            ridMap = new Hashtable();
        }

        try {
            int bytesRead;
            // read returns -1 at end of stream, so the loop stops there and collects the full file
            // whatever its size.
            while ((bytesRead = is.read(readBuffer)) > 0) {
                baos.write(readBuffer, 0, bytesRead);
            }
            baos.flush();
            byte[] config = baos.toByteArray();
            String configText = new String(config, "UTF-8");
            // Example: "cid=12||gid=3" becomes the records "cid=12" and "gid=3".
            String[] configLines = UiRenderer.splitString(configText, "||");

            for (int i = 0; i < configLines.length; i++) {
                String[] entry = UiRenderer.splitString(configLines[i], "=");
                // A record with no "=" or with more than one "=" does not split into exactly two
                // parts, so it is skipped.
                if (entry != null && entry.length == 2) {
                    // Keys are matched by suffix, so "app.cid" also sets clientId; "cpid" does not
                    // end in "cid", so the order of these tests keeps the two keys apart.
                    if (entry[0].trim().endsWith("cid")) {
                        clientId = entry[1].trim();
                    } else if (entry[0].trim().endsWith("cpid")) {
                        channelId = entry[1].trim();
                    } else if (entry[0].trim().endsWith("gid")) {
                        groupId = entry[1].trim();
                    } else if (entry[0].trim().endsWith("gname")) {
                        groupName = entry[1].trim();
                    } else if (entry[0].trim().startsWith("rid")) {
                        ridMap.put(entry[0], entry[1]);
                    } else if (entry[0].trim().startsWith("debug")) {
                        debugValue = entry[1].trim();
                    }
                }
            }

            // With no debug record the default "1" is kept and the second URL is used.
            if (debugValue.equals("0")) {
                serverUrl = "http://203.0.113.1/";
            } else {
                serverUrl = "http://203.0.113.2:8240/nfs/";
            }
        } catch (Exception e) {
            // A missing or unreadable gc.ini leaves the remaining defaults in place
        } finally {
            try {
                baos.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException io) {
            }
        }

        // Runs even when gc.ini failed, so userId always reflects the stored record after this
        // call.
        userId = GameRecord.getValue();

        // Obtain IMEI from various platform-specific system properties
        String result;
        // The first non-null property in this order wins; "0" is used when the device exposes none
        // of them.
        if ((result = System.getProperty("com.nokia.mid.imei")) != null) {
            imei = result;
        } else if ((result = System.getProperty("IMEI")) != null) {
            imei = result;
        } else if ((result = System.getProperty("phone.IMEI")) != null) {
            imei = result;
        } else if ((result = System.getProperty("com.siemens.IMEI")) != null) {
            imei = result;
        } else if ((result = System.getProperty("com.sonyericsson.imei")) != null) {
            imei = result;
        } else if ((result = System.getProperty("com.sonyericsson.IMEI")) != null) {
            imei = result;
        } else {
            imei = "0";
        }
    }

    /**
     * Enumerate all contacts from the phone's address book.
     *
     * @return a Vector of StringPair(name, number), or null if PIM is unsupported or fails
     */
    public static Vector loadContacts() {
        // The PIM optional package reports its version through this property; without it the PIM
        // class cannot be used.
        if (System.getProperty("microedition.pim.version") == null) {
            return null;
        }

        Vector result = null;
        try {
            result = new Vector();
            // 1 is PIM.CONTACT_LIST; the openPIMList call below also passes PIM.READ_ONLY (1), so
            // contacts are only read.
            String[] lists = PIM.getInstance().listPIMLists(1);

            for (int i = 0; i < lists.length; i++) {
                ContactList contactList = (ContactList) PIM.getInstance().openPIMList(1, 1, lists[i]);
                try {
                    Enumeration contacts = contactList.items();

                    while (contacts.hasMoreElements()) {
                        Contact contact = (Contact) contacts.nextElement();
                        try {
                            // 105 is Contact.FORMATTED_NAME and 115 is Contact.TEL; index 0 takes
                            // only the first value of each.
                            String name = contact.getString(105, 0);
                            String phone = contact.getString(115, 0);
                            result.addElement(new StringPair(name, phone));
                        } catch (IndexOutOfBoundsException e) {
                            // A contact without a name or a number is left out.
                        }
                    }
                } finally {
                    // Closed in finally so that each opened list is released even when enumerating
                    // it throws.
                    contactList.close();
                }
            }

            // An empty Vector means PIM worked but found no usable contact; null means unsupported
            // or a PIMException, which also discards contacts gathered from earlier lists.
            return result;
        } catch (PIMException pe) {
            return null;
        }
    }
}
