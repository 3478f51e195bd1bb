/*
 * Persists small integer entries in a device record store, each entry a 12-byte record of three
 * ints: group, value and kind. save opens the store, scans every record, overwrites the value of
 * the first one whose group and kind match or else appends a new record, then closes the store.
 * findRecord scans the same way but matches only records in group 0. storeValue and getValue wrap
 * these with group 0 and the fixed defaultKind, so a value written by storeValue is what getValue
 * later returns as a decimal string.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameRecord {

   /**
    * These three fields are the whole stored form; toBytes and the byte[] constructor must write
    * and read them in the same order.
    */
   private int group = 0;
   private int value = 0;
   private int kind = 1;
   public static int version = 1;
   /**
    * Kind used by storeValue and getValue, always with group 0.
    */
   private static int defaultKind = 3;
   /**
    * Name of the record store; openRecordStore is always called with true, so the store is created
    * on first use.
    */
   private static String storeName = "bw_gc";


   private GameRecord(int group, int value, int kind) {
      this.group = group;
      this.value = value;
      this.kind = kind;
   }

   public GameRecord() {
   }

   /**
    * Reads a record in the layout toBytes writes; an array shorter than 12 bytes makes readInt
    * throw, which the callers' catch blocks turn into a null or false result.
    */
   private GameRecord(byte[] data) throws IOException {
      ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
      DataInputStream input = new DataInputStream(byteInput);
      this.group = input.readInt();
      this.value = input.readInt();
      this.kind = input.readInt();
      input.close();
      byteInput.close();
   }

   private byte[] toBytes() throws IOException {
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteOutput);
      output.writeInt(this.group);
      output.writeInt(this.value);
      output.writeInt(this.kind);
      output.close();
      byteOutput.close();
      return byteOutput.toByteArray();
   }

   /**
    * Returns the first record in enumeration order with group 0 and the given kind, or null when
    * none matches or any store error occurs; the store is closed on each path.
    */
   private static GameRecord findRecord(int kind) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName, true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         if(store.getNumRecords() > 0) {
            while(records.hasNextElement()) {
               int recordId = records.nextRecordId();
               GameRecord record = new GameRecord(store.getRecord(recordId));
               if(record.group == 0 && record.kind == kind) {
                  store.closeRecordStore();
                  return record;
               }
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
         close(store);
      }

      return null;
   }

   public static boolean storeValue(int value) {
      return save(0, value, defaultKind);
   }

   public static String getValue() {
      GameRecord record = findRecord(defaultKind);
      // Gives an empty string when no record is found or reading fails, otherwise the int in
      // decimal, so a stored 42 returns "42".
      return record != null?record.value + "":"";
   }

   /**
    * Returns true once the record is written and the store closed; any exception closes the store
    * and returns false.
    */
   public static boolean save(int group, int value, int kind) {
      RecordStore store = null;
      try {
         GameRecord record = new GameRecord(group, value, kind);
         byte[] data = record.toBytes();
         store = RecordStore.openRecordStore(storeName, true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         if(store.getNumRecords() > 0) {
            boolean notFound = true;

            // update an existing record of the same group and kind, else append a new one
            while(records.hasNextElement()) {
               int recordId = records.nextRecordId();
               record = new GameRecord(store.getRecord(recordId));
               // Only the first match is updated; if duplicates exist, the later ones keep their
               // old value.
               if(record.group == group && record.kind == kind) {
                  record.value = value;
                  store.setRecord(recordId, record.toBytes(), 0, record.toBytes().length);
                  notFound = false;
                  break;
               }
            }

            if(notFound) {
               store.addRecord(data, 0, data.length);
            }
         } else {
            // An empty store skips the scan and appends directly.
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         return true;
      } catch (Exception e) {
         close(store);
         return false;
      }
   }

   /**
    * Closes a store left open by an error, if one was opened.
    */
   private static void close(RecordStore store) {
      try {
         if(store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }
   }
}
