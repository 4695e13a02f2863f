/*
 * Runs a background thread that hands queued strings one at a time to
 * KxMIDlet.instance.sendRequest. The thread starts on construction. enqueue drops a string equal
 * to one still pending, and run polls the queue and sleeps a second whenever it is empty.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Vector;

public final class MessageQueueThread extends Thread {
   private Vector pending = new Vector();

   public MessageQueueThread() {
      this.start();
   }

   /**
    * Duplicates are checked only against strings still waiting, not against ones already sent.
    */
   public final synchronized void enqueue(String message) {
      int size;
      if((size = this.pending.size()) > 0) {
         for(int index = 0; index < size; ++index) {
            if(((String)this.pending.elementAt(index)).equals(message)) {
               return;
            }
         }
      }

      this.pending.addElement(message);
   }

   private synchronized String peek() {
      return this.pending.size() > 0?(String)this.pending.elementAt(0):null;
   }

   private synchronized void dequeue() {
      if(this.pending.size() > 0) {
         this.pending.removeElementAt(0);
      }

   }

   public final void run() {
      while(true) {
         String message;
         if((message = this.peek()) != null) {
            // Only this loop removes entries and enqueue only appends, so the head removed here is
            // the one just peeked.
            this.dequeue();
            KxMIDlet.instance.sendRequest(message);
         } else {
            try {
               Thread.sleep(1000L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }
}
