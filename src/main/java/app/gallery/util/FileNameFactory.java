/*
 * Builds names for saved media and document files from a type prefix, the current day's stamp and
 * a per-type counter read from the AppPreferences singleton. Audio, image, sent-image and
 * voice-note names join the parts with hyphens; document, video and SVI names use underscores. For
 * example, an image name is "IMG-" + stamp + "-" + counter. Two calls on the same day with the
 * same counter value return the same name.
 */
package app.gallery.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.prefs.AppPreferences;

public class FileNameFactory {
  public static String createAudioFileName() {
    AppPreferences prefs = AppPreferences.getInstance();    
    // Shares the AUD- prefix with createRecordingFileName; the two differ only in which counter
    // supplies the suffix.
    return "AUD-" + getDateStamp() + "-" + prefs.getAudioCount();
  }
  
  public static String createRecordingFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    return "AUD-" + getDateStamp() + "-" + prefs.getRecordingCount();
	  }
  
  /**
   * The ddMMMyyyy pattern gives a two-digit day, a three-letter month and a four-digit year with
   * no separators, so the stamp changes only once per day. Locale.ENGLISH keeps the month
   * abbreviation in English whatever the device language. Each call also prints the current time
   * to standard output.
   */
  public static String getDateStamp() {
	// Get Calendar instance
	Calendar now = Calendar.getInstance();
			
	// Get current time of Calendar instance
	System.out.println("Current time => " + now.getTime());

	// Format the Date and Time for display
	SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
	
	String dateStamp = format.format(now.getTime());  
	return dateStamp;
  }

  public static String createDocFileName() {
    AppPreferences prefs = AppPreferences.getInstance(); 
    // createDocFileName and createSentDocFileName share the doc_ prefix and differ only in their
    // counter.
    return "doc_" + getDateStamp() + "_" + prefs.getDocCount();

  }
  
  public static String createSentDocFileName() {
	    AppPreferences prefs = AppPreferences.getInstance(); 
	    return "doc_" + getDateStamp() + "_" + prefs.getDocCountAlt();
	  }

  public static String createImageFileName() {
    AppPreferences prefs = AppPreferences.getInstance();    
    return "IMG-" + getDateStamp() + "-" + prefs.getImageCount();
  }
  
  public static String createSentChatImageFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    // Same prefix and counter as createImageFileName, so both return the same name for the
	    // same day and counter value.
	    return "IMG-" + getDateStamp() + "-" + prefs.getImageCount();
  }
  
  public static String createSentImageFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    return "IMS-" + getDateStamp() + "-" + prefs.getSentImageCount();
	  }
  
  public static String createLinkPreviewImageFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    // The IMG- prefix is also used with separate counters here and in
	    // createEditedImageFileName (getImageCountAlt, getImageCountAlt2).
	    return "IMG-" + getDateStamp() + "-" + prefs.getImageCountAlt();
	  }
  
  public static String createVideoFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    return "VID_" + getDateStamp() + "_" + prefs.getVideoCount();
  }
  
  public static String createEditedImageFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    return "IMG-" + getDateStamp() + "-" + prefs.getImageCountAlt2();
	  }
  
  public static String createReceivedVideoFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    return "VID_" + getDateStamp() + "_" + prefs.getVideoCountAlt();
  }
  
  public static String createSentVideoFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    return "VID_" + getDateStamp() + "_" + prefs.getVideoCountAlt2();
  }
  
  
  
  public static String createSviFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    return "SVI_" + getDateStamp() + "_" + prefs.getSviCount();
  }
  
  public static String createVoiceNoteFileName() {
	    AppPreferences prefs = AppPreferences.getInstance();    
	    // Voice notes use the AVN- prefix with the counter from getAvatarCount.
	    return "AVN-" + getDateStamp() + "-" + prefs.getAvatarCount();
  }
}
