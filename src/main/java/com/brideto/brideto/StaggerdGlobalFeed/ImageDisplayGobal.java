/*
 * Full-screen viewer for one image post, opened by the feed adapter with the poster's profile
 * picture key, name, number and media URL as intent extras. onCreate reads those extras into
 * fields, binds the views, and loads the image with Glide by appending ".jpeg" to the media URL.
 * Tapping the profile picture or the name sends the same three user extras to UserProfile and
 * finishes this screen; the back arrow just finishes it.
 */
package com.brideto.brideto.StaggerdGlobalFeed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.R;
import com.brideto.brideto.UserProfile.UserProfile;

public class ImageDisplayGobal extends AppCompatActivity {

    ImageView backButton,profilePic,displayImage;
    /**
     * Filled once in onCreate and read later by the click listeners, which copy them into the
     * profile intent.
     */
    String userName,userNumber,profilePicUrl;
    TextView userNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display_gobal);

        profilePicUrl = getIntent().getStringExtra("user_profile_pic");
        userName = getIntent().getStringExtra("user_name");
        getIntent().getStringExtra("posted_date");
        String mediaUrl = getIntent().getStringExtra("media_url");
        userNumber = getIntent().getStringExtra("user_number");

        backButton = findViewById(R.id.backNavigation);
        userNameView = findViewById(R.id.userName);
        profilePic = findViewById(R.id.profilePic);
        displayImage = findViewById(R.id.displayImage);
        userNameView.setText(userName);

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ImageDisplayGobal.this, UserProfile.class);

                i.putExtra("user_profile_pic", profilePicUrl);
                i.putExtra("user_name", userName);
                i.putExtra("user_number", userNumber);
                startActivity(i);
                // Finishing here means that pressing back on the profile screen skips this viewer
                // and returns to the screen below it.
                ImageDisplayGobal.this.finish();
            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ImageDisplayGobal.this, UserProfile.class);

                i.putExtra("user_profile_pic", profilePicUrl);
                i.putExtra("user_name", userName);
                i.putExtra("user_number", userNumber);
                startActivity(i);
                ImageDisplayGobal.this.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDisplayGobal.this.finish();
            }
        });
        // Uses the application context, so the request follows the app lifecycle rather than this
        // activity's; the extra holds the URL without its extension.
        Glide.with(getApplicationContext()).load(mediaUrl+".jpeg").into(displayImage);

        // Requires a non-null user_profile_pic extra; a key containing the marker text gets the
        // bundled icon instead of a network fetch.
        if (profilePicUrl.contains("Brideto_no_photo")) {
            profilePic.setImageResource(R.drawable.ic_profile_icon);
        } else {
            // Any other key becomes a CDN URL, e.g. key abc becomes .../webpath2/abc.jpeg, and
            // Picasso shows the icon as a placeholder until it loads.
            String url = "https://cdn.example/webpath2/" + profilePicUrl + ".jpeg";
            Log.e("Profile",url);
            RequestCreator creator =
                    Picasso.get().load(url);
            creator.placeholder(R.drawable.ic_profile_icon);
            creator.into(profilePic);
        }
    }
}
