/*
 * Stand-in for the phone's contact list (JSR 75 PIM ContactList and its Contacts): the contacts
 * are read from a plain text file, one a line, "name,number" (split at the last comma; a line
 * without a comma is a contact with a name and no number). Blank lines are skipped.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

final class FileContactList implements ContactList {

    private final Vector contacts = new Vector();

    FileContactList(String path) throws PIMException {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0) {
                        continue;
                    }
                    int comma = line.lastIndexOf(',');
                    contacts.addElement(comma < 0
                            ? new FileContact(line, new String[0])
                            : new FileContact(line.substring(0, comma).trim(), new String[] { line.substring(comma + 1).trim() }));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read contacts file " + path + ": " + e);
        }
    }

    public Enumeration items() {
        return contacts.elements();
    }

    public void close() {
    }

    private static final class FileContact implements Contact {
        private final String[] names;
        private final String[] tels;

        FileContact(String name, String[] tels) {
            this.names = new String[] { name };
            this.tels = tels;
        }

        /** Field 105 is the formatted name, 115 the telephone number, as in JSR 75. */
        public String getString(int field, int index) {
            String[] values = field == 105 ? names : field == 115 ? tels : null;
            if (values == null) {
                throw new IllegalArgumentException("unsupported field " + field);
            }
            return values[index];
        }
    }
}
