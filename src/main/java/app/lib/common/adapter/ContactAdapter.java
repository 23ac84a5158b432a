package app.lib.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.model.RosterEntry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contact list of the forward screen. A contact whose selected flag is true is highlighted and
 * ticked. filter narrows the given list itself, so the owner's list and the adapter positions
 * always match; "" brings back every contact.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    /**
     * ARGB with an alpha byte of 0x22 (34 of 255, about 13 percent), so the row tint stays light.
     */
    private static final int SELECTED_COLOR = 0x221565C0;

    private final Context context;
    private final ArrayList<RosterEntry> contacts;
    /**
     * Every contact, copied from the list on the first filter call.
     */
    private ArrayList<RosterEntry> allContacts;

    public ContactAdapter(Context context, ArrayList<RosterEntry> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * Keeps the contacts whose name or number contains the query, ignoring case.
     */
    public void filter(String query) {
        // The snapshot is taken once. Contacts added to or removed from the owner's list after the
        // first filter call are not seen by later calls.
        if (allContacts == null) {
            allContacts = new ArrayList<>(contacts);
        }
        // query must not be null. Both sides are lowercased in the default locale, so they compare
        // alike.
        String q = query.trim().toLowerCase(Locale.getDefault());
        contacts.clear();
        for (RosterEntry contact : allContacts) {
            // A contact with a null name or number never matches on that field.
            if (q.isEmpty() || contains(contact.getName(), q) || contains(contact.getPhoneNumber(), q)) {
                contacts.add(contact);
            }
        }
        // The whole list is rebuilt, so no finer change notification applies.
        notifyDataSetChanged();
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        RosterEntry contact = contacts.get(position);
        String name = contact.getName();
        // An empty or null name shows the number in both text views.
        holder.nameView.setText(name != null && !name.isEmpty() ? name : contact.getPhoneNumber());
        holder.numberView.setText(contact.getPhoneNumber());
        com.bumptech.glide.Glide.with(context)
                .load(contact.getProfilePic())
                .placeholder(R.drawable.ic_profile_icon)
                .into(holder.pictureView);
        // The flag is read on every bind, so a change shows only after the row is rebound.
        boolean selected = contact.selected;
        holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final ImageView checkView;
        final TextView nameView;
        final TextView numberView;

        ContactViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.forward_contact_pic);
            checkView = itemView.findViewById(R.id.forward_contact_check);
            nameView = itemView.findViewById(R.id.forward_contact_name);
            numberView = itemView.findViewById(R.id.forward_contact_number);
        }
    }
}
