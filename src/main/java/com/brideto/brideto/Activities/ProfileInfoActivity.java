package com.brideto.brideto.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brideto.brideto.R;
import com.brideto.brideto.Services.ProfilePicUploadIntentService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yalantis.ucrop.UCrop;

import app.chat2.XmppConnectionManager;
import app.prefs.AppPreferences;

import java.io.File;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * The screen after phone verification where the user sets up the profile: a name (required) and
 * an optional photo. Next saves the name and the user's JID, creates the XMPP account (in-band
 * registration; an existing account is fine), logs in, uploads the photo or the no-photo marker
 * and opens the main menu.
 */
public class ProfileInfoActivity extends AppCompatActivity {

    public static final String TAG = ProfileInfoActivity.class.getSimpleName();
    /** The profile photo chooser; its result starts the crop, which returns with UCrop.REQUEST_CROP. */
    private static final int PICK_PHOTO_REQUEST = 2;

    ImageView profileImageView;
    EditText nameEditText;
    Button nextButton;
    /** The crop destination; set as the photo to upload once the crop returns. */
    Uri cropUri;
    Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        profileImageView = findViewById(R.id.profile_info_photo);
        nameEditText = findViewById(R.id.profile_info_name);
        nextButton = findViewById(R.id.profile_info_next);

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent, "Select source"), PICK_PHOTO_REQUEST);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameEditText.getText().toString().trim();
                if (name.isEmpty()) {
                    nameEditText.setError(getString(R.string.profile_info_name_required));
                    return;
                }
                // Disabled while the sign-up runs, so a second tap cannot start a second
                // registration. It is enabled again only on failure; on success the activity
                // finishes.
                nextButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // register does network work and must stay off the main thread. The views
                        // are touched only inside runOnUiThread.
                        final boolean registered = register(name);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (registered) {
                                    openMainMenu();
                                } else {
                                    nextButton.setEnabled(true);
                                    Toast.makeText(ProfileInfoActivity.this, getString(R.string.network_alert), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or crop returns here without touching photoUri, so a photo chosen
        // earlier is kept.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_PHOTO_REQUEST && data.getData() != null) {
            // The same cache file is used for every pick, so a new crop overwrites the previous
            // one.
            cropUri = Uri.fromFile(new File(getCacheDir(), "profile_info_crop.jpg"));
            // Crops to a 16:9 frame, scaled down to at most 800 by 1200 pixels.
            UCrop.of(data.getData(), cropUri).withAspectRatio(16.0f, 9.0f).withMaxResultSize(800, 1200).start(this);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The crop result is read from cropUri, not from data. photoUri is set only after a
            // crop succeeds, never straight from the chooser.
            photoUri = cropUri;
            RequestCreator request = Picasso.get().load(photoUri);
            request.placeholder(R.drawable.ic_profile_icon);
            request.into(profileImageView);
        }
    }

    /**
     * Runs off the main thread. The JID is saved before the connection manager is first built,
     * since it keeps the credentials it was built with; every account uses the default password.
     */
    boolean register(String name) {
        AppPreferences prefs = AppPreferences.getInstance();
        // Keeps only the digits, e.g. "+49 151 234" becomes "49151234". This one value is both the
        // saved JID's localpart and the account name created below, so they always agree.
        String digits = prefs.getString("e164_phone").replaceAll("\\D", "");
        prefs.saveString("name", name);
        prefs.saveString("localuserJID", digits + "@" + XmppConnectionManager.DOMAIN);
        try {
            AbstractXMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            // A connection left connected by an earlier failed attempt is reused rather than
            // reconnected.
            if (!connection.isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                try {
                    AccountManager.getInstance(connection).createAccount(Localpart.from(digits), prefs.getPassword());
                } catch (XMPPException.XMPPErrorException e) {
                    // The account exists already (the number signed up before): log in to it.
                    if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict) {
                        throw e;
                    }
                }
                // Reached both after a fresh account and after a conflict. Any other registration
                // error skips the login and ends in the catch.
                connection.login();
            }
            // Set only once the connection is authenticated, never after a failure.
            prefs.setLoggedIn(true);
            XmppConnectionManager.startXmppService(this);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Sign-up failed", e);
            return false;
        }
    }

    private void openMainMenu() {
        // The upload is what makes the backend know this number (users' pictures and the feed).
        ProfilePicUploadIntentService.startUpload(getApplicationContext(),
                photoUri != null ? photoUri : Uri.parse("Brideto_no_photo"), "");
        Intent intent = new Intent(this, MainMenuActivity.class);
        // Clears the task, so Back from the main menu does not return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
