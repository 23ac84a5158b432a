/*
 * Shows the user's profile and a menu of actions. The name, number and picture come from
 * AppPreferences, and the picture is replaced when an ImageRef event with index 1 arrives over
 * EventBus. A floating menu of four presence buttons sends the chosen XMPP presence, saves it,
 * collapses the menu and asks MainMenuActivity to refresh its presence icon; expanding the menu
 * presses the button that matches the saved presence. The fragment registers with EventBus when
 * its view is built and unregisters in onDestroy. It hides the activity's action bar from onResume
 * until onStop.
 */
package com.brideto.brideto.Webrtc.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.Activities.ProfileInfoActivity;
import com.brideto.brideto.DisplayImagePreview.ImageDisplayActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.Webrtc.Activity.SetActivity;

import app.model2.ImageRef;
import app.gallery.util.LocaleManager;
import app.prefs.AppPreferences;
import app.chat2.XmppConnectionManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Presence;

public class MoreMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * The tag is ProfileInfoActivity's simple name, so log lines from here appear under that name.
     */
    public static final String TAG = ProfileInfoActivity.class.getSimpleName();
    TextView profileNameView;
    TextView profileNumberView;
    LinearLayout settingsLayout;
    LinearLayout addContactLayout;
    LinearLayout inviteFriendsLayout;
    AppPreferences prefs;
    FloatingActionsMenu presenceMenu;
    FloatingActionButton awayButton;
    FloatingActionButton busyButton;
    FloatingActionButton outToLunchButton;
    FloatingActionButton availableButton;
    ImageView profilePicView;
    View overlayView;
    /**
     * What a tap on the picture opens. A null value, or a path with the no-photo marker, gets a
     * toast instead.
     */
    String profilePicPath = null;
    public MoreMenuFragment() {
        new LocaleManager();
    }

    /**
     * Delivered on the main thread because it changes profilePicView. Events with any index other
     * than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public  void ImageChangeEvent(ImageRef imageRef) {

        if(imageRef.index==1)
        {
            Log.d("imageChieChangeEvents", "ImageChangeEvent:       " + imageRef.index);
            // Reference comparison; an Uri.EMPTY placeholder shows the default icon instead of a
            // load. The tap on the picture opens what the event brings.
            if (imageRef.uri == Uri.EMPTY) {
                profilePicPath = null;
                profilePicView.setImageResource(R.drawable.ic_profile_icon);
            } else {
                // Kept as the URI's string form and later sent to ImageDisplayActivity as the
                // "profile_path" extra.
                profilePicPath = imageRef.uri.toString();
                RequestCreator requestCreator = Picasso.get().load(imageRef.uri);
                requestCreator.placeholder(R.drawable.ic_profile_icon);
                requestCreator.into(profilePicView);
            }
        }

    }


    //Set Online Status Of User
    public void setPresence(Presence.Mode presenceMode) {
        // The steps run in order: send, save, collapse. A NullPointerException in any of them
        // shows the network alert instead. If the send throws, the save is skipped, so the stored
        // presence keeps its old value and the menu stays open.
        try {
            XmppConnectionManager.getInstance().sendPresence(presenceMode);
            AppPreferences.getInstance().savePresence(presenceMode.toString());
            presenceMenu.collapse();
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), getString(R.string.network_alert), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The null check covers calls made before onCreateView has found the menu.
     */
    public void collapseMenu() {
        if (presenceMenu != null) {
            presenceMenu.collapse();
        }
    }

    /**
     * Casts the host to MainMenuActivity, so hosting this fragment elsewhere throws
     * ClassCastException. The buttons call this after setPresence even when that call failed.
     */
    public void refreshMainActivity() {
        ((MainMenuActivity) getActivity()).updatePresenceIcon();
    }

    /**
     * Maps the saved presence string to the button to press: "available", "away", "dnd" to busy
     * and "xa" to out to lunch, matching the Mode names setPresence saves. For "dnd", only
     * busyButton ends up pressed. Any other string leaves all four buttons as they were.
     */
    public void updatePresenceButtons() {
        String presenceStatus = AppPreferences.getInstance().getPresence();
        switch (presenceStatus) {
            case "available": {
                availableButton.setPressed(true);
                awayButton.setPressed(false);
                busyButton.setPressed(false);
                outToLunchButton.setPressed(false);
                break;
            }
            case "away": {
                availableButton.setPressed(false);
                awayButton.setPressed(true);
                busyButton.setPressed(false);
                outToLunchButton.setPressed(false);

                break;
            }
            case "dnd": {
                availableButton.setPressed(false);
                awayButton.setPressed(false);
                busyButton.setPressed(true);
                outToLunchButton.setPressed(false);

                break;
            }
            case "xa": {
                availableButton.setPressed(false);
                awayButton.setPressed(false);
                busyButton.setPressed(false);
                outToLunchButton.setPressed(true);
                break;
            }

        }
    }

    /**
     * Attaching throws unless the host implements MoreMenuListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MoreMenuFragment.MoreMenuListener) {
            MoreMenuFragment.MoreMenuListener mListener = (MoreMenuFragment.MoreMenuListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Has no methods; only the attach check uses it.
     */
    public interface MoreMenuListener {
    }

    /**
     * Settings opens SetActivity and add contact opens the system's new-contact screen. Invite
     * sends a plain-text recommendation through the chooser, and any exception it raises is
     * dropped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings: {
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            }
            case R.id.addContact: {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(intent);
                break;
            }
            case R.id.inViteFriends: {
                try
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Brideto");
                    String shareMessage="\nLet me recommend you this application\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.brideto.brideto" + "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share Via"));
                } catch(Exception e) {
                }
            }

        }

    }

    /**
     * Retained across configuration changes. The view, and with it the picture and buttons, is
     * rebuilt in onCreateView each time.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_menu, container, false);
        // Unregistered only in onDestroy, so a view rebuilt while the fragment is retained finds
        // it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The activity overlay that the call history screen makes visible is hidden on this
        // screen.
        overlayView = getActivity().findViewById(R.id.myView);
        overlayView.setVisibility(View.GONE);
        profilePicView = view.findViewById(R.id.profilePic);
        profileNameView = view.findViewById(R.id.profileName);
        profileNumberView = view.findViewById(R.id.profileNumber);
        settingsLayout = view.findViewById(R.id.settings);
        addContactLayout = view.findViewById(R.id.addContact);
        inviteFriendsLayout = view.findViewById(R.id.inViteFriends);
        settingsLayout.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);
        inviteFriendsLayout.setOnClickListener(this);
        // The stored profile_pic is treated as a local file path below, unlike the URI string that
        // an ImageRef event stores.
        prefs = AppPreferences.getInstance();
        profilePicPath = prefs.getString("profile_pic");
         // A path containing "Brideto_no_photo" marks a profile with no photo, so the default icon
         // is shown instead of loading the file.
         if(profilePicPath!=null)
         {
             if(profilePicPath.contains("Brideto_no_photo"))
             {
                 profilePicView.setImageResource(R.drawable.ic_profile_icon);
             }
             else
             {
                 RequestCreator requestCreator = Picasso.get().load(Uri.fromFile(new File(profilePicPath)));
                 requestCreator.placeholder(R.drawable.ic_profile_icon);
                 requestCreator.into(profilePicView);
             }
         }
         else
         {
             profilePicView.setImageResource(R.drawable.ic_profile_icon);
         }
        profilePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(profilePicPath!=null && !profilePicPath.contains("Brideto_no_photo"))
                {
                    // Sets NEW_TASK and starts the activity from getActivity(), passing the path
                    // and the stored user name.
                    Intent intent = new Intent(getActivity(), ImageDisplayActivity.class);
                    intent.setAction("profile_pic");
                    intent.putExtra("profile_path", profilePicPath);
                    intent.putExtra("remote_user_name", prefs.getString("name"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity(), "No profile photo", Toast.LENGTH_SHORT).show();
                }
            }
        });
        profileNameView.setText(prefs.getString("name"));
        profileNumberView.setText(prefs.getString("phone"));
        // Three buttons are found here and outToLunchButton further down. All four exist before
        // the menu can expand and call updatePresenceButtons.
        availableButton = view.findViewById(R.id.presence_availableFloatingButton);
        busyButton = view.findViewById(R.id.presence_busyFloatingButton);
        awayButton = view.findViewById(R.id.presence_awayFloatingButton);
        availableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "Available Click");
                setPresence(Presence.Mode.available);
                refreshMainActivity();


            }
        });
        busyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "Busy Click");
                setPresence(Presence.Mode.dnd);
                refreshMainActivity();


            }
        });
        awayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPresence(Presence.Mode.away);
                refreshMainActivity();


            }
        });
        outToLunchButton = view.findViewById(R.id.presence_out_to_lunch_FloatingButton);
        outToLunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPresence(Presence.Mode.xa);
                refreshMainActivity();


            }
        });
        presenceMenu = view.findViewById(R.id.presence_multipleActions);
        // Each expand re-reads the saved presence, so the pressed button always reflects the last
        // value saved.
        presenceMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                updatePresenceButtons();

            }

            @Override
            public void onMenuCollapsed() {
            }
        });

        return view;
    }

    /**
     * Paired with the registration in onCreateView. Because the instance is retained,
     * configuration changes do not reach here, and the subscription survives view rebuilds.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Collapses a menu left open and hides the action bar while this screen is visible; onStop
     * shows the action bar again.
     */
    @Override
    public void onResume() {
        super.onResume();
        collapseMenu();
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().show();
    }
}
