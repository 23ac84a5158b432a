/*
 * Runs phone-number sign-in in two panels: the number panel checks the country code and number
 * with Android's phone pattern and libphonenumber, then asks Firebase PhoneAuthProvider to text a
 * code, and the code panel feeds digits from a custom pin keyboard into VerificationCodeView. When
 * the code is complete, the verification id that onCodeSent saved is combined with it into a
 * credential for FirebaseAuth, and a successful sign-in opens ProfileInfoActivity. Progress is
 * kept in AppPreferences under "verification_state" ("2" once a code is requested, "1" after
 * sign-in, "0" on reset), along with "id" and "phone", so onCreateView and onStart can reopen the
 * code panel and resend. A countdown timer holds back the resend button for 59 seconds.
 */
package app.auth.phone;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brideto.brideto.Activities.PhoneNumberActivity;
import com.brideto.brideto.Activities.ProfileInfoActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.UI.VerificationCodeView;
import com.brideto.brideto.UI.VerificationPinKeyboard;

import app.callback.ResultCallback;
import app.prefs.AppPreferences;

import java.util.concurrent.TimeUnit;

import org.webrtc.ContextUtils;

/**
 * Registers itself as the CodeCompleteListener of codeInputView, so a filled code arrives in
 * onCodeComplete and starts sign-in.
 */
public class PhoneVerificationFragment extends Fragment implements VerificationCodeView.CodeCompleteListener {


    public static final String TAG = PhoneVerificationFragment.class.getSimpleName();
    private CountryPickerListener mListener;
    private RelativeLayout phnRlCodes;
    RelativeLayout phoneNumberParent;
    RelativeLayout codeParent;
    private TextView txtCountry;
    private TextView phnEdtTxtPhone;
    private TextView txtCountryCode;
    TextView verificationTextView;
    TextView timerView;
    Button resendButton;
    Button wrongNumberButton;
    private Button btncontinue;
    TextView privacyPolicyView;
    VerificationCodeView codeInputView;
    private VerificationPinKeyboard keyboardView;

    LinearLayout myLayout;
    private PhoneNumberActivity.Country selectedCountry;
    /**
     * Number in international form with all whitespace removed, for example "+447911123456"; this
     * is what is sent to Firebase and stored as "phone".
     */
    String phoneNumber = null;
    /**
     * Same number in E.164 form, stored separately as "e164_phone".
     */
    String e164Number = null;

    private com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedPhone;
    /**
     * Token from the latest onCodeSent; also written to preferences as its string form under
     * "VERI_TOKEN".
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Created once in onCreateView and reused by every sendVerificationCode call, so each send
     * reports to the same callbacks.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    CountDownTimer countDownTimer;
    /**
     * Seconds shown by the resend timer; startResendTimer sets it to 59 and each tick lowers it by
     * one.
     */
    int secondsRemaining;
    String verificationStatus;
    String internationalNumber;
    public PhoneVerificationFragment() {
    }

