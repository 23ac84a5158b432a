/*
 * Shows a loading layout with the action bar hidden and, on every onResume, reads the device
 * contacts into a list of StringCallback objects, one for each contact that has a phone number.
 */
package com.brideto.brideto.Activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toolbar;

import com.brideto.brideto.R;

import app.model.StringCallback;
import app.prefs.AppPreferences;

import java.util.ArrayList;

public class LoadingActivity extends Activity {

    public static final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Walks all contacts and, for each one with HAS_PHONE_NUMBER above 0, queries its phone rows
     * by CONTACT_ID. The display name is passed to onSuccess and the number to onError. Returns
     * null when the contacts cursor is empty. The query needs the READ_CONTACTS permission.
     */
    public ArrayList<StringCallback> loadContacts()
    {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
        // Stays null unless the first moveToFirst succeeds, so callers must handle a null list.
        ArrayList<StringCallback> list = null;
        if(cursor.moveToFirst())
        {
            list = new ArrayList<>();
        do{
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // HAS_PHONE_NUMBER comes back as a numeric string, "0" or "1", and is parsed before
            // the comparison.
            if(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) >0 )
            {
                // Only the first phone entry of each contact is taken
                Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{contactId},null) ;
                if(phoneCursor.moveToNext()) {
                    StringCallback stringCallback = new StringCallback();
                    stringCallback.onSuccess(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    stringCallback.onError(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    list.add(stringCallback);
                }
                // Each contact's phone cursor is closed inside the loop, so open cursors do not
                // build up over a long contact list.
                phoneCursor.close();
            }


        }
        while (cursor.moveToNext());


        }
        cursor.close();
        return  list;

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading2);
       Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
       // The toolbar is installed and then hidden straight away, so the screen shows only the
       // loading layout.
       getActionBar().hide();
        Log.e(TAG,"Loading On create");
        AppPreferences appPreferences = AppPreferences.getInstance();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Contacts are read again on every resume, on the main thread, and the list is kept only
        // in this local variable.
        ArrayList<StringCallback> arrayList =  loadContacts();

    }
}
