/*
 * Stand-in for the phone's address book (JSR 75 PIM, javax.microedition.pim.PIM), which no
 * MicroEmulator artifact serves. The device has one contact list (type 1), read from the plain
 * text file named by the system property "contacts.file" (default: contacts.txt in the working
 * directory), one contact a line: name,number. Only the members the game calls.
 */
package javax.microedition.pim;

public class PIM {

    private static final PIM instance = new PIM();

    protected PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    private static String file() {
        return System.getProperty("contacts.file", "contacts.txt");
    }

    /** Only contact lists (type 1) exist here: one, named by its file. */
    public String[] listPIMLists(int pimListType) {
        return pimListType == 1 ? new String[] { file() } : new String[0];
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        if (pimListType != 1 || !file().equals(name)) {
            throw new PIMException("no such list: " + name);
        }
        return new FileContactList(name);
    }
}
