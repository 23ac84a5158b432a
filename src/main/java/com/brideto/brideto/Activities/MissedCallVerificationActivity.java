/*
 * Verifies the user's phone number by requesting a missed call and then checking a six-digit code
 * entered on an on-screen keyboard. requestMissedCall sends a GET with the stored phone number,
 * and onVerificationResult either saves the returned cipher and restarts the countdown, or shows
 * the retry button. When VerificationCodeView reports a complete code, verifyCode compares it with
 * the last six characters of the saved cipher. On a match, verification_state is set to "1" and
 * the user moves on to ProfileInfoActivity. The fields secondsLeft, countDownTimer and cipher are
 * shared by the timer, the network callbacks and the result handlers.
 */
package com.brideto.brideto.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.ResultCallback;
import app.prefs.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.brideto.brideto.R;
import com.brideto.brideto.UI.VerificationCodeView;
import com.brideto.brideto.UI.VerificationPinKeyboard;

import org.json.JSONException;
import org.json.JSONObject;

public class MissedCallVerificationActivity extends AppCompatActivity implements VerificationCodeView.CodeCompleteListener {

    CountDownTimer countDownTimer;
    AppPreferences prefs;
    TextView timerText;
    TextView verificationText;
    Button retryButton;
    RelativeLayout parentLayout;
    private Toolbar toolbar;
    VerificationCodeView codeView;
    Button wrongNumberButton;
    String cipher=null;
    String phoneNumber;
    String status;

    private VerificationPinKeyboard keyboard;


    /**
     * Decremented once per timer tick, and reset to 59 each time a new countdown starts or a code
     * is rejected.
     */
    int secondsLeft=59;

    /**
     * The phone number is appended directly to this query string when the request is built.
     */
    String missedCallUrl ="https://www.cognalys.com/api/v2/request_missed_call/?app_id=YOUR_APP_ID&access_token" +
            "=YOUR_ACCESS_TOKEN&mobile=";


    @Override
    public void onCodeComplete(String code) {
        // Keys stay disabled until the failure animation finishes and re-enables them, so no
        // digits can be typed while a code is being checked.
        keyboard.disableKeys();
        verifyCode(code);
    }

