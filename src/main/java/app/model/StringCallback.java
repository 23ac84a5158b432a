/*
 * Concrete callback whose success and error methods do nothing until a subclass overrides them.
 */
package app.model;

public class StringCallback {
	
	public void onSuccess(String string) {
		
	}
	
	public void onError(String errorMessage) {
		
	}

}
