/*
 * Keeps one byte array in a named MIDP record store, reading and writing record 1, or adding a
 * record when the store is empty. Each method opens the store itself and closes what it opened, so
 * nothing stays open between calls, and the recordStore field only carries the handle within a
 * call.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsStore {
    private RecordStore recordStore;
    private String storeName;

    public RmsStore(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Opens or creates the store, writing into record 1 if it exists and adding it otherwise.
     * Returns false when the store cannot be opened or written.
     */
    public final boolean save(int recordId, byte[] data) {
        boolean saved = true;
        try {
            // Passing true creates the store when it does not exist yet.
            recordStore = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            recordStore = null;
        }
        if (recordStore == null) {
            return false;
        }
        try {
            // An empty store gets a new record; otherwise the loop acts only when i is 1 and
            // overwrites that record with all of data.
            if (1 > recordStore.getNumRecords()) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                    if (i == 1) {
                        recordStore.setRecord(i, data, 0, data.length);
                    }
                }
            }
            System.out.println("rms number = " + recordStore.getSize());
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            // A failed write still reaches the close below, and the method then returns false.
            saved = false;
        }
        try {

            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return saved;
    }

    public final byte[] load(int recordId) {
        try {
            // Passing false means a store that was never saved returns null instead of being
            // created.
            recordStore = RecordStore.openRecordStore(storeName, false);
        } catch (RecordStoreException ex) {
            recordStore = null;
        }
        if (recordStore == null) {
            return null;
        }
        byte data[] = null;
        boolean isExist = false;
        try {
            // If getRecord throws, isExist stays false and the method returns null.
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                if (i == 1) {
                    data = recordStore.getRecord(i);
                    isExist = true;
                }
            }
            System.out.println("rms number = " + recordStore.getSize());
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (isExist) {
            return data;
        } else {
            return null;
        }
    }

    // Returns true when the store cannot be opened, false when it exists.
    public final boolean isMissing() {
        try {
            // Opening without create throws when the store is absent, which returns true; a
            // failure while closing is only printed and the method still returns false.
            recordStore = RecordStore.openRecordStore(storeName, false);
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return true;
        }
        recordStore = null;
        return false;
    }
}
