/*
 * Plain record of a label, a key and a count, all public fields.
 */
package app.model;

import java.util.ArrayList;

public class ListEntry {

	public String label;
	
	public String key;
	
	public int count;

	public ListEntry() {
		new ArrayList<>();
	}
}
