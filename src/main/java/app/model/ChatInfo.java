/*
 * Holds one chat message's sender, text, timestamp, key and attached file path, plus read, starred
 * and video flags.
 */
package app.model;

import java.io.Serializable;

/**
 * Serializable message summary. The flags start false.
 */
public class ChatInfo implements Serializable {
	
	public boolean isRead = false;
	
	public boolean isStarred = false;
	
	public String sender;
	
	public String message;
	
	public String timestamp;
	
	public String messageKey;
	
	public String filePath;
	
	public boolean isVideo;

}
