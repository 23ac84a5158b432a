/*
 * Declares an activity with no members, so it behaves like a plain platform Activity.
 */
package com.brideto.brideto.Activities;

import android.app.Activity;

public class MultiUserChatActivity extends Activity {
}
