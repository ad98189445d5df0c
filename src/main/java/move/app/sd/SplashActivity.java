/*
 * Shows the splash screen and then hands off to AppManagerActivity. onCreate resets the AppChanged
 * preference to an empty string, wires the views, schedules the entrance animations, and calls
 * ReloadApp.reloadData with this activity. The animations are chained on the main looper. The logo
 * appears at 1000 ms and the app name 300 ms later. At 4000 ms the progress bar is hidden and the
 * Get Started card fades in. Tapping the card opens AppManagerActivity and finishes this activity,
 * and the back key does nothing.
 */
package move.app.sd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;

import move.app.sd.connection.ConnectionDetector;
import move.app.sd.util.ReloadApp;

//Activity Used for Splash screen
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences preferences;
    ConnectionDetector cd;

    private MaterialCardView splashGetStarted;
    private ImageView splashLogo;
    private TextView splashAppName;
    private ProgressBar splashProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        cd = new ConnectionDetector(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AppChanged", "");
        // apply updates the in-memory preferences at once and saves to disk in the background.
        editor.apply();

        initViews();
        startAnimations();

        splashGetStarted.setOnClickListener(this);

        ReloadApp reloadApp = new ReloadApp();
        reloadApp.reloadData(this);
    }

    private void initViews() {
        splashLogo = findViewById(R.id.splash_logo);
        splashAppName = findViewById(R.id.splash_text);
        splashProgress = findViewById(R.id.splash_progress);
        splashGetStarted = findViewById(R.id.splash_get_started);
    }

    private void startAnimations(){
        animateLogo();
        // Both this delay and the logo delay count from onCreate, so the card appears at 4000 ms
        // whatever the logo timing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            splashProgress.setVisibility(View.GONE);
            splashGetStarted.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            splashGetStarted.setVisibility(View.VISIBLE);
        }, 4000);
    }

    private void animateLogo(){
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            splashLogo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slideup_fade_in));
            splashLogo.setVisibility(View.VISIBLE);
            // Posted from inside the logo callback, so the 300 ms delay starts at 1000 ms and the
            // name appears about 1300 ms after onCreate.
            animateAppName();
        }, 1000);
    }

    private void animateAppName(){
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            splashAppName.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slideup_fade_in));
            splashAppName.setVisibility(View.VISIBLE);
        }, 300);
    }

    @Override
    public void onClick(View v) {
        startAppFlow();
    }

    void startAppFlow() {
        startActivity(new Intent(getApplicationContext(), AppManagerActivity.class));
        // finish removes the splash from the back stack, so pressing back in AppManagerActivity
        // does not return here.
        finish();
    }

    //Disable back key
    @Override
    public void onBackPressed() {
    }
}
