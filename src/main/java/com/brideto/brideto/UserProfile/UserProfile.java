/*
 * Shows another user's profile from intent extras, keeps a progress dialog up while that user's
 * posts are fetched, and fills a three-column staggered grid with them. onCreate reads the extras,
 * loads the avatar and wires the message button to open a chat. It then either sends the feed
 * request or, when offline, closes the dialog and shows a toast. The request runs on a Volley
 * queue made on first use. ResponseListener parses the reply into feedItems and sets the adapter,
 * while ErrorListener reports failure, and each of these endings dismisses the static
 * progressDialog.
 */
package com.brideto.brideto.UserProfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.R;
import com.brideto.brideto.StaggerdGlobalFeed.FeedItem;
import app.chat2.XmppConnectionManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {
    ImageView profileImage;
    Button sendMessageButton;
    TextView nameView;
    String profilePic;
    String userName;
    String userNumber;
    String profilePicUrl;
    RecyclerView feedRecycler;
    /**
     * Shown at the start of onCreate and dismissed by whichever ending the load takes.
     */
    public static ProgressDialog progressDialog;
    /**
     * Posts parsed from feed replies. The list is appended to and never cleared here, so each
     * reply adds to what earlier replies put in.
     */
    private final List<FeedItem> feedItems = new ArrayList<>();
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The content is set after show() and the window background is made transparent, so only
        // the custom progress layout is visible.
        progressDialog.setContentView(R.layout.custom_progress_recycler);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        profileImage = findViewById(R.id.profilePic);
        nameView = findViewById(R.id.profileName);
        sendMessageButton = findViewById(R.id.sendMessage);
        profilePic = getIntent().getStringExtra("user_profile_pic");
        userName = getIntent().getStringExtra("user_name");
        userNumber = getIntent().getStringExtra("user_number");
        nameView.setText(userName);
        Log.e("Errot",userNumber);
        // A placeholder name means there is no uploaded photo, so the bundled icon is shown and
        // the raw value is passed on to chat unchanged. Any other value is turned into a full
        // image URL by adding the host path and a .jpeg suffix.
        if (profilePic.contains("Brideto_no_photo")){
            profileImage.setImageResource(R.drawable.ic_profile_icon);
            profilePicUrl=profilePic;

        }
        else {
            profilePicUrl ="https://mm1.chatapp.example/webpath2/"+profilePic+".jpeg";
            Log.e("Profile",profilePicUrl);
            RequestCreator requestCreator = Picasso.get().load(profilePicUrl);
            requestCreator.placeholder(R.drawable.ic_profile_icon);
            requestCreator.into(profileImage);
        }
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HeyPickupApplication.getInstance(), ChatActivity.class);
                // The chat partner is addressed as number@DOMAIN. Both mute extras are passed as
                // the string "0", not as numbers.
                i.putExtra("com.heypickcup.Activities.chatActivity.remoteuser",userNumber+"@"+XmppConnectionManager.DOMAIN);
                i.putExtra(ChatActivity.USERNAME_EXTRA,userName);
                i.putExtra("profilepic",profilePicUrl);
                i.putExtra("mute_until","0");
                i.putExtra("mute_index","0");
                i.putExtra("com.hey.heypickup.Activities.chatActivity.initiator", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        feedRecycler = findViewById(R.id.recyclerView);
        // Three columns stacked vertically, with item heights allowed to differ.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        feedRecycler.setLayoutManager(layoutManager);
        if (isNetworkAvailable()) {
            loadUserFeed("0", userNumber);
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "Please Make Sure You Are Connected To Internet", Toast.LENGTH_SHORT).show();
        }
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so the request can still fail
        // and land in ErrorListener.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    private void loadUserFeed(String skip,String userJid) {
        String url = "https://mm1.chatapp.example/webpath1/fetch_user_feed.php";
        // Both listeners are inner classes, so their callbacks work directly on this activity's
        // views and list.
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, url,
                new ResponseListener(),
                new ErrorListener()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // Removes all whitespace from the JID, so "91 98765 43210" becomes "919876543210".
                String username = userJid.replaceAll("\\s+","");
                Log.e("Trim",username);
                params.put("skip", skip);
                params.put("user_jid",username);
                return params;
            }
        };
        // Starts with a 120,000 ms timeout and allows up to two retries before ErrorListener is
        // called.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0F));
        // The queue is made on first use and reused by later calls.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this);
        }
        this.requestQueue.add(stringRequest);
    }
    public class ResponseListener implements  Response.Listener<String>{

        public String payload;

        @Override
        public void onResponse(String response) {

            Log.e("Api Response",response);
            // Dismissed before parsing, so a malformed reply still clears the dialog.
            progressDialog.dismiss();
            try {
                //Convert into JSON array
                JSONArray jsonArray = new JSONArray(response);
                // The reply must be a JSON array whose first element is itself the array of post
                // objects, so [[{...},{...}]] yields two items.
                JSONArray mainArray = jsonArray.getJSONArray(0);
                FeedItem item;
                for (int i = 0 ; i < mainArray.length();i++){

                    JSONObject jsonFeed = mainArray.getJSONObject(i);
                    // All ten keys must be present with matching types. One bad post raises
                    // JSONException, which ends the loop before the adapter is set, while the
                    // items already added stay in feedItems.
                    item = new FeedItem(jsonFeed.getInt("newfeed_id"),
                            jsonFeed.getString("feed_userjid"),
                            jsonFeed.getString("media_url"),
                            jsonFeed.getString("feed_type"),
                            jsonFeed.getInt("feed_status"),
                            jsonFeed.getString("post_date"),
                            jsonFeed.getString("post_time"),
                            jsonFeed.getString("sender_name"),
                            jsonFeed.getString("user_profile"),
                            jsonFeed.getString("thumbnail_url"));
                    feedItems.add(item);

                }
                UserPostsAdapter userPostsAdapter = new UserPostsAdapter(UserProfile.this, feedItems);
                feedRecycler.setAdapter(userPostsAdapter);
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.e("TAG", e.getMessage());
            }


        }
    }
    public class ErrorListener implements Response.ErrorListener{
        public String payload;
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("TAG","In error=");
            // Every kind of Volley failure, including a timeout after the retries, dismisses the
            // dialog and shows the same toast.
            progressDialog.dismiss();
            Toast.makeText(UserProfile.this, "Could Not Load The Posts", Toast.LENGTH_SHORT).show();
            if (error instanceof NetworkError) {
            } else if (error instanceof ServerError) {
            } else if (error instanceof AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof TimeoutError) {
            }
            Log.d("TAG", "Failed with error msg:\t" + error.getMessage());
        }
    }
}
