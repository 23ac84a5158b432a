package com.brideto.brideto.Webrtc.Fragment;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;

import app.ui.calls.ContactsAdapter;

/**
 * The contact list, for a new call or chat. Despite its name it is an Activity, because the call
 * history and the Chats tab start it with an Intent; the "TEXT" extra is the screen title. The
 * roster comes through loader 12, app users first, then by name, into ContactsAdapter, whose rows
 * call, message, invite or show the block dialog.
 */
public class CallContactsFragment extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int LOADER_ID = 12;

    private RecyclerView contactsRecyclerView;
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_contacts);
        // Without the "TEXT" extra the bar shows no title.
        getSupportActionBar().setTitle(getIntent().getStringExtra("TEXT"));
        contactsRecyclerView = findViewById(R.id.contacts_rv_list);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsAdapter(this, this);
        // initLoader reuses the loader across a configuration change, so the last cursor is
        // delivered again and nothing is queried twice.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // "appuser DESC" lists app users first, then sorts each group by name ignoring case.
        return new CursorLoader(this, MyContentProviders.rosterUri, null, null, null,
                "appuser DESC, name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.setCursor(cursor);
        // The adapter counts -1 rows until it has a cursor, so the list gets it only now.
        if (contactsRecyclerView.getAdapter() == null) {
            contactsRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaching the adapter keeps the list from reading a cursor that is being closed. The
        // next onLoadFinished attaches the adapter again because getAdapter is null.
        contactsRecyclerView.setAdapter(null);
    }
}
