package app.model;

/**
 * Roster2 with a nullable selection flag, so null means unset.
 */
public class RosterEntry extends Roster2 {

	public Boolean selected;
}
