/*
 * Runs the login screen. Shortly after start the logo slides; when that animation ends the form is
 * revealed. A session already held by UserData skips straight to MediaLibraryActivity; otherwise
 * UserData is logged out and the fields fade in. Pressing the login button validates the trimmed
 * fields, shows a spinner and posts a one-minute timeout on the shared handler. LoginService then
 * answers through httpCallback, whose success or failure removes that timeout. The remember-me
 * checkbox decides whether the username is kept in shared preferences and whether the login
 * response is saved or only set in memory.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.network.DeepLinking;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.LoginService;
import app.brilator.com.turnkeyandroid.network.SettingsService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.iangclifton.android.floatlabel.FloatLabel;

import dmax.dialog.SpotsDialog;

import java.util.concurrent.TimeUnit;

public class SplashScreen extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Hold the trimmed credentials of the latest login attempt.
     */
    private String username, password;
    /**
     * Kept in a field so the dialog's OK button can dismiss the dialog it belongs to.
     */
    private AlertDialog alertDialog;
    private FloatLabel username_edittext, password_edittext;

    private ImageView logo;
    private Handler handler = new Handler();
    private RippleView rippleView;
    private TextView forgot_login;
    private SharedPreferences sharedPreferences;
    /**
     * The spinner for a login request; success, failure or the timeout each dismiss it.
     */
    private SpotsDialog dialog;
    /**
     * A single editor is reused by onClick and onCheckedChanged, so pending edits from one are
     * written by the other's apply or commit.
     */
    private SharedPreferences.Editor sp_editor;
    private CheckBox checkBox;
    /**
     * Both belong to the latest login attempt; the runnable checks the callback's isComplete to
     * decide whether the request has timed out.
     */
    private Runnable timeoutRunnable;
    private HttpCallback httpCallback;

    /**
     * Attempts to use the logged in user data, if not logged
     * in we check if rememberMe was checked before and updates the UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        this.username_edittext = (FloatLabel) findViewById(R.id.username);
        this.password_edittext = (FloatLabel) findViewById(R.id.password);
        this.checkBox = (CheckBox) findViewById(R.id.checkBox);
        this.rippleView = (RippleView) findViewById(R.id.more);
        this.forgot_login = (TextView) findViewById(R.id.forgot_login);

        // Both field labels use the scale-and-slide animation defined in CustomLabelAnimator
        // below.
        this.username_edittext.setLabelAnimator(new CustomLabelAnimator());
        this.password_edittext.setLabelAnimator(new CustomLabelAnimator());

        this.logo = (ImageView) findViewById(R.id.logo);
        this.handler = new Handler();

        rippleView.setOnClickListener(this);
        forgot_login.setOnClickListener(this);

        this.dialog = new SpotsDialog(this,R.style.spots_dialog_login);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.sp_editor = sharedPreferences.edit();

        // The saved state is applied before the change listener is attached below, so restoring it
        // does not run onCheckedChanged and rewrite preferences.
        checkBox.setChecked(sharedPreferences.getBoolean("rememberMe", false));

        int color = ContextCompat.getColor(this, R.color.colorAccent);
        checkBox.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        username_edittext.getEditText().getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        password_edittext.getEditText().getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // A missing key gives null, which setText shows as empty text.
        username_edittext.getEditText().setText(sharedPreferences.getString("username",null));
        password_edittext.getEditText().setText(sharedPreferences.getString("password",null));

        checkBox.setOnCheckedChangeListener(this);

        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate);

        // fillAfter keeps the logo where the translate animation ends instead of snapping back to
        // its start.
        animation.setFillAfter(true);
        final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                username_edittext.setVisibility(View.VISIBLE);
                password_edittext.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                rippleView.setVisibility(View.VISIBLE);
                forgot_login.setVisibility(View.VISIBLE);


                // Login state is checked only after the animation, so even a logged-in user sees
                // the logo move before leaving.
                if (UserData.getInstance().isLoggedIn())
                {
                    goToNextActivity();
                }
                else
                {
                    UserData.getInstance().logOut();
                    username_edittext.startAnimation(animationFadeIn);
                    password_edittext.startAnimation(animationFadeIn);
                    checkBox.startAnimation(animationFadeIn);
                    rippleView.startAnimation(animationFadeIn);
                    forgot_login.startAnimation(animationFadeIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The logo animation starts 50 ms after onCreate, through the same handler that later
        // carries the login timeout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                logo.startAnimation(animation);

            }
        }, 50);

    }

    /**
     * Simply goes to the Next Activity (Library)
     */
    private void goToNextActivity()
    {
        Intent intent = new Intent(SplashScreen.this, MediaLibraryActivity.class);
        // Extras from the intent that opened this screen are forwarded to the library. finish()
        // removes this screen from the back stack, so Back from the library does not return to the
        // login form.
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Handles a UI press, Trigger login routine based on collected credentials
     */
    @Override
    public void onClick(View v)
    {
        if (v == rippleView)
        {
            username = username_edittext.getEditText().getText().toString();
            password = password_edittext.getEditText().getText().toString();

            // Trimming first makes whitespace-only input count as empty, so it fails the check
            // below.
            username = username.trim();
            password = password.trim();

            if (!username.isEmpty() && !password.isEmpty())
            {

                if (checkBox.isChecked())
                {
                    // Only the username is written, and only when remember-me is checked at the
                    // moment of the attempt; apply writes it asynchronously.
                    sp_editor.putString("username", username);
                    // The password is never stored; a remembered session is kept by UserData.
                    sp_editor.remove("password");
                    sp_editor.apply();
                }
                // The runnable reads httpCallback, which is assigned a few lines later. It can
                // only run a minute after being posted, and that assignment has happened by then.
                // If the callback has not completed, the spinner is dropped and a timeout message
                // is shown, but the request itself is not cancelled.
                this.timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!httpCallback.isComplete()) {
                            Toast.makeText(SplashScreen.this, getResources().getString(R.string.service_timeout), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                };
                // TimeUnit converts one minute into 60000 ms.
                handler.postDelayed(this.timeoutRunnable, TimeUnit.MINUTES.toMillis(1));
                dialog.show();
                httpCallback = new HttpCallback() {
                    @Override
                    public void success(String result) {
                        // Removing the pending timeout here stops it from showing a stale timeout
                        // message after an answer has arrived.
                        dialog.dismiss();
                        handler.removeCallbacks(timeoutRunnable);
                        // Gson maps the reply onto LoginResponse; its success flag decides the
                        // outcome, and on success data.user_id and data.token are used.
                        LoginResponse loginResponse = new Gson().fromJson(result, LoginResponse.class);

                        if (!loginResponse.success) {
                            Toast.makeText(SplashScreen.this, getResources().getString(R.string.invalid_credentials), Toast.LENGTH_LONG).show();
                        } else {
                            // Deep-link data and the language setting are loaded with the new
                            // credentials before the library opens.
                            DeepLinking.instance().loadDeepLinkData(loginResponse.data.user_id,loginResponse.data.token);
                            SettingsService.handleLanguageSetting(SplashScreen.this);
                            // With remember-me checked, the response is persisted through
                            // UserData.save; otherwise it is set on UserData without saving.
                            if(checkBox.isChecked())
                            {
                                UserData.getInstance().save(loginResponse);
                            }
                            else
                            {
                                UserData.getInstance().setLoginResponseWithoutSaving(loginResponse);
                            }
                            goToNextActivity();
                        }
                    }

                    @Override
                    public void failure(String result) {
                        handler.removeCallbacks(timeoutRunnable);
                        dialog.dismiss();
                        // A transport failure shows the same invalid-credentials message as a
                        // rejected login.
                        Toast.makeText(SplashScreen.this, getResources().getString(R.string.invalid_credentials), Toast.LENGTH_LONG).show();
                    }
                };
                LoginService.login(username, password, "27100",httpCallback);
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.field_validation), Toast.LENGTH_LONG).show();
            }
        }
        else if (v == forgot_login)
        {
            showSupportDialog(this);
        }
    }

    /**
     * Listens for "Remember me" checkbox being checked and stores it in SharedPreferences for later call (if needed);
     * unchecking it forgets the stored credentials.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking removes the stored username and password keys; checking keeps them, and a
        // username is written only at the next login. commit writes these removals, the flag and
        // any edits still pending in the shared editor synchronously.
        if (!isChecked) {
            sp_editor.remove("username").remove("password");
        }
        sp_editor.putBoolean("rememberMe", isChecked).commit();

    }

    /**
     * Shows the customer support message in an alert dialog
     */
    private void showSupportDialog(Context context) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
        alertDialogBuilder.setMessage(getResources().getString(R.string.customer_support));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses through the field, which holds the dialog created below by the time
                // the button can be pressed.
                alertDialog.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a label by growing it from a flat, double-width strip, shifted right by half its
     * width, to normal size at x 0 while fading it in; hiding runs the same steps in reverse.
     * Example: for a label 201 pixels wide, integer division gives a shift of 100, so the label
     * starts at x=100 with scaleX 2 and scaleY 0.
     */
    private static class CustomLabelAnimator implements FloatLabel.LabelAnimator
    {
        static final float SCALE_X_SHOWN = 1.0f;
        static final float SCALE_X_HIDDEN = 2.0f;
        static final float SCALE_Y_SHOWN = 1.0f;
        static final float SCALE_Y_HIDDEN = 0.0f;

        @Override
        public void onDisplayLabel(View label) {
            float shift = label.getWidth() / 2;
            label.setScaleX(SCALE_X_HIDDEN);
            label.setScaleY(SCALE_Y_HIDDEN);
            label.setX(shift);
            label.animate()
                    .alpha(1.0f)
                    .scaleX(SCALE_X_SHOWN)
                    .scaleY(SCALE_Y_SHOWN)
                    .x(0.0f);
        }

        @Override
        public void onHideLabel(View label) {
            float shift = label.getWidth() / 2;
            label.setScaleX(SCALE_X_SHOWN);
            label.setScaleY(SCALE_Y_SHOWN);
            label.setX(0.0f);
            label.animate()
                    .alpha(0.0f)
                    .scaleX(SCALE_X_HIDDEN)
                    .scaleY(SCALE_Y_HIDDEN)
                    .x(shift);
        }
    }
}
