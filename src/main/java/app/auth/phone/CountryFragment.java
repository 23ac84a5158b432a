package app.auth.phone;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.PhoneNumberActivity;
import com.brideto.brideto.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searchable list of countries for the phone number screen; the user's pick goes to the host
 * activity through {@link OnCountrySelectedListener}.
 * <p>
 * PhoneNumberActivity fills Country from countries.txt lines "dial digits;ISO;country name" into
 * dialCode, isoCode and name in that order, and PhoneVerificationFragment shows name as the
 * country and "+" + dialCode as the code. This list shows them the same way.
 */
public class CountryFragment extends Fragment {

    private static final String ARG_COUNTRIES = "countries";

    private ArrayList<PhoneNumberActivity.Country> countries;
    private final ArrayList<PhoneNumberActivity.Country> shownCountries = new ArrayList<>();
    private CountryListAdapter adapter;
    private OnCountrySelectedListener listener;

    public interface OnCountrySelectedListener {
        void onCountrySelected(PhoneNumberActivity.Country country);

        void onNavigateBack();
    }

    /**
     * The list goes into the fragment arguments, so a recreated fragment gets it back. For the
     * Bundle to be saved, every Country in the list must be Serializable.
     */
    public static CountryFragment newInstance(ArrayList<PhoneNumberActivity.Country> countries, String param2) {
        CountryFragment fragment = new CountryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COUNTRIES, countries);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCountrySelectedListener, or this throws
        // ClassCastException at attach.
        listener = (OnCountrySelectedListener) activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read back from the arguments, so a recreated fragment gets the same
        // countries.
        countries = (ArrayList<PhoneNumberActivity.Country>) getArguments().getSerializable(ARG_COUNTRIES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.country_list);
        EditText searchView = view.findViewById(R.id.country_search);
        view.findViewById(R.id.country_back).setOnClickListener(v -> listener.onNavigateBack());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CountryListAdapter();
        recyclerView.setAdapter(adapter);
        // Filtering once before the watcher is added fills the list, with any restored search text
        // already applied.
        filter(searchView.getText().toString());

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        return view;
    }

    /**
     * Keeps the countries whose name or ISO code starts a word with the query, or whose dial code
     * starts with its digits. An empty query shows all.
     */
    private void filter(String query) {
        // Locale.ROOT keeps lower-casing independent of the device language, so 'I' always becomes
        // 'i'.
        String q = query.trim().toLowerCase(Locale.ROOT);
        // A leading '+' is dropped for the dial-code check, so "+44" is compared as "44".
        String digits = q.startsWith("+") ? q.substring(1) : q;
        shownCountries.clear();
        for (PhoneNumberActivity.Country country : countries) {
            String countryName = country.name.toLowerCase(Locale.ROOT);
            // Names must match at the start of a word. "kingdom" matches "united kingdom" through
            // " " + q, but "ingdom" matches nothing. The ISO code must match in full. Any
            // non-empty text after an optional '+' matches every dial code that begins with it.
            if (q.isEmpty()
                    || countryName.startsWith(q)
                    || countryName.contains(" " + q)
                    || country.isoCode.equalsIgnoreCase(q)
                    || (!digits.isEmpty() && country.dialCode.startsWith(digits))) {
                shownCountries.add(country);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class CountryListAdapter extends RecyclerView.Adapter<CountryViewHolder> {

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            final PhoneNumberActivity.Country country = shownCountries.get(position);
            holder.nameView.setText(country.name);
            holder.codeView.setText("+" + country.dialCode);
            // The tap reports the country captured at bind time, not a list position, so later
            // filtering cannot change what a tap selects.
            holder.itemView.setOnClickListener(v -> listener.onCountrySelected(country));
        }

        @Override
        public int getItemCount() {
            return shownCountries.size();
        }
    }

    private static class CountryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView codeView;

        CountryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.country_item_name);
            codeView = itemView.findViewById(R.id.country_item_code);
        }
    }
}
