package com.brideto.brideto.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brideto.brideto.R;

/**
 * The screen after phone verification where the user sets up the profile. For now it only shows
 * its empty layout; the sign-up form comes later.
 */
public class ProfileInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
    }
}
