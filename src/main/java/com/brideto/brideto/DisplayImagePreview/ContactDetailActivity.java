/*
 * Shows one contact received as a JSON string and, depending on the launching intent's action,
 * either lets the user choose which phone numbers and emails to send back or offers to save the
 * contact to the address book. parseContactJson splits the JSON into a header item holding the
 * names and a list with phones first and emails after; the adapter, touch listener,
 * buildContactJson and launchInsertContact all work on that same list. In send mode taps flip each
 * entry's enabled flag, and the floating button returns JSON built from the enabled entries. In
 * view mode the add button's dialog routes both of its choices through launchInsertContact.
 */
package com.brideto.brideto.DisplayImagePreview;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.MediaItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brideto.brideto.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ContactAdapter adapter;
    /**
     * Entries shared by the adapter, the tap handler and both builders. Each MediaItem reuses its
     * fields: statusText holds the number or address, url holds the type label, and size holds the
     * kind marker "email" or "number".
     */
    ArrayList<MediaItem> contacts;
    TextView contactNameView;
    Button addButton;

    private LinearLayoutManager layoutManager;
    /**
     * Header item from the last parse: thumbnail holds conname, while name, path and type hold the
     * first, middle and last names.
     */
    MediaItem contact;

    /**
     * action comes from the launching intent and selects send or view mode; contactName is
     * overwritten by conname during parsing.
     */
    String action, contactName = "";
    String contactJson = "";
    Context context = this;

    /**
     * Fills the given insert intent with the contact name and one data row per list entry, enabled
     * or not. Entries marked "email" become email rows and every other entry becomes a phone row,
     * with the type label string placed in the TYPE column.
     */
    public void launchInsertContact(Intent existingContactIntent) {
        existingContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);

        ArrayList<ContentValues> data = new ArrayList<ContentValues>();

        for (MediaItem item : contacts) {
            if (item.getSize().equals("email")) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Email.DATA, item.getStatusText());
                row.put(ContactsContract.CommonDataKinds.Email.TYPE, item.getUrl());
                data.add(row);
            } else {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getStatusText());
                row.put(ContactsContract.CommonDataKinds.Phone.TYPE, item.getUrl());
                data.add(row);
            }
        }

        // When no installed activity can handle the intent, the data rows are never attached and
        // nothing starts, with no message to the user.
        if (existingContactIntent.resolveActivity(getPackageManager()) != null) {

            existingContactIntent.putParcelableArrayListExtra
                    (ContactsContract.Intents.Insert.DATA, data);

            startActivity(existingContactIntent);
        }
    }

    /**
     * Replaces both the contacts list and the header item on every call, so earlier references to
     * the old list stop seeing updates.
     */
    public ArrayList<MediaItem> parseContactJson(String con) {
        MediaItem media;
        contacts = new ArrayList<>();
        contact = new MediaItem();
        try {
            JSONObject contactJson = new JSONObject(con);
            // conname is read before any has() check, so JSON without it throws here, and the
            // catch returns an empty list with no names set.
            contactName = (String) contactJson.get("conname");

            if (contactJson.has("conname"))
                contact.setThumbnail((String) contactJson.get("conname"));
            if (contactJson.has("firstname"))
                contact.setName((String) contactJson.get("firstname"));
            if (contactJson.has("middlename"))
                contact.setPath((String) contactJson.get("middlename"));
            if (contactJson.has("lastname"))
                contact.setType((String) contactJson.get("lastname"));

            // Both arrays are required. If phonearray or emailarray is missing or malformed, the
            // JSONException ends parsing and keeps only the entries added so far; for example,
            // phones but no emails when only emailarray is absent.
            JSONArray phoneArray = contactJson.getJSONArray("phonearray");

            for (int i = 0; i < phoneArray.length(); i++) {
                media = new MediaItem();

                JSONObject phoneJson = phoneArray.getJSONObject(i);
                String number = phoneJson.getString("number");
                String type = phoneJson.getString("type");

                media.setStatusText(number);
                media.setUrl(type);
                media.setUrl(type);
                // Every parsed entry starts enabled, so in send mode all details are selected
                // until the user taps them off.
                media.setEnabled(true);
                // Only "email" is tested elsewhere, so this marker just has to differ from it.
                media.setSize("number");

                contacts.add(media);

            }

            JSONArray emailArray = contactJson.getJSONArray("emailarray");

            for (int i = 0; i < emailArray.length(); i++) {
                media = new MediaItem();

                JSONObject eJson = emailArray.getJSONObject(i);
                String email = eJson.getString("email");
                String etype = eJson.getString("emailtype");

                media.setStatusText(email);
                media.setUrl(etype);
                media.setEnabled(true);
                media.setSize("email");

                contacts.add(media);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * parseContactJson must run before setupAdapter, because parsing swaps in a new contacts list
     * and the adapter keeps the list it was built with.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__contact__item_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        contactNameView = findViewById(R.id.text_contactname);
        addButton = findViewById(R.id.button_add);

        recyclerView = findViewById(R.id.contact_detail_item);

        FloatingActionButton contactForwardFab = findViewById(R.id.fab_send_contact);

        // The launching intent must carry an action; it is compared with equals three times below.
        action = getIntent().getAction();

        if (action.equals(Intent.ACTION_SEND)) {
            getSupportActionBar().setTitle(getString(R.string.send_contact_string));

        } else {

            getSupportActionBar().setTitle(getString(R.string.view_contact_string));
        }

        toolbar.setTitleTextColor(getApplicationContext().getResources().getColor(R.color.bluish_theme));
        Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.bluish_theme), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The contact arrives under the contactextra key, in the same JSON shape that
        // buildContactJson produces.
        contactJson = getIntent().getStringExtra("contactextra");

        parseContactJson(contactJson);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(false);

        setupLayoutManager();

        // Send mode hides the add button and uses the floating button to return the selection to
        // the caller.
        if (action.equals(Intent.ACTION_SEND)) {
            addButton.setVisibility(View.INVISIBLE);
            contactForwardFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built at click time, so it reflects the current enabled flags; the result
                    // carries it under contact_string with RESULT_OK.
                    String contactString = buildContactJson(contact, contacts);
                    Intent contactIntent = new Intent();
                    contactIntent.putExtra("contact_string", contactString);
                    setResult(RESULT_OK, contactIntent);
                    finish();
                }
            });
        } else {
            // View mode keeps the add button and hides the floating button, so nothing is returned
            // to the caller.
            contactForwardFab.setVisibility(View.INVISIBLE);
        }

        contactNameView.setText(contactName );

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.contact_option_custom_dialog);
                TextView message = dialog.findViewById(R.id.text_dialog);
                message.setText(getString(R.string.create_new_contact) + "\n" + getString(R.string.existing_contact_string));

                Button newButton = dialog.findViewById(R.id.btn_addNew);
                Button existingButton = dialog.findViewById(R.id.btn_existing);

                newButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // ACTION_INSERT with the raw-contact type asks the contacts app to create
                        // a new contact prefilled from the list.
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        launchInsertContact(intent);
                        dialog.dismiss();


                    }
                });

                existingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an
                        // existing contact to add the same data to.
                        Intent intentEx = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        intentEx.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                        launchInsertContact(intentEx);
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        setupAdapter();

        // Toggling is wired only in send mode; notifyDataSetChanged rebinds every row so the
        // checkboxes follow the enabled flags.
        if (action.equals(Intent.ACTION_SEND)) {
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (contacts.get(position).enabled) {
                        contacts.get(position).setEnabled(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        contacts.get(position).setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }

            }));
        }

    }



    /**
     * Builds a fresh adapter over the current contacts list and action, and attaches it to the
     * RecyclerView.
     */
    public void setupAdapter() {

        if (recyclerView == null) {

            adapter = new ContactAdapter(getApplicationContext(), contacts, action);
            recyclerView.setAdapter(adapter);

        } else {

            adapter = new ContactAdapter(getApplicationContext(), contacts, action);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Requires layoutManager to exist already; onCreate creates it just before calling this.
     */
    public void setupLayoutManager() {
        recyclerView.setLayoutManager(layoutManager);
    }



    /**
     * Writes the same keys that parseContactJson reads, so the result can be parsed again. Only
     * enabled entries are kept, each sorted by its kind marker into emailarray or phonearray; for
     * example, two phones with one toggled off plus one email give one entry in each array. A
     * JSONException is only printed, and whatever was put so far is returned.
     */
    public String buildContactJson(MediaItem con, ArrayList<MediaItem> items) {

        JSONObject contactJson = new JSONObject();
        try {
            contactJson.put("conname", con.getThumbnail());

            JSONArray phoneArray = new JSONArray();
            JSONArray emailArray = new JSONArray();

            for (MediaItem contact : items) {
                if (contact.isEnabled()) {
                    if (contact.getSize().equals("email")) {
                        JSONObject emailJson = new JSONObject();
                        emailJson.put("email", contact.getStatusText());
                        emailJson.put("emailtype", contact.getUrl());

                        emailArray.put(emailJson);
                    } else {
                        JSONObject phoneJson = new JSONObject();
                        phoneJson.put("number", contact.getStatusText());
                        phoneJson.put("type", contact.getUrl());

                        phoneArray.put(phoneJson);
                    }
                }
            }
            contactJson.put("firstname", con.getName());
            contactJson.put("middlename", con.getPath());
            contactJson.put("lastname", con.getType());
            contactJson.put("phonearray", phoneArray);
            contactJson.put("emailarray", emailArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactJson.toString();
    }

    /**
     * Binds each list entry to a row showing its value and type label, with a checkbox that is
     * active only in send mode.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

        private ArrayList<MediaItem> contacts;
        private String action;

        /**
         * Keeps the caller's list itself, so toggles made through the activity's contacts field
         * show up after a data-set change.
         */
        public ContactAdapter(Context context, ArrayList<MediaItem> items, String act) {
            new SparseBooleanArray();
            contacts = items;
            this.action = act;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_contact_item, parent, false);
            ContactViewHolder vh = new ContactViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, final int position) {
            // Email entries switch the row's icon to the email drawable; other entries keep the
            // image that the row layout supplies.
            if (contacts.get(position).getSize().equals("email")) {
                holder.avatarButton.setImageResource(R.drawable.ic_email_black_24dp);
            }

            holder.descriptionText.setText(contacts.get(position).getStatusText ());
            holder.typeText.setText(contacts.get(position).getUrl());
            // In send mode the checkbox mirrors the enabled flag; otherwise it is hidden but still
            // takes space, since INVISIBLE keeps its place in the layout.
            if (action.equals(Intent.ACTION_SEND))
                holder.selectedCheckBox.setChecked(contacts.get(position).isEnabled());
            else
                holder.selectedCheckBox.setVisibility(View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Looks up the row's views once, so binding does not search the view tree again.
         */
        class ContactViewHolder extends RecyclerView.ViewHolder {

            TextView descriptionText;
            TextView typeText;
            ImageButton avatarButton;
            CheckBox selectedCheckBox;

            public ContactViewHolder(View itemView) {
                super(itemView);
                avatarButton = itemView.findViewById(R.id.contact_img_item);
                selectedCheckBox = itemView.findViewById(R.id.chk_forward_selected);
                descriptionText = itemView.findViewById(R.id.contact_item_desp);
                ConstraintLayout messageLayout = itemView.findViewById(R.id.content_contact_main);
                typeText = itemView.findViewById(R.id.contact_item_type);
            }
        }

    }
}
