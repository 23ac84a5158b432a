/*
 * Runs the phone-number entry screen: it picks a default country, offers a country picker, and
 * asks for an app language on first run. onCreate first sends users who are logged in, or already
 * verified, on to the next screen. It then loads the country list from assets, chooses a default
 * country from the SIM, and adds PhoneVerificationFragment. That fragment calls back to open
 * CountryFragment, which is pushed onto the back stack. A selected country is handed back to
 * PhoneVerificationFragment. The language choice is saved as "lang_pre" and applied through
 * LocaleManager.
 */
package com.brideto.brideto.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.auth.phone.CountryFragment;
import app.auth.phone.PhoneVerificationFragment;
import app.gallery.util.LocaleManager;
import app.prefs.AppPreferences;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brideto.brideto.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhoneNumberActivity extends Activity implements PhoneVerificationFragment.CountryPickerListener,
        CountryFragment.OnCountrySelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = PhoneNumberActivity.class.getSimpleName();
    /**
     * Filled by loadCountries in onCreate and shared with the picker fragment and the SIM lookup.
     */
    private ArrayList<Country> countries;

    CountryFragment countryPickerFragment;
    PhoneVerificationFragment phoneVerificationFragment;
    AlertDialog languageDialog;
    /**
     * Kept on the activity, so a second dialog shown in the same activity starts from the last
     * tapped index. If Done is pressed without a tap, index 0 ("en") is saved.
     */
    public int selectedLanguageIndex;

    public static class Country implements Serializable {
        public String dialCode;
        public String isoCode;
        public String name;
    }

    private void loadCountries() {
        try {
            InputStream in_s = getApplicationContext().getResources().getAssets().open("countries.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(in_s));
            String line;
            while ((line = br.readLine()) != null) {
                // Each asset line is expected as "dialCode;isoCode;name". A line with fewer than
                // three fields throws, which stops reading there but keeps the countries already
                // added.
                String[] tokens = line.split(";");
                Country c = new Country();
                c.dialCode = tokens[0];
                c.isoCode = tokens[1];
                c.name = tokens[2];
                countries.add(c);
            }
            br.close();
            in_s.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Sorting by name runs even after a read error, so the picker always lists whatever was
        // loaded in alphabetical order.
        Collections.sort(countries, new Comparator<Country>() {

            @Override
            public int compare(Country lhs, Country rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });
    }


    @Override
    public void showCountryPicker() {
        Log.e(TAG,"Continue Button clicked");
        // The picker fragment is created once and reused on later calls.
        if(countryPickerFragment==null) {
            countryPickerFragment = CountryFragment.newInstance(countries, "");
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container_fragment, countryPickerFragment);
        // Pushing onto the back stack lets Back, or a country selection, return to the phone
        // verification fragment.
        ft.addToBackStack(CountryFragment.class.getSimpleName());
        ft.commit();
    }

    @Override
    public void onNavigateBack() {
        onBackPressed();
    }

    LocaleManager localeManager=new LocaleManager();

    public void applyLanguage() {
        // The saved locale is applied and then the activity is refreshed, so the UI is rebuilt in
        // the new language.
        localeManager.applyLocale(this);
        localeManager.refreshActivity(this);
    }

    public void showLanguageDialog()
    {
        // the keys line up with the display names below, index for index
        final String[] keys = {
                "en", "fr", "de", "es", "tr",
                "ru", "it", "pt", "ko", "zh", "hi",
                "ja","af","su","sw","bn",
                "hr","ny","sk","lt","lv",
                "hu","hy","ka","az","sq",
                "el","bg","be","sr",
                "uk","pl","sv","no",
                "da","ca","ro",
                "uz","tk","tg","ky","kr", "luo",
                "ku","fil","vi","th","ms",
                "or","ta","te","mr","gu",
                "so","om","yo", "am",
        };

        final String[] names ={
                "English", "French", "German", "Spanish", "Turkish",
                "Russian", "Italian", "Portuguese", "Korean", "Chinese",
                "Hindi", "Japanese","Afrikaan","Indonesian","Swahili",
                "Bengali", "Croatian","Chewa", "Slovak", "Lithuanian","Latvian",
                "Hungarian","Armenian","Georgian","Azerbaijani","Albanian",
                "Greek","Bulgarian","Belarusian","Serbo-Croatian",
                "Ukranian","Polish","Swedish","Norwegian",
                "Danish","Catalan","Romanion",
                "Uzbek","Turkmen","Tajik","Kyrgyz","Kirundi","Luo",
                "Kurdish","Filipino","Vietnamese","Thai","Malay",
                "Oriya","Tamil","Telgu","Marathi","Gujrati",
                "Somali","Oromo","Yoruba", "Amharic"
        };
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(PhoneNumberActivity.this);


        alertDialogBuilder.setTitle(getString(R.string.language_dialog_title));
        // The dialog always opens with the first entry, English, checked, whatever language was
        // saved before.
        int selectedItem=0;



        alertDialogBuilder.setSingleChoiceItems(names, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog,int which){
                selectedLanguageIndex=which;
            }
        });

        alertDialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPreferences prefs= AppPreferences.getInstance();
                // selectedLanguageIndex is used to look up the matching key in keys.
                prefs.putString("lang_pre",keys[selectedLanguageIndex]);
                dialog.dismiss();
                applyLanguage();
            }
        });


        languageDialog=alertDialogBuilder.create();
        languageDialog.show();

    }

    @Override
    public void onBackPressed() {
        // Back first unwinds fragments, such as the country picker, and only leaves the activity
        // when the fragment back stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        // MobileAds is initialised with the app id string resource.
        MobileAds.initialize(this, getResources().getString (R.string.app_id));

// Logged-in users go to the main menu. Users who are verified but have no profile go to
// ProfileInfoActivity, using the "1" state that MissedCallVerificationActivity sets.
if (AppPreferences.getInstance().isLoggedIn()) {
    Intent intent = new Intent(PhoneNumberActivity.this, MainMenuActivity.class);
    overridePendingTransition(0, 0);
    startActivity(intent);
    PhoneNumberActivity.this.finish();
} else if (AppPreferences.getInstance().getVerificationState().equalsIgnoreCase("1")) {
    Intent intent = new Intent(PhoneNumberActivity.this, ProfileInfoActivity.class);
    overridePendingTransition(0, 0);
    startActivity(intent);
    PhoneNumberActivity.this.finish();
}


        final String language=AppPreferences.getInstance().getLanguage(this);

        countries = new ArrayList<Country>();
        loadCountries();

        if (findViewById(R.id.container_fragment) != null) {
            // After recreation the fragment manager restores the existing fragment, so none is
            // added again. Returning here also skips the language prompt.
            if (savedInstanceState != null) {
                return;
            }
            phoneVerificationFragment = PhoneVerificationFragment.newInstance(
                    findCountryBySim(countries), "");
            getFragmentManager().beginTransaction().add(R.id.container_fragment, phoneVerificationFragment).commit();
        }
        // A null saved language means none has been chosen yet, so the dialog is shown only in
        // that case.
        if (language==null)
            showLanguageDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the field cleared whenever the activity pauses, stops or is
        // destroyed, so a dialog window never outlives the activity.
        if(languageDialog!=null) {
            languageDialog.dismiss();
            languageDialog=null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(languageDialog!=null) {
            languageDialog.dismiss();
            languageDialog=null;
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(languageDialog!=null) {
            languageDialog.dismiss();
            languageDialog=null;
        }
    }

    @Override
    public void onCountrySelected(Country country) {
        // Pops the picker off the back stack to return to the phone fragment, then applies the
        // chosen country there.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
        if (phoneVerificationFragment != null) {
            phoneVerificationFragment.setCountry(country);
        }
    }

    public Country findCountryBySim(ArrayList<Country> countries) {

        Country result = null;
        getApplicationContext();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO country code is upper-cased, and each entry is compared ignoring case.
        String countrySim = tm.getSimCountryIso().toUpperCase();
        for(Country c : countries) {
            if(c.isoCode.equalsIgnoreCase(countrySim)) {
                result = c;
                break;
            }
        }
        // Returns the first country whose isoCode matches, or null when none matches; that null is
        // passed straight into PhoneVerificationFragment.newInstance.
        return result;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

}
