package app.model;

/**
 * RosterContact with a nullable selection flag, so null means unset.
 * <p>
 * It also keeps the raw roster text columns the forward list copies into the chat intent:
 * blocked, is_muted (the mute end) and muted_id (the mute choice).
 */
public class RosterEntry extends RosterContact {

	public Boolean selected;

	private String blocked;

	private String muteUntil;

	public String getJid() {
		return getJabberId();
	}

	public void setJid(String jid) {
		setJabberId(jid);
	}

	public String getName() {
		return getDisplayName();
	}

	public void setName(String name) {
		setDisplayName(name);
	}

	public String getBlocked() {
		return blocked;
	}

	public void setBlocked(String blocked) {
		this.blocked = blocked;
	}

	/**
	 * The is_muted column as stored, for the "mute_until" extra.
	 */
	public void setMuted(String isMuted) {
		this.muteUntil = isMuted;
	}

	public String getMuteUntil() {
		return muteUntil;
	}

	/**
	 * The muted_id column, for the "mute_index" extra.
	 */
	public String getMuteIndex() {
		return getMutedId();
	}
}
