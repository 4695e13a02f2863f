/*
 * Persists the login and display settings held in static MainCanvas fields as one record of a
 * record store named "JW". save serializes the fields in a fixed order and writes them as record
 * 1; load reads record 1 and assigns the fields back in the same order, so the two lists must
 * change together. Booleans are stored as ints, with 0 meaning true and 1 meaning false. The
 * record store is opened and closed on every call, so no handle is kept between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {
   static {
      new SaveStore();
   }

   /**
    * Returns false when the store or the record is missing, or when the record is too short to
    * read every field. In that last case the fields read before the failure have already been
    * overwritten.
    */
   public static boolean load() {
      InputStream is = null;
      DataInputStream dis = null;
      byte[] recordBytes;
      if ((recordBytes = readRecord("JW")) == null) {
         return false;
      }
      
      is = new ByteArrayInputStream(recordBytes);
      dis = new DataInputStream(is);

      try {
         // 0 maps to true, matching serialize, which writes 0 for true; for example soundOn stored
         // as 1 loads as false.
         MainCanvas.subscriberChanged = dis.readInt() == 0;
         MainCanvas.soundOn = dis.readInt() == 0;
         MainCanvas.trafficNoticeOn = dis.readInt() == 0;
         MainCanvas.rememberPassword = dis.readInt() == 0;
         MainCanvas.refreshIntervalSec = dis.readInt();
         MainCanvas.photoSizeIndex = dis.readInt();
         MainCanvas.standbyDisplayOption = dis.readInt();
         MainCanvas.userName = dis.readUTF();
         MainCanvas.trafficNoticeOffUser = dis.readUTF();
         MainCanvas.lastSubscriberNumber = dis.readUTF();
         MainCanvas.password = dis.readUTF();
         MainCanvas.uid = dis.readUTF();
         MainCanvas.verify = dis.readUTF();
         MainCanvas.wapVerify = dis.readUTF();
         MainCanvas.loginsSinceUpgradeCheck = dis.readInt();
         MainCanvas.lastUpgradeCheckTime = dis.readLong();
      } catch (Exception ioe) {
         System.out.println(new StringBuffer("load game data error:").append(ioe.toString()).toString());
         return false;
      }
      return true;
   }

   /**
    * Returns true whenever writeRecord returns, because record store errors are caught inside
    * writeRecord.
    */
   public static boolean save() {
      writeRecord("JW", serialize());
      return true;
   }

   /**
    * A null userName, password, uid, verify or wapVerify is written as an empty string, so it
    * loads back as "" and not null. Any write failure makes this return null.
    */
   private static byte[] serialize() {
      OutputStream os = null;
      DataOutputStream dos = null;
      byte[] bytes;
      try {
         
         os = new ByteArrayOutputStream();
         dos = new DataOutputStream(os);
         dos.writeInt(MainCanvas.subscriberChanged ? 0 : 1);
         dos.writeInt(MainCanvas.soundOn ? 0 : 1);
         dos.writeInt(MainCanvas.trafficNoticeOn ? 0 : 1);
         dos.writeInt(MainCanvas.rememberPassword ? 0 : 1);
         dos.writeInt(MainCanvas.refreshIntervalSec);
         dos.writeInt(MainCanvas.photoSizeIndex);
         dos.writeInt(MainCanvas.standbyDisplayOption);
         if (MainCanvas.userName == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(MainCanvas.userName);
         }
         dos.writeUTF(MainCanvas.trafficNoticeOffUser);
         dos.writeUTF(MainCanvas.lastSubscriberNumber);
         if (MainCanvas.password == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(MainCanvas.password);
         }
         if (MainCanvas.uid == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(MainCanvas.uid);
         }
         if (MainCanvas.verify == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(MainCanvas.verify);
         }
         if (MainCanvas.wapVerify == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(MainCanvas.wapVerify);
         }
         dos.writeInt(MainCanvas.loginsSinceUpgradeCheck);
         dos.writeLong(MainCanvas.lastUpgradeCheckTime);
         dos.flush();
         bytes = ((ByteArrayOutputStream)os).toByteArray();

         dos.close();
         dos = null;
         os.close();
         os = null;
      } catch (Exception e) {
         return null;
      } finally {
         try {
            if (dos != null) {
               dos.close();
            }
         } catch (Exception _ex) {
         }
         try {
            if (os != null) {
               os.close();
            }
         } catch (Exception _ex) {
         }
      }

      return bytes;
   }

   /**
    * Opens the store, creating it if it is absent, and overwrites record 1 with data.
    */
   private static void writeRecord(String name, byte[] data) {
	  RecordStore rms;
	  
	  rms = null;

      try {
      rms = RecordStore.openRecordStore(name, true);

      // If the record store is empty, create a dummy record,
      // since record IDs start at 1.
      if (rms.getNumRecords() < 1) {
    	  rms.addRecord(null, 0, 0);
      }

      // setRecord replaces record 1 in place, so repeated saves keep a single record instead of
      // adding new ones.
      rms.setRecord(1, data, 0, data.length);
      } catch (RecordStoreException _ex) {
    	  
      } finally {
    	  
      try {
    	  if (rms != null) {
    	     rms.closeRecordStore();
    	  }
      } catch (RecordStoreNotOpenException _ex) {
    	  
      } catch (RecordStoreException _ex) {
    	  
      }
      }
   }

   /**
    * Opening with createIfNecessary false throws when the store does not exist. That exception is
    * caught and turned into null, so load reports false on a first run.
    */
   private static byte[] readRecord(String name) {
	   RecordStore rms;
	   byte[] data;

      rms = null;

      try {
      if ((rms = RecordStore.openRecordStore(name, false)) == null) {
         return null;
      }

      if (rms.getNumRecords() < 1) {
         return null;
      }

      // Only record 1 is read, the one writeRecord sets.
      data = rms.getRecord(1);
      } catch (RecordStoreException _ex) {
         return null;
      } finally {
      // Closing in finally also runs on the early returns, so the store is not left open.
      try {
      if (rms != null) {
    	  rms.closeRecordStore();
      }
      } catch (RecordStoreNotOpenException _ex) {
      } catch (RecordStoreException _ex) {
      }
      }

      return data;
   }
}