    /**
     * The country is stored under "countries" and read back in onCreate, where it seeds the
     * country views if no country is saved yet.
     */
    public static PhoneVerificationFragment newInstance(PhoneNumberActivity.Country country, String param2) {
        PhoneVerificationFragment fragment = new PhoneVerificationFragment();
        Bundle args = new Bundle();
        args.putSerializable("countries", country);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Waits 600 ms before swapping panels; called after submitPhoneNumber's own 900 ms delay, so
     * the code panel appears about 1.5 s after Continue is pressed.
     */
    public void showVerificationCode() {
        // After this code is sent
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneNumberParent.setVisibility(View.GONE);
                codeParent.setVisibility(View.VISIBLE);
                verificationTextView.setText(getString(R.string.write_code_string1) +
                        " " + phoneNumber + "."
                        + getString(R.string.write_code_string2));
                startResendTimer();
            }
        }, 600);
    }

    /**
     * A loose first check only: null or empty gives false, otherwise Patterns.PHONE must match the
     * whole text; parseAndValidatePhone then applies libphonenumber's stricter rules.
     */
    private boolean isValidPhone(CharSequence phone) {
        if (!TextUtils.isEmpty(phone)) {
            return Patterns.PHONE.matcher(phone).matches();
        }
        return false;
    }

    /**
     * Sets the state back to "0", so a later onStart or onCreateView shows the number panel
     * instead of resending a code.
     */
    public void resetToPhoneInput() {
        AppPreferences.getInstance().put("verification_state","0");
        phoneNumberParent.setVisibility(View.VISIBLE);
        privacyPolicyView.setVisibility(View.VISIBLE);
        codeParent.setVisibility(View.GONE);
        btncontinue.setText("Continue");
        resendButton.setVisibility(View.GONE);
        phnEdtTxtPhone.setText("");
    }

    /**
     * Needs the verification id that onCodeSent saved under "id"; without it no request is
     * pending, so the pin is cleared and the resend button is shown.
     */
    private void verifyCode(String code) {
        if (AppPreferences.getInstance().get("id")!=null){


            try {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(AppPreferences.getInstance().get("id"),code);
                signInWithCredential(credential);

            }catch (Exception e){
                // If building the credential throws, only the pin is cleared, so the user can type
                // the code again.
                keyboardView.clearPinAsync();

            }


        }else {
            resetVerificationState();
        }


    }

    /**
     * Auto-retrieval times out after 60 seconds; the callbacks run on the main thread, so they may
     * touch views directly. mCallbacks must already exist, which onCreateView ensures before
     * onStart or any click can call this.
     */
    private void sendVerificationCode(String number) {
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(
                        number,        // Phone number to verify
                        60,                 // Timeout duration
                        TimeUnit.SECONDS,   // Unit of timeout
                        TaskExecutors.MAIN_THREAD,   // Executor for the callbacks
                        mCallbacks);        // OnVerificationStateChangedCallbacks


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to supply the country picker; any other host fails at once rather
        // than later on a null listener.
        if (context instanceof CountryPickerListener) {
            mListener = (CountryPickerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so mCallbacks, phoneNumber and the
        // timer fields are kept when the activity is recreated.
        setRetainInstance(true);
        if (getArguments() != null) {
            selectedCountry = (PhoneNumberActivity.Country) getArguments().getSerializable("countries");
            getArguments().getString("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parent = inflater.inflate(R.layout.fragment_phone_number, container, false);
        txtCountry = parent.findViewById(R.id.ph_num_txtcountry);
        phnEdtTxtPhone = parent.findViewById(R.id.ph_num_edttxtphone);
        myLayout = parent.findViewById(R.id.myLayout);
        RelativeLayout rlPhoneNumber = parent.findViewById(R.id.phoneNumberFragmentParentRelative);
        phoneNumberParent = parent.findViewById(R.id.phone_number_parent);
        codeParent = parent.findViewById(R.id.verification_code_parent);
        txtCountryCode = parent.findViewById(R.id.etxt_country_code);
        codeInputView = parent.findViewById(R.id.code);
        privacyPolicyView = parent.findViewById(R.id.privacyPolicy);
        timerView = parent.findViewById(R.id.phoneNumberVerificationTimer);
        verificationTextView = parent.findViewById(R.id.verificationText);
        resendButton = parent.findViewById(R.id.retryButton);
        keyboardView = parent.findViewById(R.id.keyboard);

        // State "2" means a code was requested earlier, so the view reopens on the code panel;
        // onStart then resends to the stored number.
        if (AppPreferences.getInstance().getVerificationState().equalsIgnoreCase("2")){
            phoneNumberParent.setVisibility(View.GONE);
            privacyPolicyView.setVisibility(View.GONE);
            codeParent.setVisibility(View.VISIBLE);
        }else {
            phoneNumberParent.setVisibility(View.VISIBLE);
            privacyPolicyView.setVisibility(View.VISIBLE);
            codeParent.setVisibility(View.GONE);
        }




        // The keypad reports digits as values of zero or more and delete as a negative value.
        keyboardView.setOnKeyPressListener(keyValue -> {
            if (keyValue >= 0) {
                codeInputView.addDigit(keyValue);
            } else {
                codeInputView.removeDigit();
            }
        });

        wrongNumberButton = parent.findViewById(R.id.wrong_number);
        // Returns to number entry, forgets the number and stops the countdown so it cannot reveal
        // the resend button later.
        wrongNumberButton.setOnClickListener(v -> {
            resetToPhoneInput();
            phoneNumber = null;
            if(countDownTimer != null) countDownTimer.cancel();
        });

        // Only works once a number has been submitted; the state is set to "0" and the 59-second
        // countdown restarts before the code is sent again.
        resendButton.setOnClickListener(v -> {
            if (phoneNumber != null) {
                AppPreferences.getInstance().put("verification_state","0");
                resendButton.setVisibility(View.GONE);
                startResendTimer();
                // send the code again
                if (phoneNumber != null) {
                    sendVerificationCode(phoneNumber);
                }
            }
        });

        privacyPolicyView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/home"));
            startActivity(intent);
        });
        codeInputView.setOnCompleteListener(this);


        btncontinue = parent.findViewById(R.id.ph_num_btncontinue);


        // Prefills the country only when none is stored yet; the code is shown as "+" plus the
        // dial code, for example "+44".
        if (!AppPreferences.getInstance().hasCountry() && selectedCountry != null) {
            txtCountryCode.setText("+" + selectedCountry.dialCode);
            txtCountry.setText(selectedCountry.name);
            AppPreferences.getInstance().setCountryIso(selectedCountry.isoCode);
        }
        phnEdtTxtPhone.setFocusableInTouchMode(true);

        phnRlCodes = parent.findViewById(R.id.phn_rl_codes);
        // The host shows the picker; the chosen country comes back through setCountry.
        phnRlCodes.setOnClickListener(v -> mListener.showCountryPicker());
        btncontinue.setOnClickListener(v -> {
            privacyPolicyView.setVisibility(View.GONE);
            submitPhoneNumber();
        });

        txtCountryCode.addTextChangedListener(new PhoneTextWatcher());

        fetchFcmToken();


        // The null check keeps the callbacks from an earlier onCreateView of this retained
        // fragment instead of making new ones.
        if (mCallbacks == null){

            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                    // When Firebase reads the SMS itself, each digit is fed into codeInputView the
                    // same way keypad presses are, unless the state is already "2".
                    String code = phoneAuthCredential.getSmsCode();
                    if (!AppPreferences.getInstance().getVerificationState().equalsIgnoreCase("2")){
                        if (code != null) {
                            for (char cd : code.toCharArray()) {
                                codeInputView.addDigit(Integer.parseInt(String.valueOf(cd)));
                            }
                        }
                    }

                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    // Failures, for example an invalid number or a quota error, are shown as a
                    // toast with Firebase's message.
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                    super.onCodeSent(id, token);
                    resendToken = token;

                    // The verification id is persisted so verifyCode can still build a credential
                    // after the fragment or process is recreated.
                    AppPreferences.getInstance().put("id", id);
                    AppPreferences.getInstance().put("VERI_TOKEN",String.valueOf(token));


                }
            };

        }
        return parent;
    }

    /**
     * Gives true only if every entry is PERMISSION_GRANTED; an empty array also gives true.
     */
    public boolean allPermissionsGranted(int [] grantResults){
        for (int result: grantResults){
            if(result != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG,"Permission Granted");
        // Only request code 102 is handled: when every permission is granted, the number
        // submission is run again.
        switch (requestCode){
            case 102:
                if (allPermissionsGranted(grantResults)){
                    submitPhoneNumber();
                }else{
                    Toast.makeText(getActivity(),"All permission need to Prcoceed Further",Toast.LENGTH_LONG).show();
                }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the listener keeps the fragment from holding the detached activity.
        mListener = null;
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // From API 23 on, onAttach(Context) runs on attach as well and already checks the
        // listener, so this overload only does the check on older platforms.
        if (Build.VERSION.SDK_INT > 22){
            return;
        }
        if (context instanceof CountryPickerListener) {
            mListener = (CountryPickerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Parse and validate given phone number by countryCode and phoneNumber according to countryISO code
     *
     * @param countryCode country calling code
     * @param phoneNumber xxx-xxx-xxxx
     * @return true if the phone number is valid; the formatted numbers are then stored in the fields
     */
    private boolean parseAndValidatePhone(String countryCode, String phoneNumber) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Integer.parseInt accepts the leading plus, so "+44" gives 44, which libphonenumber maps
        // to region "GB"; the number is then parsed as a national number of that region.
        String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        Phonenumber.PhoneNumber phone = null;
        try {
            phone = phoneUtil.parse(phoneNumber, regionCode);
        } catch (NumberParseException e) {
            System.err.println(e);
        }
        // A number that does not parse (phone still null) is invalid.
        boolean isValid = phone != null && phoneUtil.isValidNumber(phone);
        if (isValid) {

            // For a number like "07911 123456" in region GB, a valid result formats as "+44 7911
            // 123456", which loses its spaces below to become "+447911123456", and E.164 gives the
            // same digits.
            internationalNumber = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            this.phoneNumber = internationalNumber;
            Log.e("User Mobile Number :",this.phoneNumber);
            e164Number = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
            this.phoneNumber = this.phoneNumber.replaceAll("\\s+","");
            return true;
        } else {
            // An invalid or unparsable number shows the snackbar and puts the Continue button
            // back.
            showError(String.valueOf(phone),getString(R.string.invalid_phn_number));
            btncontinue.setClickable(true);
            btncontinue.setText("Continue");
            return false;
        }

    }

    /**
     * fetch firebase cloud messaging FCM tokken
     */
    public void fetchFcmToken(){
        // Fetches the Firebase instance ID token asynchronously and stores it under "tokken"; a
        // failed fetch is logged and nothing is stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        AppPreferences.getInstance().put("tokken",token);
                        Log.e("Mystery Token",token);

                    }
                });
    }


    /**
     * Clears the parsed phone when the country code is empty or not digits only.
     */
    public class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The country code view shows text like "+44", which is not digits only, so that text
            // clears parsedPhone; empty text clears it too.
            if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) {

            } else {
                parsedPhone = null;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface CountryPickerListener {
        void showCountryPicker();
    }

    /**
     * If nothing has focus, a fresh View stands in so the call still has a view whose window token
     * it can use.
     */
    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)  getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v == null)
            v = new View(getActivity());
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void startResendTimer() {
        // Runs 59 seconds with a 1 s tick; the field counts down on its own, so the first tick
        // shows "00:58" and later ticks go down to "00:01".
        secondsRemaining = 59;
        countDownTimer = new CountDownTimer(59000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                --secondsRemaining;

                // Below ten a zero is padded by hand, so 9 shows as "00:09" rather than "00:9".
                if (secondsRemaining < 10) {
                    timerView.setVisibility(View.VISIBLE);
                    timerView.setText("00:0" + String.valueOf(secondsRemaining));
                    // Reaching zero on a tick already hides the timer and shows resend, in case
                    // that tick comes before onFinish.
                    if (secondsRemaining == 0) {
                        timerView.setVisibility(View.GONE);
                        resendButton.setVisibility(View.VISIBLE);
                        secondsRemaining = 0;
                    }
                } else {
                    timerView.setVisibility(View.VISIBLE);
                    timerView.setText("00:" + String.valueOf(secondsRemaining));
                }
            }

            @Override
            public void onFinish() {
                Log.e("Finish",String.valueOf(secondsRemaining));
                timerView.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
                secondsRemaining = 0;
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "Unregistered broacast receiver");

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();

        // State "2" means the app was left with a code pending: the stored number gets a fresh
        // code, the prompt text and a new countdown, without waiting for user input.
        if (AppPreferences.getInstance().getVerificationState() != null && AppPreferences.getInstance().getVerificationState().equalsIgnoreCase("2")){
            phoneNumber = AppPreferences.getInstance().get("phone");
            if (phoneNumber != null){
                sendVerificationCode(phoneNumber);
                Log.e("Second Time",phoneNumber);
                verificationTextView.setText(getString(R.string.write_code_string1) +
                        " " + phoneNumber + "."
                        + getString(R.string.write_code_string2));
                startResendTimer();
            }
        }
    }

    public void resetVerificationState() {
        // Clears the pin first and only when that finishes marks the attempt failed, empties the
        // code view, offers resend, stops the countdown and hides the keypad.
        keyboardView.clearPinAsync().addCallback(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                verificationStatus = "Failed";
                codeInputView.clear();
                resendButton.setVisibility(View.VISIBLE);
                if(countDownTimer != null) countDownTimer.cancel();
                timerView.setVisibility(View.INVISIBLE);
                keyboardView.hide();
            }


        });
    }

    /**
     * Updates the same views and stored ISO code as the first-time prefill in onCreateView, but
     * always, even when a country is already saved.
     */
    public void setCountry(PhoneNumberActivity.Country country) {
        txtCountry.setText(country.name);
        txtCountryCode.setText("+" + country.dialCode);
        AppPreferences.getInstance().setCountryIso(country.isoCode);
    }

    /**
     * Shows the error in a snackbar and makes the phone input usable again.
     * @param phoneNumber
     * @param txt
     */

    public void showError(String phoneNumber, String txt){

        // Besides the message, Continue and the phone field are made clickable and focusable
        // again, so the user can retry.
        Snackbar mSnackbar = Snackbar.make(myLayout, txt + " ",
                Snackbar.LENGTH_LONG);

        mSnackbar.show();
        btncontinue.setClickable(true);
        phnEdtTxtPhone.setFocusable(true);
        phnEdtTxtPhone.setFocusableInTouchMode(true);
        phnEdtTxtPhone.setClickable(true);


    }

    public void submitPhoneNumber(){
        Log.e(TAG, "Click event");
        String phone = phnEdtTxtPhone.getText().toString().trim();
        String countryCode = txtCountryCode.getText().toString();
        // Three checks in order: both fields filled, Patterns.PHONE match, then libphonenumber;
        // each failure gives the same invalid-number snackbar.
        if (phone.length() > 0 & countryCode.length() > 0) {
            if (isValidPhone(phone)) {
                if (parseAndValidatePhone(countryCode, phone)) {
                    // The number is stored before sending so onStart can resend to it if the app
                    // is reopened with the state at "2".
                    AppPreferences.getInstance().put("phone",phoneNumber);
                    AppPreferences.getInstance().put("e164_phone", e164Number);
                    sendVerificationCode(phoneNumber);
                    // The panel switch waits 900 ms, and the state becomes "2" only inside this
                    // delayed step, together with hiding the keyboard.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btncontinue.setText("Code Sent");
                            hideKeyboard();
                            showVerificationCode();
                            AppPreferences.getInstance().put("verification_state","2");

                        }
                    }, 900);
                } else {
                    showError(phoneNumber,getString(R.string.invalid_phn_number));
                }
            } else {
                showError(phoneNumber,getString(R.string.invalid_phn_number));
            }
        } else {
            showError(phoneNumber,getString(R.string.invalid_phn_number));
        }
    }


    @Override
    public void onCodeComplete(String code) {
        // Locks the keypad so no more digits change the code while sign-in runs; a failed attempt
        // unlocks it through resetVerificationState clearing the pin.
        keyboardView.lockInput();

        verifyCode(code);
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance()
                .signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The next screen opens only after the keypad's success display
                            // finishes, and state "1" marks the number as verified.
                            keyboardView.showSuccess().addCallback(new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    Log.e(TAG, " verification Succees");
                                    Log.e(TAG, " user Number: " + phoneNumber);
                                    // user preferences
                                    AppPreferences.getInstance().put("phone",phoneNumber);
                                    AppPreferences.getInstance().put("verification_state","1");
                                    // Start the next activity
                                    Intent nextScreen = new Intent(ContextUtils.getApplicationContext(), ProfileInfoActivity.class);
                                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(nextScreen);

                                }
                            });
                        } else {
                            // unsuccessful verification
                            resetVerificationState();
                            String txt = "Somthing is wrong, we will fix it soon...";
                            // Only an invalid-credentials error, such as a wrong code, gets the
                            // specific message; any other failure gets the generic one.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                txt = "Invalid code entered...";
                            }
                            Snackbar snackbar = Snackbar.make(
                                    myLayout, txt, Snackbar.LENGTH_LONG);
                            snackbar.setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.show();


                        }
                    }
                });
    }
}
