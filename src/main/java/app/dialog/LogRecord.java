package app.dialog;

import android.text.format.DateFormat;

import java.util.Date;

public final class LogRecord {

   public final long timestamp;

   public String message;

   public LogRecord(String message){
      this.timestamp = System.currentTimeMillis();
      this.message = message;
   }

   /**
    * Returns "0:0" for a zero time; otherwise the local date and time to the second, on a 24-hour
    * clock.
    */
   public static String formatTime(long time) {
      String ret = "0:0";
      if (time != 0) {
         ret = DateFormat.format("yyyy/MM/dd kk:mm:ss", new Date(time)).toString();
      }
      return ret;
   }

   /**
    * Any redaction is written back into message, so the text stays cut after the first call.
    */
   public final void appendTo(StringBuilder sb) {
      final long tm = timestamp;
      sb.append(formatTime(tm));
      // Adds the millisecond part in three digits, e.g. a timestamp ending in 5 ms adds ".005".
      sb.append('.').append(String.format("%03d", tm % 1000)).append(' ');
      if (message != null) {
         // cut the message at a token or password so that it does not get into the log
         String messageToLover = message.toLowerCase();
         int index;
         if ((index = messageToLover.indexOf("token")) >= 0) {
            message = message.substring(0, index) + " Token was removed";
            // Lowercased again because the message is now shorter, so the password index matches
            // the new text.
            messageToLover = message.toLowerCase();
         }
         if ((index = messageToLover.indexOf("password")) >= 0) {
            message = message.substring(0, index) + " Password was removed";
         }
      }
      sb.append(message);
   }

}
