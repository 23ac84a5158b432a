/*
 * Serializable list row whose name, label, url, type and position are public fields; each setter
 * stores its argument in the field of the same name.
 */
package app.model;

import java.io.Serializable;

public class ListItem implements Serializable {

	public String name;
	
	public String label;
	
	public void setPosition(int position) {
		this.position = position;
	}

	public String url;

	public String type;

	public int position;

	public void setName(String name) {
		this.name = name;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void clear(String requestLabel) {

	}
}
