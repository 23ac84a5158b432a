/*
 * Handles intents on the IntentService worker thread: for the FOO action it reads the group JID
 * extra, and it ignores null intents and any other action.
 */
package com.brideto.brideto.Muc.Services;

import android.app.IntentService;
import android.content.Intent;

public class GroupInvitationHandlerService extends IntentService {

    public GroupInvitationHandlerService() {
        super("GroupInvitationHandlerService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brideto.brideto.MucManager.Services.action.FOO".equals(action)) {
                final String groupJID = intent.getStringExtra("com.brideto.brideto.MucManager.Services.extra.groupjid");


            }
        }
    }
}
