/*
 * Launch screen. It picks and applies the stored or system-driven theme, plays a two-stage
 * logo-then-text animation, and, when the text animation ends, runs install checks before opening
 * MainActivity. onCreate seeds preferences through PrefsHelper and sets the theme before
 * super.onCreate and setContentView, then starts the animations. LayoutRevealListener links the
 * image animation to the text animation, and the text animation's end handler decides whether to
 * launch or finish. Preference strings "True", "FALSE" and "NULL" written by PrefsHelper drive the
 * theme and install decisions.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.c0.SignatureVerifier;

public final class SplashActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the animation callback uses it for the signature checks
     * and the launch intent.
     */
    private Context appContext;
    private TextView headerView, subHeaderView;
    private String currentTheme = "";


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs first so that the theme and check keys read below already exist on a fresh install.
        PrefsHelper.INSTANCE.initDefaults(this);
        currentTheme = PrefsHelper.INSTANCE.getString(this,"Current_Theme");
        String matchSystemTheme = PrefsHelper.INSTANCE.getString(this,"MATCH_SYSTEM_THEME");
        // True unless the stored value is exactly "True"; the default written on first launch is
        // "FALSE".
        boolean dontMatchSystemTheme = !matchSystemTheme.equals("True");
        boolean isNightModeActivated = false;

        try {
            // Follow the system theme only if the user has chosen to
            if (DeviceUtils.INSTANCE.isAndroid10Plus() && !dontMatchSystemTheme) {
                Configuration configuration = getResources().getConfiguration();
                // Masking keeps only the night bits of uiMode, so the other mode flags do not
                // affect the comparison.
                int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    // System is in night mode but no night theme is chosen yet
                    isNightModeActivated = (!currentTheme.equals("NIGHT_MODE") && !currentTheme.equals("NIGHT_MODE_AMOLED") && !currentTheme.equals("NIGHT_BLUE_MODE") && !currentTheme.equals("NIGHT_GRAY_MODE") && !currentTheme.equals("NIGHT_PINK_MODE") && !currentTheme.equals("NIGHT_ORANGE_MODE"));

                    Log.d("isNightModeActivated", "Night mode is active, we should set the theme to night : " + isNightModeActivated);
                }
            }
        }catch (Exception e){Log.d("Exception","Handled in theme setting splash");}

        if (isNightModeActivated) {
            // this means we should apply night theme.
            try {
                PrefsHelper.INSTANCE.putString(this,"Current_Theme","NIGHT_MODE");
            } catch (Exception e){Log.d("Exception","Handled in splash");}
            setTheme(R.style.AppThemeNight);
        } else {
            // Apply the theme the user has chosen
            applyTheme(this, currentTheme);
        }

        // The theme must already be set here, because setContentView inflates the layout with the
        // activity's current theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        appContext = this;

        headerView = findViewById(R.id.splash_Main_TextviewHeader);
        subHeaderView = findViewById(R.id.splash_Main_TextviewSubHeader);

        ImageView imageView = findViewById(R.id.splash_Main_ImageView);
        Glide.with(this).load(R.drawable.splash_without_shadow).into(imageView);

        try {
            if (headerView != null) {
                headerView.setText("QR Scanner Plus Barcode Reader");
            }
            if (subHeaderView != null) {
                subHeaderView.setText(getResources().getString(R.string.version_string));
            }
        } catch (Exception e) {e.printStackTrace();}

        startSplashAnimations();
    }

    /**
     * Applies the theme stored under the given name; MainActivity shares this mapping. An unknown
     * name leaves the manifest theme.
     */
    static void applyTheme(Activity activity, String currentTheme) {
        switch (currentTheme) {
            case "NIGHT_MODE":
                activity.setTheme(R.style.AppThemeNight);
                break;
            case "HORIZON_BLUE":
                activity.setTheme(R.style.AppThemeBlue);
                break;
            case "SOLAR_ORANGE":
                activity.setTheme(R.style.AppThemeOrange);
                break;
            case "FIRE_RED":
                activity.setTheme(R.style.AppThemeRed);
                break;
            case "DEEP_PINK":
                activity.setTheme(R.style.AppThemePink);
                break;
            case "COSMIC_INDIGO":
                activity.setTheme(R.style.AppThemeIndigo);
                break;
            case "ROCKET_GREY":
                activity.setTheme(R.style.AppThemeGrey);
                break;
            case "NIGHT_BLUE_MODE":
                activity.setTheme(R.style.AppThemeNightBlue);
                break;
            case "NIGHT_GRAY_MODE":
                activity.setTheme(R.style.AppThemeNightGray);
                break;
            case "CALM_TEAL":
                activity.setTheme(R.style.AppThemeTeal);
                break;
            case "DEEP_PURPLE":
                activity.setTheme(R.style.AppThemePurple);
                break;
            // "NULL" is getString's value for a missing key; HORIZON_BLUE is stored so that later
            // launches read a real theme name.
            case "NULL":
                PrefsHelper.INSTANCE.putString(activity,"Current_Theme","HORIZON_BLUE");
                activity.setTheme(R.style.AppThemePurple);
                break;
        }
    }

    /**
     * Builds a toast from custom_toast_layout, centered at the bottom and 120 pixels up. It shows
     * the toast only while the activity is not finishing; callers show it before calling finish(),
     * so the check still passes.
     */
    private void showCustomToast(String text, Context context) {
        try {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast_layout,
                    findViewById(R.id.custom_toast_container));

            TextView textView = layout.findViewById(R.id.text);
            textView.setText(text);

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 120);

            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);

            if (!SplashActivity.this.isFinishing()) {
                // Activity not closing
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image animation plays on logo_layout. Its end reveals splash_text_linl and starts the
     * text animation through LayoutRevealListener, and the text animation's end runs the checks
     * and navigation. reset() puts each freshly loaded animation in its initial state before use.
     */
    private void startSplashAnimations() {
        Animation splashImageAnim = AnimationUtils.loadAnimation(this,R.anim.splashimageanim);
        splashImageAnim.reset();
        Animation splashTextAnim = AnimationUtils.loadAnimation(this,R.anim.splashtextanim);
        splashTextAnim.reset();

        LinearLayout layout = findViewById(R.id.logo_layout);
        layout.clearAnimation();
        layout.startAnimation(splashImageAnim);

        LinearLayout layoutText = findViewById(R.id.splash_text_linl);

        splashImageAnim.setAnimationListener(new LayoutRevealListener(layoutText,splashTextAnim));

        splashTextAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Three gates run in order. A trusted result launches at once; otherwise a
                // one-time signature check may finish the activity; finally the stored
                // install-source and package-name flags decide between launching and finishing.
                try {
                    if (SignatureVerifier.INSTANCE.isTrusted(appContext)) {
                        // The app's key has not changed.
                        launchMainActivity();
                        return;
                    }
                }catch (Exception e){Log.d("Exception Handled","Handled");}

                // The signature is checked only once, the result is stored in the preferences
                try {
                    // A passing result stores "SAVED" so this block is skipped on later launches;
                    // a failing result stores nothing, so the check repeats on the next launch.
                    if (PrefsHelper.INSTANCE.getString(SplashActivity.this, "KEY_VALUE_SIGN_CHECK").equals("NULL")) {
                        // A return value of 0 counts as verified; any other value fails.
                        boolean isSignatureVerified = SignatureVerifier.INSTANCE.isSignatureValid(appContext) == 0;
                        if (!isSignatureVerified) {
                            showCustomToast("1The version of the app you're using isn't downloaded from Google Play. We recommend using the version from Google Play. Please uninstall this version and download the app from Google Play and try again.", SplashActivity.this);
                            try {
                                finish();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("came1", "came into this 2");
                            PrefsHelper.INSTANCE.putString(SplashActivity.this, "KEY_VALUE_SIGN_CHECK", "SAVED");
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}

                String installedFromPlayStore = PrefsHelper.INSTANCE.getString(SplashActivity.this,"APP_INSTALLED_FROM_GOOGLE_PLAY");
                String packageNameVerification = PrefsHelper.INSTANCE.getString(SplashActivity.this,"APP_PACKAGE_NAME_VERIFICATION_RESULT");
                // Example: install source "FALSE" with package "True" shows the toast and still
                // launches MainActivity. A package result other than "True" shows the toast and
                // finishes.
                if (!installedFromPlayStore.equals("True") || !packageNameVerification.equals("True")) {
                    showCustomToast("2The version of the app you're using isn't downloaded from Google Play. We recommend using the version from Google Play. Please uninstall this version and download the app from Google Play and try again.", SplashActivity.this);
                    if (!packageNameVerification.equals("True")) {
                        try {
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Also reached when the signature block above throws, since its exceptions are
                // only logged.
                launchMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts MainActivity and finishes the splash, so pressing Back from MainActivity does not
     * return here.
     */
    private void launchMainActivity(){
        try {
            Intent intent = new Intent(appContext, MainActivity.class);
            startActivity(intent);
            finish();
        }catch(Exception e){e.printStackTrace();}
    }

}
