/*
 * Plain settings screen that inflates the profile_widget layout and adds a framework preference
 * fragment showing pref_general. It handles image and crop results in the same order as
 * SetActivity, but with smaller crop limits and stronger compression, and its crop-result branch
 * only checks the storage permission.
 */
package com.brideto.brideto.Webrtc.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brideto.brideto.R;
import com.brideto.brideto.UI.UICircularImage;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Random;

public class SettingsActivity extends Activity {
    /**
     * Cache-file destination chosen when a crop starts.
     */
    Uri imageUri;

    // Summary-binding listener; it is created but never attached to a preference.
    static {
        new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                // List preferences show the entry label that matches the new value, so a value at
                // index 1 shows getEntries()[1]; a value not in the list gives index -1 and a null
                // summary.
                boolean isList = preference instanceof ListPreference;
                CharSequence summary = null;
                if (isList) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : summary);
                } else if (preference instanceof RingtonePreference) {
                    if (TextUtils.isEmpty(stringValue)) {
                        preference.setSummary(R.string.pref_ringtone_silent);
                    } else {
                        Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                        if (ringtone == null) {
                            preference.setSummary(null);
                        } else {
                            preference.setSummary(ringtone.getTitle(preference.getContext()));
                        }
                    }
                } else {
                    preference.setSummary(stringValue);
                }
                return true;
            }
        };
    }

    public SettingsActivity() {
    }

    /**
     * Returns the same file in the external cache on each call, or null when there is no external
     * cache.
     */
    private Uri getTempImageUri() {

        final File file = this.getExternalCacheDir();

        // The external cache may be unavailable
        if (file != null) {
            final Uri result = Uri.fromFile(new File(file.getPath(), "pickImageResult.jpeg"));

            return result;
        }

        return null;
    }

    /**
     * Returns the camera temp file when the result has no intent, no data URI or an IMAGE_CAPTURE
     * action; otherwise returns the picked URI.
     */
    public Uri getImageUri(Intent data) {
        final boolean isCamera = data == null || data.getData() == null ? true : MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());

        if (isCamera) {
            return this.getTempImageUri();
        } else {
            return data.getData();
        }
    }

    /**
     * Quality 20 compresses the crop output strongly. Request 1 limits the crop to 200 by 300 with
     * no fixed ratio; request 2 fixes 16:9 and caps it at 300 by 200.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UCrop.Options cropOptions = new UCrop.Options();
        cropOptions.setToolbarColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        cropOptions.setActiveWidgetColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        cropOptions.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        cropOptions.setFreeStyleCropEnabled(true);
        cropOptions.setCompressionQuality(20);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Names like crop72.png come from randomLetterCode's range of 65 to 89.
                this.imageUri = Uri.fromFile(new File(getCacheDir(), "crop" + this.randomLetterCode() + ".png"));
                UCrop.of(getImageUri(data), this.imageUri).withMaxResultSize(200, 300).withOptions(cropOptions).start(this);

            } else if (2 == requestCode) {
                this.imageUri = Uri.fromFile(new File(getCacheDir(), "crop" + this.randomLetterCode() + ".png"));
                UCrop.of(this.getImageUri(data), this.imageUri).withAspectRatio(16.0f, 9.0f).withMaxResultSize(300, 200).withOptions(cropOptions).start(this);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Result of the crop screen
                Uri imageUri = data.getData();
                // On API 23 and later, READ_EXTERNAL_STORAGE is requested with code 0 when it is
                // not granted; the cropped image is neither displayed nor stored here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int result = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (result == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                }
            }
        }

    }

    /**
     * The fragment goes into container_preference, so profile_widget must contain a view with that
     * id.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.profile_widget);
        UICircularImage profileImage = this.findViewById(R.id.setting_uicirular_profile);
        TextView profileName = this.findViewById(R.id.setting_profile_name);
        GeneralSettingsFragment fragment = new GeneralSettingsFragment();
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.add(R.id.container_preference, fragment);
        transaction.commit();
    }

    /**
     * nextInt(25) gives 0 to 24, so the result is 65 to 89.
     */
    public Integer randomLetterCode() {
        int index = (new Random()).nextInt(25);
        return index + 65;
    }

    /**
     * Shows pref_general with no phone number summary and no click handling.
     */
    @TargetApi(11)
    public static class GeneralSettingsFragment extends PreferenceFragment {
        public GeneralSettingsFragment() {
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(R.xml.pref_general);
            // Lets onOptionsItemSelected below receive the home item.
            this.setHasOptionsMenu(true);
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            // Pressing up starts another instance of this activity rather than going back.
            if (item.getItemId() == android.R.id.home) {
                this.startActivity(new Intent(this.getActivity(), SettingsActivity.class));
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
