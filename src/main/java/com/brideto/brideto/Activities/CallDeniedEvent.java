package com.brideto.brideto.Activities;

/**
 * EventBus event posted when a call is rejected; the main menu hides its "return to call" bar.
 */
public class CallDeniedEvent {
}
