/*
 * Shows one post's image at full size with its poster's name and avatar, all taken from intent
 * extras, and lets the poster delete the post. The delete icon appears only when the current
 * user's formatted id matches the poster number. Tapping it checks connectivity, asks for
 * confirmation, and sends the post id in a POST request. Any reply Volley delivers as a success
 * replaces this screen with a fresh UserProfile for the same poster, while a failed request is
 * only logged.
 */
package com.brideto.brideto.UserProfile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.R;
import app.chat2.IdFormatter;
import app.prefs.AppPreferences;

import java.util.Hashtable;
import java.util.Map;

public class UserProfileDisplayGobal extends AppCompatActivity {
    ImageView backButton,profileImage,displayImage,deleteButton;
    TextView userNameView;
    String profilePicId;
    String userName;
    String userNumber;
    String myPhone;
    String postId;
    RequestQueue requestQueue;
    AppPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_image_display);
        preferences = AppPreferences.getInstance();
        profilePicId = getIntent().getStringExtra("user_profile_pic");
        userName = getIntent().getStringExtra("user_name");
        String postedDate = getIntent().getStringExtra("posted_date");
        String mediaUrl = getIntent().getStringExtra("media_url");
        userNumber = getIntent().getStringExtra("user_number");
        // Kept in a field because the confirm button's callback passes it to deletePost later.
        postId = getIntent().getStringExtra("post_id");

        backButton = findViewById(R.id.backNavigation);
        userNameView = findViewById(R.id.userName);
        profileImage = findViewById(R.id.profilePic);
        displayImage = findViewById(R.id.displayImage);
        deleteButton = findViewById(R.id.delete);
        // The sender name from AppPreferences is formatted before the comparison, and the match
        // ignores case.
        myPhone=IdFormatter.format(preferences.getSenderName());
        // A null user_number extra compares unequal and hides the button.
        if (myPhone.equalsIgnoreCase(userNumber)){
            deleteButton.setVisibility(View.VISIBLE);
        }else {
            deleteButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the dialog opens, so taps made while offline only
                // show a toast and never reach deletePost.
                if (isNetworkAvailable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileDisplayGobal.this);
                    builder.setTitle("Are You sure you want to delete?");
                    builder.setIcon(R.drawable.ic_baseline_delete_24);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deletePost(postId);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the whole screen, not just the dialog.
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(getApplicationContext(), "Your are not Connected to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        userNameView.setText(userName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A .jpeg suffix is appended to the media_url extra, so a base of .../p1 loads
        // .../p1.jpeg. Glide is given the application context rather than this activity.
        String imageNameUrl = mediaUrl+".jpeg";
        Glide.with(getApplicationContext()).load(imageNameUrl)
                .into(displayImage);

        // The same avatar rule as UserProfile: the placeholder name shows the bundled icon, and
        // any other value becomes a .jpeg URL, with the icon shown as a placeholder while it
        // loads.
        if (profilePicId.contains("Brideto_no_photo")){
            profileImage.setImageResource(R.drawable.ic_profile_icon);
        }
        else {
            String profileImageUrl ="https://mm1.chatapp.example/webpath2/"+profilePicId+".jpeg";
            Log.e("Profile",profileImageUrl);
            RequestCreator requestCreator = Picasso.get().load(profileImageUrl);
            requestCreator.placeholder(R.drawable.ic_profile_icon);
            requestCreator.into(profileImage);
        }
    }
    /**
     * A network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    private void deletePost(String postId) {
        String url = "https://mm1.chatapp.example/webpath1/delete_post.php";
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, url,
                new ResponseListener(),
                new ErrorListener()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("feed_id", postId);
                return params;
            }
        };
        // The same retry policy as the feed load: a 120,000 ms starting timeout and up to two
        // retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0F));
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this);
        }
        this.requestQueue.add(stringRequest);
    }
    public class ResponseListener implements Response.Listener<String> {

        public String payload;
        @Override
        public void onResponse(String response) {

            // The body is only logged and not inspected, so any reply Volley delivers as a success
            // is taken as a deletion.
            Log.e("Api Response",response);

                Toast.makeText(getApplicationContext(),"This Data Deleted",Toast.LENGTH_LONG).show();
                // Reopen the profile so the feed is reloaded
                Intent intent = new Intent(UserProfileDisplayGobal.this,UserProfile.class);
                // These three extras are the ones UserProfile.onCreate reads, so the new screen
                // rebuilds its header and requests the feed again.
                intent.putExtra("user_profile_pic", profilePicId);
                intent.putExtra("user_name", userName);
                intent.putExtra("user_number", userNumber);
                startActivity(intent);
                // Finishing after startActivity takes this screen off the back stack, so Back from
                // the profile does not return to the deleted post.
                UserProfileDisplayGobal.this.finish();

        }
    }
    public class ErrorListener implements Response.ErrorListener {
        public String payload;
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("TAG","In error=");
            // On failure nothing is shown to the user and the screen stays open, so the delete can
            // be tried again.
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