    public void verifyCode(String code) {

        // the entered code is checked against the last six characters of the stored cipher
        String myCipher = prefs.getVerifyCipher();
        // For example, a stored cipher ending in "...482913" accepts only "482913". A stored
        // cipher shorter than six characters would make substring throw.
        String cipherLastDigits = myCipher.substring(myCipher.length() -6);

        if (cipherLastDigits.equals(code)) {
            keyboard.showSuccess().addCallback(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Once this is "1", PhoneNumberActivity skips straight to ProfileInfoActivity
                    // on later launches.
                    prefs.putString("verification_state", "1");
                    Intent intent = new Intent(getApplicationContext(), ProfileInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();
                }
            });

        } else {
            keyboard.showFailure().addCallback(new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // After a wrong code the state returns to "ready to retry": the code
                            // field is cleared, the timer is stopped and hidden, and the retry
                            // button is shown.
                            status = "Failed";
                            codeView.clear();
                            secondsLeft = 59;
                            retryButton.setVisibility(View.VISIBLE);
                            // countDownTimer is always set here, because onCreate calls
                            // startCountdown before any code can be entered.
                            countDownTimer.cancel();
                            timerText.setVisibility(View.INVISIBLE);
                            keyboard.enableKeys();
                        }

            });
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missed_call_verification);

        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setTitle("Verification");

        prefs = AppPreferences.getInstance();
        parentLayout = findViewById(R.id.parentId);
        codeView = findViewById(R.id.code);
        timerText = findViewById(R.id.phoneNumberVerificationTimer);
        verificationText = findViewById(R.id.verificationText);
        // The number shown to the user and later sent in requestMissedCall both come from the
        // "phone" preference saved earlier in the flow.
        phoneNumber = prefs.getString("phone");
        verificationText.setText(getString(R.string.write_code_string1) +" "+ phoneNumber+"."+
                getString(R.string.write_code_string2));
        retryButton = findViewById(R.id.retryButton);
        keyboard = findViewById(R.id.keyboard);
        keyboard.setOnKeyPressListener(i -> {
            // The keyboard sends a non-negative value for a digit and a negative value for delete.
            if (i >= 0) {
                codeView.addDigit(i);
            } else {
                codeView.removeDigit();
            }
        });
        wrongNumberButton = findViewById(R.id.wrong_number);
        wrongNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the state so PhoneNumberActivity does not redirect to
                // ProfileInfoActivity, and the user can enter a different number.
                prefs.putString("verification_state", "0");
                startActivity(new Intent(MissedCallVerificationActivity.this, PhoneNumberActivity.class));
                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMissedCall();
            }
        });
        codeView.setOnCompleteListener(this);
        // The countdown starts when the screen opens, so retry stays hidden until the first minute
        // runs out.
        startCountdown();

    }


    public void requestMissedCall(){
        StringRequest stringRequest= new StringRequest(Request.Method.GET, missedCallUrl+phoneNumber,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Miscalled API Response", response);
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(response);
                            // If the body is a JSON object with a "status" field, that value
                            // replaces the raw text. If parsing fails, the raw body itself is
                            // compared below.
                            if (jObj.has("status"))
                                response = jObj.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only "success" or "failed" (ignoring case and surrounding spaces)
                        // changes the UI; any other response leaves the screen as it is.
                        if(response.trim().equalsIgnoreCase("success")){
                            try {
                                cipher = jObj.getString("cipher");
                                // the calling number sits at positions 12 to 22 of the cipher
                                cipher = cipher.substring(12, 23);
                                Log.e("Missed Call Number", cipher);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onVerificationResult(phoneNumber,1);

                        }else if(response.trim().equalsIgnoreCase("failed")){
                            onVerificationResult(phoneNumber, 0);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Every request error is treated as a failed verification; the network snackbar is
                // shown in addition to that, and only for connection-type errors.
                onVerificationResult(phoneNumber, 0);
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Snackbar.make(parentLayout, getString(R.string.network_alert), Snackbar.LENGTH_LONG).show();
                }
            }
        }){};

        // A new request queue is created on every call to this method.
        RequestQueue requestQueue= Volley.newRequestQueue(getApplicationContext());


        int socketTimeout = 5000;//5 seconds
        // Each attempt waits up to 5 seconds, with one retry. A backoff multiplier of 1 keeps the
        // retry's timeout at 5 seconds as well.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    public void startCountdown(){
       // Runs for 60 seconds with one tick per second, and the 59-to-0 label comes from
       // secondsLeft rather than from millisUntilFinished.
       countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Single-digit values are zero-padded, so 7 shows "00:07" while 42 shows "00:42".
                if(secondsLeft<10){
                    timerText.setVisibility(View.VISIBLE);
                    timerText.setText("00:0"+String.valueOf(secondsLeft));
                    secondsLeft-- ;
                }else{
                    timerText.setVisibility(View.VISIBLE);
                    timerText.setText("00:"+String.valueOf(secondsLeft));
                    secondsLeft-- ;
                }
            }

            @Override
            public void onFinish() {
                // When time runs out the timer is hidden and retry is offered, but a code can
                // still be typed and checked.
                retryButton.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
             }
        }.start();

    }



    public void onVerificationResult(String phoneNumber, int verificationResult) {
        if (verificationResult == 1){

            Log.e("vERIFICATION","Verfication Success");

            retryButton.setVisibility(View.INVISIBLE);
            // Saves the trimmed cipher that verifyCode later reads back through getVerifyCipher.
            prefs.putString("verify_cipher",cipher);
            timerText.setVisibility(View.VISIBLE);
            startCountdown();
            // Puts the displayed seconds back to 59 for the countdown that has just been started.
            secondsLeft=59;
        } else if (verificationResult == 0)   {

            retryButton.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);
            // Clearing the cipher means a failed request leaves nothing behind for the next
            // success to be confused with.
            cipher=null;

        }

    }


}
