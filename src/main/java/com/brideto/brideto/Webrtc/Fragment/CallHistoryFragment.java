/*
 * Shows the user's call log as a list fed by loader 11, and lets the user search it, hide single
 * calls and clear it all. The loader queries the joined call-record provider with the selection
 * from getSelectionClause, and onLoadFinished keeps each cursor in callLogCursor and gives it to
 * the adapter unless a search is active. Typing in the shared search view runs filterCalls, which
 * copies name matches from callLogCursor into an in-memory cursor held in searchResults and shows
 * that instead. A long press opens a confirm dialog whose delete marks the shown row's call
 * hidden, which the default selection leaves out. The menu's clear-log item deletes every call row
 * on a background thread.
 */
package com.brideto.brideto.Webrtc.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.DisplayImagePreview.RecyclerTouchListener;
import com.brideto.brideto.R;
import app.ui.calls.CallHistoryAdapter;

/**
 * Serves as the callbacks for loader 11 and as the one click listener for the new-call button, the
 * first-call layout and the share layout.
 */
public class CallHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    //View Objects
    FloatingActionButton newCallFab;
    /**
     * Empty-state layout, which updateEmptyState shows in place of the list when the adapter has
     * no rows.
     */
    LinearLayout noChatLayout;
    RelativeLayout firstMessageSendLayout;
    RelativeLayout shareBridetoLayout;
    View overlayView;
    /**
     * Set true on every query text change and false when the search view closes. While it is true,
     * onLoadFinished stores new cursors but leaves the adapter on the search matches.
     */
    public boolean searchActive = false;
    /**
     * When non-null, getSelectionClause returns it verbatim as the loader's SQL selection instead
     * of the hidden-call filter.
     */
    String searchQuery = null;
    /**
     * Holds the latest cursor from loader 11. Search, the clear-log check and, while no search
     * matches are shown, delete by position read it, so they act on the last finished load.
     */
    Cursor callLogCursor;
    /**
     * The search matches the list shows in place of callLogCursor; null while it shows the load.
     */
    Cursor searchResults;

    //Recyclerview Objects
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView historyRecyclerView;
    private CallHistoryAdapter adapter;
    public static final String TAG = CallHistoryFragment.class.getSimpleName();
    /**
     * The search view lives in the activity's layout, so it is looked up through getActivity()
     * rather than in this fragment's view.
     */
    private MaterialSearchView searchView;


    public CallHistoryFragment() {
        // Required empty public constructor
    }

    //Methods For New Calls
    public void showDeleteDialog(int position, final View view) {

        // The row view is passed in so the pressed highlight set by the long-press handler can be
        // cleared whether the user confirms or dismisses.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.custom_conversation_delete_dialog);

        TextView deleteDialog = dialog.findViewById(R.id.txt_delete);
        deleteDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved only now, against whichever cursor is shown at the time
                // of the tap, not when the long press happened.
                deleteCallAtPosition(position);
                view.setPressed(false);
                dialog.dismiss();
            }
        });

        dialog.show();



        // Covers dismissal by back or an outside tap. After a confirm, the highlight is cleared a
        // second time here, which has no further effect.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setPressed(false);
            }
        });

    }

    /**
     * A non-blank query replaces the list with matches from searchCalls and returns. A null or
     * whitespace-only query clears searchQuery and falls through to onSearchCleared. The query is
     * passed on untrimmed: for "  ann" the trim check passes, but names are matched against "
     * ann" with its leading spaces.
     */
    public void filterCalls(String query) {

        //Set Active Search Query
        if (query == null) {
            searchQuery = null;
        }
        if (query != null) {
            if (!(query.trim().length() > 0)) {
                searchQuery = null;
            } else {
                // Before onCreateView has built the adapter, the query is dropped, yet the method
                // still returns without clearing anything.
                if (adapter != null) {
                    searchResults = searchCalls(query);
                    adapter.setCursor(searchResults);
                }
                return;
            }
        }
        onSearchCleared();
    }

    /**
     * Hides rather than deletes: the row stays in the provider with callstate "0". The position is
     * one of the list as shown, the search matches or the loaded calls. The update runs on a plain
     * thread because content resolver calls block. A position outside the cursor is silently
     * ignored.
     */
    public void deleteCallAtPosition(int position) {

        // Read on the UI thread before the thread starts, so the background work gets only the id
        // and never touches the shared cursor.
        int callid;
        Cursor shownCalls = searchResults != null ? searchResults : callLogCursor;
        if (shownCalls != null && shownCalls.moveToPosition(position)) {
            callid = shownCalls.getInt(shownCalls.getColumnIndex("callid"));
            //Mark hidden in background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    markCallHidden(callid);
                }
            }).start();

        }


    }

    /**
     * Uses the application's content resolver rather than getActivity(), so it can run on the
     * background thread even if the fragment has been detached by then. Setting callstate to "0"
     * is what makes the row fail the default selection in getSelectionClause.
     */
    public void markCallHidden(int callid) {

        ContentValues values = new ContentValues();
        values.put("callstate", "0");

        // The id goes in as a selection argument, so only rows whose callid equals it change. An
        // id with no row updates nothing.
        HeyPickupApplication.getInstance().
                getContentResolver().update(MyContentProviders.callRecordUri, values, "callid=?"
                , new String[]{String.valueOf(callid)});


    }

    /**
     * Chooses between the list and the empty-state layout from the adapter's item count, so it
     * needs the views and adapter from onCreateView. It is called only from onLoadFinished, so
     * showing search matches never changes which of the two is visible.
     */
    public void updateEmptyState() {

        //Set Message Box Visibility
        if (adapter.getItemCount() > 0) {
            historyRecyclerView.setVisibility(View.VISIBLE);
            noChatLayout.setVisibility(View.GONE);
        } else if (adapter.getItemCount() == 0) {
            noChatLayout.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * The delete blocks on the provider, so it runs on its own thread. Nothing waits for it or
     * reports its result.
     */
    public void clearCallLogInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteAllCalls();
            }
        }).start();
    }

    /**
     * Null selection and arguments delete every row at callRecordUri, hidden ones included. Unlike
     * markCallHidden, this removes rows rather than flagging them.
     */
    public void deleteAllCalls() {

        HeyPickupApplication.getInstance().
                getContentResolver().delete(MyContentProviders.callRecordUri, null, null);
    }

    /**
     * Starts the component CallContactsFragment with the "TEXT" extra. It is reached from the
     * new-call button, the first-call layout and the menu's new-call item.
     */
    public void openNewCall() {
        Intent newCallIntent = new Intent(getActivity(), CallContactsFragment.class);
        newCallIntent.putExtra("TEXT", "Make A Call");
        startActivity(newCallIntent);

    }

    /**
     * The cast throws ClassCastException when the host activity does not implement
     * CallHistoryListener, so attaching fails early.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CallHistoryListener mListener = (CallHistoryListener) activity;
    }

    /**
     * Both the first-call layout and the new-call button open a new call. The share layout sends a
     * plain-text recommendation with the store link through the system chooser. Any exception
     * while building or starting the share is caught and dropped, so the tap then does nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.firstMessageSend: {
                openNewCall();
                break;
            }
            case R.id.newCallFab: {
                openNewCall();
                break;
            }
            case R.id.shareBridetoWithFriends: {

                try
                {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My application name");
                    String shareMessage="\nLet me recommend you this application\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.brideto.brideto" + "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share Via"));
                } catch(Exception e) {
                }

                break;
            }

        }

    }

    /**
     * Has no methods; the onAttach overrides only check that the host implements it.
     */
    public interface CallHistoryListener {
    }

    /**
     * The arguments are read into locals only. Retaining the instance keeps fields such as
     * callLogCursor and searchActive across configuration changes, while onCreateView rebuilds the
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
        setRetainInstance(true);

    }

    /**
     * Queries the joined call-record URI for ten columns, filtered by getSelectionClause and
     * ordered with the highest callid first. searchCalls builds its cursor with the same ten
     * column names so the adapter can read either cursor; change both together.
     */
    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {

        Log.e(TAG, "on create Cursor");

        String[] projection = {"callid", "name", "number",
                "profile_pic", "callnumber", "incoming", "blocked"
                , "jabber_id", "time", "calltype"};

        return new CursorLoader(getActivity(), MyContentProviders.joinCallRecordUri,
                projection, getSelectionClause(),
                null, "callid DESC");
    }

    /**
     * menu.clear() drops items other fragments added before this menu is inflated. The search
     * view's shown and closed callbacks hide and restore the activity toolbar. Each query change
     * runs filterCalls before searchActive is set, and submitting is consumed without action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_callhistory, menu);
        MenuItem item = menu.findItem(R.id.menu_history_search);
        searchView.setMenuItem(item);

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                MainMenuActivity.hideToolbar();

            }

            @Override
            public void onSearchViewClosed() {
                // Closing does not swap the adapter back by itself. The full log returns on the
                // next finished load, since onLoadFinished only pushes cursors while this flag is
                // false.
                searchActive = false;
                MainMenuActivity.showToolbar();
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                filterCalls(query);
                // Also set when the text is cleared, so while the view stays open, new loads stay
                // off the list.
                searchActive = true;
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

        });

    }

    /**
     * Wires the views, starts loader 11 and adds the long-press handler, and makes the activity's
     * overlay view visible. The query listener set at the end is a placeholder, because
     * onCreateOptionsMenu later sets its own listener on the same search view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        // Without this, onCreateOptionsMenu is never called, and the search and clear-log items
        // never appear.
        setHasOptionsMenu(true);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        overlayView = getActivity().findViewById(R.id.myView);
        overlayView.setVisibility(View.VISIBLE);

        firstMessageSendLayout = view.findViewById(R.id.firstMessageSend);
        shareBridetoLayout = view.findViewById(R.id.shareBridetoWithFriends);
        newCallFab = view.findViewById(R.id.newCallFab);
        newCallFab.setOnClickListener(this);
        firstMessageSendLayout.setOnClickListener(this);
        shareBridetoLayout.setOnClickListener(this);
        searchView = getActivity().findViewById(R.id.search_view);
        layoutManager = new LinearLayoutManager(getActivity());
        historyRecyclerView = view.findViewById(R.id.call_rv_history);
        noChatLayout = view.findViewById(R.id.noChatLayout);
        historyRecyclerView.setLayoutManager(layoutManager);

        adapter = new CallHistoryAdapter(getActivity());
        historyRecyclerView.setAdapter(adapter);
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.setItemViewCacheSize(20);
        historyRecyclerView.setDrawingCacheEnabled(true);
        historyRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        historyRecyclerView.setNestedScrollingEnabled(false);
        // The activity's loader manager is used with id 11. initLoader reuses a loader that
        // already exists under that id and, if that loader already has data, delivers it to
        // onLoadFinished again.
        getActivity().getLoaderManager().initLoader(11, null, this);


        historyRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                historyRecyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Keeps the row highlighted while the delete dialog is open; showDeleteDialog
                // clears it.
                view.setPressed(true);
                showDeleteDialog(position, view);
            }
        }));

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e(TAG, "submit query");
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getLoaderManager().destroyLoader(11);
        Log.e(TAG, "Loader destroy");

    }

    /**
     * The loader's cursor is about to be closed, so the adapter is told to drop it before anything
     * reads it again.
     */
    @Override
    public void onLoaderReset(Loader loader) {

        int loaderId = loader.getId();
        switch (loaderId) {
            case 11: {
                adapter.setCursor(null);
                break;
            }

        }
    }

    /**
     * The search item is left to the search view. Clear log checks callLogCursor, which under the
     * default selection counts only calls that are not hidden. With three calls all hidden, the
     * count is 0, so the toast shows and the hidden rows stay. The super result is always
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        switch (id) {
            case R.id.menu_history_search: {
                break;
            }
            case R.id.newCall: {
                openNewCall();

                break;
            }
            case R.id.menu_clear_log: {
                if (callLogCursor != null && callLogCursor.getCount() > 0) {

                    showClearLogDialog(getActivity());

                } else {
                    Toast.makeText(getActivity(), "Call log is already cleared", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The default excludes rows hidden by markCallHidden. In SQLite, IS NOT also lets through rows
     * whose callstate is null, where != would drop them.
     */
    public String getSelectionClause() {
        return (searchQuery != null) ? searchQuery : "callstate IS NOT '0'";
    }


    /**
     * Throws at attach time unless the host implements CallHistoryListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallHistoryFragment.CallHistoryListener) {
            CallHistoryFragment.CallHistoryListener mListener = (CallHistoryFragment.CallHistoryListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Walks callLogCursor from its first row and copies each row whose name contains the query,
     * case-sensitively: "ann" matches "Joanne" but not "Anna". An empty or null callLogCursor
     * gives an empty result. The walk leaves callLogCursor after its last row, which
     * deleteCallAtPosition does not mind because it seeks by position.
     */
    public Cursor searchCalls(String searchQuery) {
        String projection[] = {"callid", "name", "number",
                "profile_pic", "callnumber", "incoming", "blocked"
                , "jabber_id", "time", "calltype"};
        MatrixCursor matrixCursor = new MatrixCursor(projection);

        //Run through cursor rows and find query results
        if (callLogCursor != null && (callLogCursor.getCount() > 0) && callLogCursor.moveToFirst()) {

            while (!callLogCursor.isAfterLast()) {
                String callName = callLogCursor.getString(callLogCursor.getColumnIndex("name"));

                if (callName.contains(searchQuery)) {

                    // The match is copied before moving on, because copyCallRow reads the current
                    // row of callLogCursor.
                    copyCallRow(callLogCursor, matrixCursor);
                    callLogCursor.moveToNext();
                    continue;
                }

                callLogCursor.moveToNext();
            }
        }

        return matrixCursor;

    }

    /**
     * OK clears the whole log in the background; Cancel only closes the dialog.
     */
    public void showClearLogDialog(final Context mCtx) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx, R.style.BlockedDialogTheme);
        builder.setMessage("Do you want to clear your entire call log?");
        builder.setPositiveButton(mCtx.getString(R.string.ok_string),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The dialog closes at once, without waiting for the delete to finish.
                        clearCallLogInBackground();
                        dialog.cancel();

                    }

                });
        builder.setNegativeButton(mCtx.getString(R.string.cancel_string),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("MainActivity", "Aborting mission...");
                        dialog.cancel();
                    }
                });

        // Display the alert dialog
        builder.show();

    }

    /**
     * Empty, so a blank query leaves the adapter on whichever cursor it already holds.
     */
    public void onSearchCleared() {
    }

    /**
     * Copies only seven of the ten columns; the missing columns (number, incoming, blocked) are
     * null in search results. profile_pic is read from callLogCursor, not from the cursor
     * passed in, so both must be the same cursor.
     */
    public void copyCallRow(Cursor cursor, MatrixCursor newCursor) {
        String chatJid = cursor.getString(cursor.getColumnIndex("jabber_id"));
        String callName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String callType = cursor.getString(cursor.getColumnIndex("calltype"));
        String callNumber = cursor.getString(cursor.getColumnIndex("callnumber"));
        String callTime = cursor.getString(cursor.getColumnIndex("time"));
        String profilePic = callLogCursor.getString(callLogCursor.getColumnIndex("profile_pic"));

        //  Add row Data
        newCursor.newRow()
                .add("callid", cursor.getInt(cursor.getColumnIndex("callid")))
                .add("jabber_id", chatJid)
                .add("name", callName)
                .add("calltype", callType)
                .add("callnumber", callNumber)
                .add("time", callTime)
                .add("profile_pic", profilePic);

    }

    /**
     * Every finished load is stored in callLogCursor, so the next search runs on current data. A
     * load is shown only outside a search. Before showing it, searchResults is cleared so that
     * deleteCallAtPosition reads positions from the cursor actually on screen. Exceptions from the
     * adapter or the empty-state update are caught and dropped.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case 11: {
                callLogCursor = cursor;
                if (!searchActive && callLogCursor != null) {
                    try {
                        searchResults = null;
                        adapter.setCursor(cursor);
                        updateEmptyState();

                    } catch (Exception e) {
                    }
                }
                break;

            }
        }
    }

}
