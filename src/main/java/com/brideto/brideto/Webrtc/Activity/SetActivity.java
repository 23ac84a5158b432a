/*
 * Settings screen that shows the user's profile picture and name above a preference list, shows an
 * adaptive banner ad, and lets the user replace or remove the picture and pick an app language.
 * Replacing the picture runs a chain of activity results. Granting storage permission in the
 * picture dialog opens an image chooser under request code 2, and the chosen image goes to a uCrop
 * screen that writes into a cache file. The crop result is then displayed, stored in preferences,
 * posted on the event bus and handed to the upload service. The crop destination URI is kept in a
 * field and in the saved instance state, because the chooser and crop screens run between two
 * callbacks of this activity. The nested preference fragment gets the phone number through its
 * arguments and routes preference clicks to the language dialog, a blocked-numbers screen or a web
 * page.
 */
package com.brideto.brideto.Webrtc.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.DisplayImagePreview.ImageDisplayActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.Services.ProfilePicUploadIntentService;
import com.yalantis.ucrop.UCrop;

import app.model2.ImageRef;
import app.gallery.util.LocaleManager;
import app.prefs.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SetActivity extends AppCompatActivity {
    /**
     * Used by applyLanguage; it is created in the constructor, so it also exists on instances made
     * with new outside the activity lifecycle.
     */
    LocaleManager localeHelper;
    /**
     * Current picture value, either read from preferences or set after a crop; null means no
     * picture, and the image click handler then shows a toast instead of opening the viewer.
     */
    String profilePicPath = null;
    AppPreferences preferenceStore;
    ImageView profileChangeButton;
    public ImageView profileImageView;
    private TextView profileNameView;
    /**
     * Index into the language arrays of showLanguageDialog; it is set to the preselected entry
     * when the dialog opens, changed on each tap, and read when Done is pressed.
     */
    public int selectedLanguageIndex;
    AdView adView;
    /**
     * Destination file of the current crop; it is written before uCrop starts and read back when
     * the crop result arrives.
     */
    Uri imageUri;
    /**
     * Layout that receives the ad view once the first ad has loaded.
     */
    FrameLayout adContainer;

    // Summary-binding listener; it is created but never attached to a preference.
    static {
        new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                // Ringtone preferences show the ringtone's title, or the silent string when the
                // value is empty; a URI the ringtone manager cannot resolve clears the summary.
                // Any other preference shows its raw value.
                if (preference instanceof RingtonePreference) {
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
                // Returning true lets the framework store the new value.
                return true;
            }
        };
    }

    /**
     * Because localeHelper is set here and not in onCreate, it also exists on instances created
     * with new, such as the one the preference fragment uses for the language dialog.
     */
    public SetActivity() {
        this.localeHelper = new LocaleManager();
        this.adContainer = null;
        this.adView = null;
    }


    /**
     * Converts the display width from pixels to density-independent pixels, the unit the adaptive
     * banner size takes; for example 1080 px at density 2.625 gives 411.43, which the int cast
     * truncates to 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns the same file name in the external cache on every call, so each camera capture
     * written there replaces the previous one; returns null when no external cache directory is
     * available.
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
     * The ad view is added to its container when the first ad loads; a refreshed ad leaves it
     * there. If loading fails, the container stays empty and the failure is only logged.
     */
    private void loadBannerAd() {

        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        // The size is computed for the orientation at the time onCreate runs and is not recomputed
        // later.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // No retry is scheduled here.
                Log.d("asd22333", "onAdFailedToLoad: "+error);
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
                if (adView.getParent() == null) {
                    adContainer.addView(adView);
                }
                super.onAdLoaded();
            }
        });
    }

    /**
     * Treats the result as a camera capture when there is no intent, no data URI, or an
     * IMAGE_CAPTURE action, and then returns the temp file the camera intents were given as
     * output; otherwise returns the picked URI. A gallery result carrying a data URI returns that
     * URI; a camera result with null data returns the external-cache file, or null if that cache
     * is unavailable.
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
     * Opens and closes the URI only to see how opening behaves: a successful open returns false, a
     * FileNotFoundException whose cause is an ErrnoException returns true, and any other exception
     * returns false. A null stream makes in.close() throw, which the generic catch also turns into
     * false.
     */
    public boolean canReadUri(Uri uri) {
        try {
            final ContentResolver resolver = this.getContentResolver();
            final InputStream in = resolver.openInputStream(uri);

            in.close();


            return false;
        } catch (FileNotFoundException cause) {
            if (cause.getCause() instanceof ErrnoException) {
                return true;
            }

            return false;
        } catch (Exception e) {

            return false;
        }

    }

    /**
     * Request codes 1 and 2 start a crop of the chosen image into a new file in the cache dir.
     * Code UCrop.REQUEST_CROP receives the cropped result. Any result code other than RESULT_OK is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop options are built on every result, including non-crop and non-OK ones, and take
        // effect only when a crop is started below. Free-style cropping lets the user resize the
        // frame, output is PNG, and 10000 caps the decoded bitmap size.
        super.onActivityResult(requestCode, resultCode, data);
        UCrop.Options cropOptions = new UCrop.Options();
        cropOptions.setToolbarColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        cropOptions.setActiveWidgetColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        cropOptions.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));

        cropOptions.setFreeStyleCropEnabled(true);


        cropOptions.setCompressionQuality(100);
        cropOptions.setMaxBitmapSize(10000);


        cropOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The random part yields names such as crop72.jpg; with only 25 possible values, a
                // later crop can reuse the name of an earlier file in the cache dir.
                this.imageUri = Uri.fromFile(new File(getCacheDir(), "crop" + this.randomLetterCode() + ".jpg"));
                // Request 1 crops at 16:9 with no result size limit; request 2 below adds an 800
                // by 1200 maximum.
                UCrop.of(getImageUri(data), this.imageUri).withAspectRatio(16.0f, 9.0f).withOptions(cropOptions).start(this);

            } else if (2 == requestCode) {
                this.imageUri = Uri.fromFile(new File(getCacheDir(), "crop" + this.randomLetterCode() + ".jpg"));
                // The chooser opened from showProfilePicDialog returns under this code.
                UCrop.of(getImageUri(data), this.imageUri).withAspectRatio(16.0f, 9.0f).withMaxResultSize(800, 1200).withOptions(cropOptions).start(this);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Result of the crop screen
                Uri imageUri = data.getData();

                // The result intent's URI is used only for this check: on API 23 and later,
                // READ_EXTERNAL_STORAGE is requested with code 0 when it is not granted and
                // canReadUri returns true for that URI. Nothing here waits for the answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (result != PackageManager.PERMISSION_GRANTED) {
                        if (canReadUri(imageUri)) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        }
                    }
                }
                try {
                    MediaStore.Images.Media.getBitmap(this.getContentResolver(), this.imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The image is loaded from this.imageUri, the crop destination stored before the
                // crop started, not from the result intent's URI. The saved instance state keeps
                // it if the activity was recreated in the meantime.
                RequestCreator request = Picasso.get().load(this.imageUri);
                // The placeholder shows until Picasso has decoded the cropped file.
                request.placeholder(R.drawable.ic_profile_icon);
                request.into(profileImageView);
                Log.d("profilepicSViewasd", "onActivityResult:      "+this.imageUri);

                // The new picture is posted on the event bus, saved in preferences, kept for the
                // picture viewer and sent for upload, all using the same crop file URI.
                EventBus.getDefault().post(new ImageRef(1, this.imageUri));
                // postSticky also keeps the event for subscribers that register later.
                EventBus.getDefault().postSticky(new ImageRef(1, this.imageUri));
                preferenceStore.setProfilePic(this.imageUri.toString());
                this.profilePicPath = this.imageUri.toString();
                ProfilePicUploadIntentService.startUpload(getApplicationContext(), this.imageUri, "");

            }
        }
    }


    /**
     * Stores the pending crop URI under crop_uri, which onCreate reads back; without it, a
     * recreation between starting uCrop and receiving its result would leave imageUri null, and
     * this.imageUri.toString() in the crop branch would throw.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("crop_uri", this.imageUri);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        if (savedInstanceState != null) {
            // Restored before any other setup, so a crop result delivered after recreation finds
            // its destination URI.
            this.imageUri = savedInstanceState.getParcelable("crop_uri");
        }
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.bluish_theme));


        adContainer = findViewById(R.id.ll_adview_settings);
        // The ad view is created in code and given its unit id before loadBannerAd, which
        // dereferences it; it joins adContainer only after an ad loads.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        loadBannerAd();


        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("Settings");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stock back arrow is tinted with the theme colour; SRC_ATOP keeps the arrow's shape
        // and replaces its colour.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.bluish_theme), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);

        // The navigation arrow finishes this activity, returning to whatever started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetActivity.this.finish();
            }
        });
        this.profileImageView = this.findViewById(R.id.setting_uicirular_profile);
        this.profileChangeButton = this.findViewById(R.id.profile_change);
        this.profileNameView = this.findViewById(R.id.setting_profile_name);
        this.preferenceStore = AppPreferences.getInstance();
        // The stored value may be null, a path containing "Brideto_no_photo", or a file path. A
        // null value leaves the image view as it is.
        this.profilePicPath = this.preferenceStore.getString("profile_pic");

        if (this.profilePicPath != null) {
            if (this.profilePicPath.contains("Brideto_no_photo")) {
                RequestCreator request = Picasso.get().load(R.drawable.ic_profile_icon);
                request.placeholder(R.drawable.ic_profile_icon);
                request.into(this.profileImageView);
            } else {
                File file = new File(profilePicPath);

                RequestCreator request = Picasso.get().load(Uri.fromFile(file));
                request.placeholder(R.drawable.ic_profile_icon);
                request.into(this.profileImageView);
            }
        }

        // A null stored name leaves the text view empty, since setText treats null as empty text.
        this.profileNameView.setText(this.preferenceStore.getString("name"));
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle arguments = new Bundle();
        // The phone number reaches the fragment only through this argument, which
        // ProfileSettingsFragment.onCreate reads under the same key.
        arguments.putString("phonenumber", AppPreferences.getInstance().getString("phone"));
        fragment.setArguments(arguments);
        // The framework fragment manager is needed because the fragment extends the framework
        // PreferenceFragment, not an AndroidX class.
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.add(R.id.container_preference, fragment);
        transaction.commit();
        this.profileChangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetActivity.this.showProfilePicDialog();
            }
        });
        this.profileImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Null and the no-photo marker both count as no picture; the delete action in
                // showProfilePicDialog sets the field to null.
                if (SetActivity.this.profilePicPath == null || SetActivity.this.profilePicPath.contains("Brideto_no_photo")) {
                    Toast.makeText(SetActivity.this.getApplicationContext(), "No profile photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Backslashes are removed and the cleaned value is saved back into the field; for
                // example /storage\/pic.jpg becomes /storage/pic.jpg.
                if (SetActivity.this.profilePicPath.contains("\\")) {
                    SetActivity.this.profilePicPath = SetActivity.this.profilePicPath.replace("\\", "");
                }

                Intent intent = new Intent(SetActivity.this, ImageDisplayActivity.class);
                intent.setAction("profile_pic");
                intent.putExtra("profile_path", SetActivity.this.profilePicPath);
                intent.putExtra("remote_user_name", "Profile Photo");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SetActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Releases the ad view; the null check covers a destroy that happens before onCreate assigned
     * it.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * Builds one explicit intent for each camera activity and for each image picker that handles
     * GET_CONTENT, then wraps them in a system chooser. Camera intents carry the temp file in the
     * output extra, so a camera result without data is read back from that same file through
     * getImageUri.
     */
    public Intent createImageChooserIntent() {
        Uri outputFileUri = this.getTempImageUri();
        List<Intent> intentList = new ArrayList<>();
        PackageManager pm = this.getPackageManager();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        for (ResolveInfo res : pm.queryIntentActivities(captureIntent, 0)) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (outputFileUri != null) {
                intent.putExtra("output", outputFileUri);
            }

            intentList.add(intent);
        }

        Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
        galleryIntent.setType("image/*");
        for (ResolveInfo res : pm.queryIntentActivities(galleryIntent, 0)) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intentList.add(intent);
        }

        // The system documents UI becomes the main target if present, otherwise the last entry
        Intent mainIntent = intentList.get(intentList.size() - 1);
        // If no camera or picker is installed, the list is empty and the get above throws
        // IndexOutOfBoundsException before this loop runs.
        for (Intent intent : intentList) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // The main target is removed from the list so the chooser does not show it twice: it is
        // the chooser's own target, and the rest are passed as INITIAL_INTENTS.
        intentList.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentList.toArray(new Parcelable[intentList.size()]));
        return chooserIntent;
    }

    /**
     * nextInt(25) yields 0 to 24, so the result is 65 to 89; callers append it as a number, so 7
     * gives 72 and the name crop72.
     */
    public Integer randomLetterCode() {
        int index = (new Random()).nextInt(25);
        return index + 65;
    }

    /**
     * Gallery asks Dexter for both storage permissions and, when all are granted, starts the
     * chooser and closes the dialog; if any is refused, the dialog stays open. Delete resets the
     * picture without asking for any permission.
     */
    public void showProfilePicDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.custom_profile_change_dialog);
        LinearLayout galleryLyt = dialog.findViewById(R.id.txt_gallery);
        LinearLayout deleteLyt = dialog.findViewById(R.id.txt_delete);
        galleryLyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dexter.withActivity(SetActivity.this).withPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}).withListener(new MultiplePermissionsListener() {
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets Dexter show the system prompt again instead of
                        // leaving the request pending.
                        token.continuePermissionRequest();
                    }

                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent galleryIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                            galleryIntent.addCategory("android.intent.category.OPENABLE");
                            galleryIntent.setType("image/jpeg");
                            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                            Intent chooser = Intent.createChooser(galleryIntent, "Select or take a new Picture");
                            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{cameraIntent});
                            // Code 2 selects the crop branch with the 800 by 1200 limit in
                            // onActivityResult.
                            SetActivity.this.startActivityForResult(SetActivity.this.createImageChooserIntent(), 2);
                            dialog.dismiss();
                        }

                        if (report.isAnyPermissionPermanentlyDenied()) {
                        }

                    }
                }).onSameThread().check();
            }
        });
        deleteLyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deleting uploads the "Brideto_no_photo" marker URI and posts Uri.EMPTY on the
                // bus. The preference receives the literal text "Uri.EMPTY", which does not
                // contain the marker string that onCreate checks for.
                ProfilePicUploadIntentService.startUpload(SetActivity.this.getApplicationContext(), Uri.parse("Brideto_no_photo"), "");
                Glide.with(SetActivity.this).load(Integer.valueOf(R.drawable.ic_profile_icon)).into(SetActivity.this.profileImageView);
                EventBus.getDefault().post(new ImageRef(1, Uri.EMPTY));
                EventBus.getDefault().postSticky(new ImageRef(1, Uri.EMPTY));
                SetActivity.this.preferenceStore.setProfilePic("Uri.EMPTY");
                // Nulling the field makes a later tap on the picture show the no-photo toast.
                SetActivity.this.profilePicPath = null;
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Works on the activity passed in, not on this instance, so it also serves the instance the
     * preference fragment creates with new.
     */
    public void applyLanguage(Activity activity) {
        this.localeHelper.applyLocale(activity);
        this.localeHelper.refreshActivity(activity);
    }

    public void showLanguageDialog(final Activity activity) {
        // Codes and names are matched by index, so both arrays must keep the same length and
        // order.
        final String[] languageCodes = new String[]{"en", "fr", "de", "es", "tr", "ru", "it", "pt", "ko", "zh", "hi", "ja", "af", "su", "sw",
                "bn", "hr", "ny", "sk", "lt", "lv", "hu", "hy", "ka", "az", "sq", "el", "bg", "be", "sr", "uk", "pl", "sv",
                "no", "da", "ca", "ro", "uz", "tk", "tg", "ky", "kr", "luo", "ku", "fil", "vi", "th", "ms", "or", "ta", "te",
                "mr", "gu", "so", "om", "yo", "am"};
        String[] languageNames = new String[]{"English", "French", "German", "Spanish", "Turkish", "Russian", "Italian", "Portuguese",
                "Korean", "Chinese", "Hindi", "Japanese", "Afrikaan", "Indonesian", "Swahili", "Bengali", "Croatian", "Chewa",
                "Slovak", "Lithuanian", "Latvian", "Hungarian", "Armenian", "Georgian", "Azerbaijani", "Albanian", "Greek",
                "Bulgarian", "Belarusian", "Serbo-Croatian", "Ukranian", "Polish", "Swedish", "Norwegian", "Danish", "Catalan",
                "Romanion", "Uzbek", "Turkmen", "Tajik", "Kyrgyz", "Kirundi", "Luo", "Kurdish", "Filipino", "Vietnamese", "Thai",
                "Malay", "Oriya", "Tamil", "Telgu", "Marathi", "Gujrati", "Somali", "Oromo", "Yoruba", "Amharic"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.language_dialog_title));
        // The stored code is compared with each entry through String.matches, a whole-string regex
        // match that acts as equality for these letter-only codes. A stored de preselects index 2,
        // German; null or an unknown code keeps index 0, English.
        String previousLang = AppPreferences.getInstance().getLanguage(activity);
        int lastChosenIndex = 0;
        if (previousLang != null) {

            for (int j = 0; j <= languageCodes.length - 1; j++) {
                if (previousLang.matches(languageCodes[j])) {
                    lastChosenIndex = j;
                }
            }


        }
        // Seeded with the preselected index, so pressing Done without tapping keeps the current
        // language and not a value left from an earlier dialog.
        this.selectedLanguageIndex = lastChosenIndex;
        builder.setSingleChoiceItems(languageNames, lastChosenIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SetActivity.this.selectedLanguageIndex = which;
            }
        });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index always lies within the array, because it comes either from the
                // preselection loop or from the same 57-item list; the code is saved under
                // lang_pre before the locale is applied.
                AppPreferences.getInstance().putString("lang_pre", languageCodes[SetActivity.this.selectedLanguageIndex]);
                dialog.dismiss();
                SetActivity.this.applyLanguage(activity);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Preference list shown under the profile header; it expects arguments holding phonenumber,
     * which SetActivity.onCreate supplies.
     */
    @TargetApi(11)
    public static class ProfileSettingsFragment extends PreferenceFragment {
        String phoneNumber;

        public ProfileSettingsFragment() {
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(R.xml.pref_general);
            this.setHasOptionsMenu(true);
            Preference phonePreference = this.findPreference("phonenumber");
            // getArguments is non-null only when the host set arguments, and pref_general must
            // contain a phonenumber preference, or one of these calls throws NullPointerException.
            this.phoneNumber = this.getArguments().getString("phonenumber");
            phonePreference.setSummary(this.phoneNumber);
        }

        /**
         * The home item opens SettingsActivity instead of going back.
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                this.startActivity(new Intent(this.getActivity(), SettingsActivity.class));
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        /**
         * Every preference that reaches this method needs a key, since equalsIgnoreCase is called
         * on it. Keys are compared ignoring case, the phone number item triggers nothing, and
         * every click is still passed to the superclass.
         */
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            String key = preference.getKey();
            if (!key.equalsIgnoreCase("phonenumber")) {
                Intent intent;
                // The dialog is built by a fresh SetActivity that only holds the selected index
                // and the locale helper; the dialog and the locale change both use the hosting
                // activity passed in.
                if (key.equalsIgnoreCase("Languages")) {
                    (new SetActivity()).showLanguageDialog(this.getActivity());
                } else if (key.equalsIgnoreCase("blocknumber")) {
                    // BlockedActivity receives the same phone number this fragment got from its
                    // arguments.
                    intent = new Intent(this.getActivity(), BlockedActivity.class);
                    intent.putExtra("phonenumber", this.phoneNumber);
                    this.startActivity(intent);
                } else if (key.equalsIgnoreCase("Privacy Policy")) {
                    // Opens the policy page in whatever app handles VIEW for web links.
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://www.privacy-policy.example/home"));
                    this.startActivity(intent);
                }
            }

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        public void onResume() {
            super.onResume();
        }
    }


}
