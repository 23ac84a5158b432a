package app.call.model;

/**
 * Kind of a call: voice only, or voice with video. The call log stores it as "audio" or "video".
 */
public enum CallType {
    /**
     * Renaming a constant breaks every reference to it and every valueOf of the old name.
     */
    AUDIO,
    VIEDO
}
