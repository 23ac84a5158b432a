package app.auth.phone;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;
import com.brideto.brideto.Webrtc.Activity.SetActivity;
import com.brideto.brideto.Webrtc.Fragment.CallContactsFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * The conversations tab of the main menu: one row per contact with a chat, newest first, through
 * loader 13 on joinAllUri. The search of the activity's search view filters by name. Without
 * chats it shows the empty layout; it and the FAB open the contact list.
 */
public class ChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * The loader lives in the activity's LoaderManager, so no other loader of that activity may
     * use this id.
     */
    public static final int LOADER_ID = 13;

    private RecyclerView chatRecyclerView;
    private LinearLayout noChatLayout;
    private ChatListAdapter adapter;
    private MaterialSearchView searchView;
    /** The name filter of the search view; null shows every chat. */
    private String searchQuery;

    /**
     * Marker for the host activity; it has no methods.
     */
    public interface OnChatFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        setHasOptionsMenu(true);
        // The search view is in the activity's layout, not this fragment's. The activity must have
        // set its content view before this runs.
        searchView = getActivity().findViewById(R.id.search_view);
        noChatLayout = view.findViewById(R.id.noChatLayout);
        view.findViewById(R.id.firstMessageSend).setOnClickListener(this);
        view.findViewById(R.id.shareBridetoWithFriends).setOnClickListener(this);
        view.findViewById(R.id.newChatFab).setOnClickListener(this);
        chatRecyclerView = view.findViewById(R.id.chat_rv_list);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChatListAdapter(getActivity());
        chatRecyclerView.setAdapter(adapter);
        // If a loader with this id already exists, initLoader keeps it and its data and only
        // switches its callbacks to this fragment.
        getActivity().getLoaderManager().initLoader(LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader belongs to the activity; a later tab must not get this fragment's callbacks.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Contacts without a last message are not chats, so they are left out.
        String selection = "last_message_id IS NOT NULL";
        String[] selectionArgs = null;
        if (searchQuery != null) {
            // The query text is bound as an argument, so quotes in it cannot change the SQL. A '%'
            // or '_' the user types still acts as a LIKE wildcard.
            selection = selection + " AND name LIKE ?";
            selectionArgs = new String[]{"%" + searchQuery + "%"};
        }
        // Ordered by last_message_id, highest first.
        return new CursorLoader(getActivity(), MyContentProviders.joinAllUri, null, selection, selectionArgs,
                "last_message_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // A search with no matches keeps the empty list on screen. The start-a-chat layout is only
        // for having no chats at all.
        boolean empty = adapter.getItemCount() == 0 && searchQuery == null;
        noChatLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        chatRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the old cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    /** A blank query shows every chat again. */
    public void filterChats(String query) {
        // The filter is trimmed, so "  ann " searches for "ann".
        searchQuery = (query == null || query.trim().isEmpty()) ? null : query.trim();
        // restartLoader calls onCreateLoader again, which reads searchQuery, so the field must be
        // set before this call.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the activity or another fragment added, so only this
        // menu shows.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_chatscreen, menu);
        searchView.setMenuItem(menu.findItem(R.id.menu_chat_search));
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                MainMenuActivity.hideToolbar();
            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search brings back the full list.
                filterChats(null);
                MainMenuActivity.showToolbar();
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke restarts the loader with the new text.
                filterChats(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterChats(query);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_chat_setting) {
            startActivity(new Intent(HeyPickupApplication.getInstance(), SetActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the contact list, where the message button of an app user starts a chat. */
    public void openContacts() {
        Intent contactsIntent = new Intent(getActivity(), CallContactsFragment.class);
        contactsIntent.putExtra("TEXT", getString(R.string.select_contact));
        startActivity(contactsIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.firstMessageSend:
            case R.id.newChatFab:
                openContacts();
                break;
            case R.id.shareBridetoWithFriends:
                // Any failure to start the chooser is ignored, and the user sees nothing.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    String shareMessage = "\nLet me recommend you this application\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.brideto.brideto" + "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share Via"));
                } catch (Exception e) {
                }
                break;
        }
    }
}
