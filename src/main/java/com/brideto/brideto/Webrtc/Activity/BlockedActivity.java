package com.brideto.brideto.Webrtc.Activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import app.chat.CursorRecyclerAdapter;
import app.chat2.BlockListManager;
import app.chat2.XmppConnectionManager;

/**
 * Settings screen for the blocked contacts, started from the settings list. It writes the
 * server's block list into the roster, lists the rows marked blocked (loader 14) and unblocks a
 * contact on the server. Without a connection it says so.
 */
public class BlockedActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = BlockedActivity.class.getSimpleName();
    public static final int LOADER_ID = 14;

    private BlockedAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
        getSupportActionBar().setTitle(R.string.blocked_contacts);
        emptyView = findViewById(R.id.blocked_txt_empty);
        RecyclerView blockedRecyclerView = findViewById(R.id.blocked_rv_list);
        blockedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlockedAdapter();
        blockedRecyclerView.setAdapter(adapter);
        runOnServer(null);
    }

    /**
     * On a worker thread: refreshes the roster's marks from the server's list (jid null) or
     * unblocks the jid. The loader starts after the refresh; unblocking reloads it through the
     * roster's change.
     */
    private void runOnServer(final String unblockJid) {
        // Without a connection the list still loads from the roster's current marks, which may be
        // out of date.
        if (XmppConnectionManager.isInstanceNull() || !XmppConnectionManager.getInstance().checkConnection()) {
            showBlockError();
            startList();
            return;
        }
        // The Smack calls block on the network, so they must stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null jid means refresh the whole list; otherwise only that contact is
                    // unblocked.
                    if (unblockJid == null) {
                        BlockListManager.getInstance().refresh();
                    } else {
                        BlockListManager.getInstance().unblock(unblockJid);
                    }
                } catch (XMPPException.XMPPErrorException | SmackException.NotConnectedException
                        | InterruptedException | SmackException.NoResponseException e) {
                    Log.e(TAG, "Block list request failed", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBlockError();
                        }
                    });
                }
                // Runs after both success and failure, so the list always appears. initLoader
                // reuses an existing loader instead of restarting it, so after an unblock the new
                // list arrives only through the roster's change notification.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startList();
                    }
                });
            }
        }).start();
    }

    private void startList() {
        // The worker can finish after the screen has closed; no loader is started then.
        if (!isDestroyed()) {
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }
    }

    /** The toast of ContactsAdapter.showBlockError. */
    public void showBlockError() {
        // The same text is shown for failed refreshes and failed unblocks.
        Toast toastBlock = Toast.makeText(this, "Couldn't Block, make Sure you have internet Connection", Toast.LENGTH_LONG);
        toastBlock.setGravity(Gravity.CENTER, 0, 0);
        toastBlock.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Only rows marked blocked, sorted by name ignoring case.
        return new CursorLoader(this, MyContentProviders.rosterUri, null, "blocked=?", new String[]{"1"},
                "name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // An empty cursor shows the empty text instead of the list.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    /** One row per blocked contact: name, number and Unblock. */
    private class BlockedAdapter extends CursorRecyclerAdapter<BlockedViewHolder> {

        BlockedAdapter() {
            // Starts with no cursor, so there are no rows until the first load.
            super(BlockedActivity.this, null);
        }

        @Override
        public BlockedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlockedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocked_contact, parent, false));
        }

        @Override
        public void bindViewHolder(BlockedViewHolder holder, Cursor cursor, int position) {
            holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
            holder.numberView.setText(cursor.getString(cursor.getColumnIndex("number")));
            // Read on every bind because holders are reused. The listener is replaced each time,
            // so a recycled row unblocks the contact it shows now.
            final String jabberId = cursor.getString(cursor.getColumnIndex("jabber_id"));
            holder.unblockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnServer(jabberId);
                }
            });
        }
    }

    private static class BlockedViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView, numberView;
        final Button unblockButton;

        BlockedViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.blocked_txtname);
            numberView = v.findViewById(R.id.blocked_txtnumber);
            unblockButton = v.findViewById(R.id.blocked_btnunblock);
        }
    }
}
