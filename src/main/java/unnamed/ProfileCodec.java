/*
 * Converts settings and small records to and from byte arrays with DataOutputStream and
 * DataInputStream, so each reader must take fields in exactly the order its writer puts them.
 * encodeProfile and parseProfile share one layout: username, password, a remember flag, the
 * refresh seconds, two display flags and a closing "JW_MAGIC" string that parseProfile requires.
 * encodeIntArray and encodeEntry write length-prefixed data using -1 for a missing array, the same
 * marker decodeRecord reads back. Every method reports failure by returning null instead of
 * throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProfileCodec {

   /**
    * Reads the fields in the order encodeProfile writes them; a buffer that is too short or
    * malformed makes a read throw, and the method returns null.
    */
   public static ConfigData parseProfile(byte[] data) {
      InputStream is = null;
      DataInputStream dis = null;
      ConfigData config;
      try {
         config = new ConfigData();
         is = new ByteArrayInputStream(data);
         dis = new DataInputStream(is);
         config.username = dis.readUTF();
         config.password = dis.readUTF();
         config.rememberPassword = dis.readBoolean();
         config.refreshSeconds = dis.readInt();
         config.trafficNoticeOn = dis.readBoolean();
         config.standbyDisplayOn = dis.readBoolean();
         config.magic = dis.readUTF();
         // The streams are closed here and their references cleared, so the finally block does not
         // close them a second time.
         dis.close();
         dis = null;
         is.close();
         is = null;
      } catch (Exception e) {
         return null;
      } finally {
         try {
            if (dis != null) {
               dis.close();
            }
         } catch (Exception _ex) {
         }
         try {
            if (is != null) {
               is.close();
            }
         } catch (Exception _ex) {
         }
      }
      // Only data ending with the marker written by encodeProfile is accepted
      if (config.magic == null || config.magic.compareTo("JW_MAGIC") != 0) {
         return null;
      } else {
         return config;
      }
   }

   /**
    * A null username or password is written as an empty string, so parseProfile gives back "" for
    * it, not null. writeUTF stores a two-byte length before the modified UTF-8 bytes, so a string
    * over 65535 encoded bytes throws and the method returns null.
    */
   public static byte[] encodeProfile(
      String username,
      String password,
      boolean rememberPassword,
      int refreshSeconds,
      boolean trafficNoticeOn,
      boolean standbyDisplayOn
   ) {
      OutputStream os = null;
      DataOutputStream dos = null;
      try {
         os = new ByteArrayOutputStream();
         dos = new DataOutputStream(os);
         if (username == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(username);
         }

         if (password == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(password);
         }

         dos.writeBoolean(rememberPassword);
         dos.writeInt(refreshSeconds);
         dos.writeBoolean(trafficNoticeOn);
         dos.writeBoolean(standbyDisplayOn);
         // Written last, so parseProfile only reaches it after reading every earlier field at the
         // right offsets.
         dos.writeUTF("JW_MAGIC");
         dos.flush();
         // The bytes are taken after the flush above, so everything written is in the buffer.
         byte[] bytes = ((ByteArrayOutputStream)os).toByteArray();
         dos.close();
         dos = null;
         os.close();
         os = null;
         return bytes;
      } catch (Exception _ex) {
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
   }

   /**
    * The layout is a four-byte count, then four bytes per value; for example {7, 9} gives 12 bytes
    * holding 2, 7 and 9. A null array and an empty array both produce only the count -1, so a
    * reader cannot tell them apart.
    */
   public static byte[] encodeIntArray(int[] data) {
      byte[] result = null;
      OutputStream os = null;
      DataOutputStream dos = null;

      try {
         os = new ByteArrayOutputStream();
         dos = new DataOutputStream(os);

         if (data == null || data.length < 1) {
            dos.writeInt(-1);
         } else {
            dos.writeInt(data.length);

            for (int i = 0; i < data.length; i++) {
               dos.writeInt(data[i]);
            }
         }

         dos.flush();
         result = ((ByteArrayOutputStream)os).toByteArray();
      } catch (Exception e) {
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

      return result;
   }

   /**
    * Writes userName, status and statusTime as UTF strings, each null becoming an empty string.
    * The payload follows as a four-byte length plus its bytes, or as -1 with no bytes when it is
    * null.
    */
   public static byte[] encodeEntry(String userName, String status, String statusTime, byte[] payload) {
	   byte[] result;
	   OutputStream os;
	   DataOutputStream dos;
	   
	   result = null;
	   os = null;
	   dos = null;

      try {
         os = new ByteArrayOutputStream();
         dos = new DataOutputStream(os);

         if (userName == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(userName);
         }

         if (status == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(status);
         }

         if (statusTime == null) {
            dos.writeUTF("");
         } else {
            dos.writeUTF(statusTime);
         }

         if (payload == null) {
            dos.writeInt(-1);
         } else {
            dos.writeInt(payload.length);
            dos.write(payload);
         }

         dos.flush();
         result = ((ByteArrayOutputStream)os).toByteArray();
      }

      catch (Exception _ex) {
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

      return result;
   }

   /**
    * Expects one UTF string followed by a four-byte length and that many bytes, where -1 means
    * there are no bytes.
    */
   public static NamedRecord decodeRecord(byte[] data) {
      
      if (data == null) {
         return null;
      } 
      
      NamedRecord rec;
      InputStream is = null;
      DataInputStream dis = null;

      try {
         rec = new NamedRecord();
         is = new ByteArrayInputStream(data);
         dis = new DataInputStream(is);
         rec.name = dis.readUTF();

         int count;
         // A count of -1 maps back to a null array; any other negative count makes the array
         // allocation throw, and the method returns null.
         if ((count = dis.readInt()) == -1) {
            rec.data = null;
         } else {
            rec.data = new byte[count];
            dis.read(rec.data);
         }
      } catch (Exception e) {
         rec = null;
      } finally {
         try {
            if (is != null) {
               is.close();
            }
         } catch (Exception _ex) {
         }
         try {
            if (dis != null) {
               dis.close();
            }
         } catch (Exception _ex) {
         }

      }
      return rec;
   }
}
