/*
 * Groups a contact's statuses under a title and a subtitle, pairing the status list with the
 * RosterContact it belongs to.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StatusGroup implements Serializable {

    private String title,subtitle;

    /**
     * The roster is null by default, so getRoster returns null until this is called.
     */
    public void setRoster(RosterContact roster) {

        this.roster = roster;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<StatusEntry> getStatuses() {
        return statuses;
    }

    public RosterContact getRoster() {
        return roster;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getStatuses.
     */
    public void setStatuses(ArrayList<StatusEntry> statuses) {

        this.statuses = statuses;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    private ArrayList<StatusEntry> statuses;

    private RosterContact roster;


}
