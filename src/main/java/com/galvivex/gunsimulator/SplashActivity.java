/*
 * Runs a small gun toy inside one activity by showing one of four stacked RelativeLayouts at a
 * time: splash, weapon choice, weapon firing and a target. SetState hides the current layout,
 * shows the next one, stores its id in m_state and wires that layout's buttons, and onBackPressed
 * walks the same chain backwards. A shared bullet count, m_bullets, is spent by the fire button
 * and by taps on the target and redrawn by UpdateWeaponBullets, with all sounds played from one
 * SoundPool loaded in onCreate. Around this, onCreate loads a banner and caches an interstitial,
 * several screen changes call interstitial(), which falls back through three ad libraries, and
 * showCookies shows a one-time notice when isEU reports true.
 */
package com.galvivex.gunsimulator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AdOptions;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialListener;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.util.List;
import java.util.TimeZone;

public class SplashActivity extends Activity {

    /**
     * mainActivity points at the most recently created instance, set near the end of onCreate, and
     * keeps pointing at it until another onCreate replaces it.
     */
    public static Activity mainActivity;
    /**
     * isVisible is set true in onCreate and false in onStop, except while an AppBrain interstitial
     * is on screen (adVisible), so an ad covering the activity does not count as leaving it.
     */
    public static boolean isVisible = true;
    public static boolean adVisible = false;

    //--------------------------------//
    // Main constants
    public enum Weapon {
        /**
         * The weapons form a ring: the right button steps pistol, shotgun, rifle, pistol and the
         * left button steps the other way, while ShootSound and UpdateWeaponSelection map each one
         * to its sound and image.
         */
        pistol,
        shotgun,
        rifle
    }
    /**
     * Two-letter codes that isEU treats as a match; contains compares against each constant's name
     * ignoring case, so "de" and "DE" both match, and null or any other text returns false.
     */
    private enum EUCountry {AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL, PL, PT, RO, SK, SI, ES, SE, GB, GF, PF, TF, EL, UK, ME, IS, AL, RS, TR, MK;
        public static boolean contains(String myVal) {
            for (EUCountry c : EUCountry.values()) {
                if (c.name().equalsIgnoreCase(myVal))
                    return true;
        }return false;}}

    // Widgets
    int m_state;
    /**
     * Current weapon; it starts as pistol in onCreate and carries over across screen changes
     * because nothing resets it.
     */
    Weapon m_weapon;
    /**
     * Remaining rounds, kept within 0 to 5: every refill sets it to exactly 5 and every shot
     * decrements it only while it is above 0.
     */
    int	m_bullets;
    /**
     * Same object as this; the rating dialog's click handlers use it to open the store.
     */
    Context m_context;
    DialogRating m_ratingDiag;

    // Audio
    private SoundPool spool;
    float volume;
    /**
     * Sample ids returned by SoundPool.load in onCreate; every play call passes one of them as its
     * handle.
     */
    int sound_reload, sound_pistol, sound_shotgun, sound_rifle;

    // Advertisement
    AdRequest adRequest;
    /**
     * Created and given its first load by ads_cacheInterstitial, then reloaded after each close,
     * so the next interstitial() call can find a loaded ad.
     */
    InterstitialAd interstitial;
    AppEventsLogger logger;

    // Rating dialog
    boolean rating_showed = false;

    // Game Ini
    GameIni	gameIni;


    @Override
    protected void onResume() {
        super.onResume();
        // Reports activation to AppEventsLogger on each resume; onPause reports the matching
        // deactivation.
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
    @Override
    protected void onStop() {
        // While an AppBrain interstitial is presented the activity stops behind it, and leaving
        // isVisible true in that case keeps the ad from counting as the app going away.
        if (!adVisible)
            isVisible = false;
        // Sends a start request for the GameMenu service on every stop; a service that is already
        // running gets another start request rather than a second instance.
        startNewService(null);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Frees the loaded samples; spool must not be played after this.
        spool.release();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(R.style.FullscreenTheme);

        // The content view is set after requestWindowFeature and the theme because window features
        // have to be requested before content is added.
        setContentView(R.layout.activity_splash);

        // The second call replaces the first, so the orientation that stays in force is fixed
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Audio
        m_state = R.id.layout_splash;
        m_context = this;
        // Up to 10 samples can play at once, on the music stream, so the media volume keys control
        // them.
        spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound_reload = spool.load(this, R.raw.reload, 1);
        sound_pistol = spool.load(this, R.raw.pistol_shot, 1);
        sound_shotgun = spool.load(this, R.raw.shotgun_shot, 1);
        sound_rifle = spool.load(this, R.raw.rifle_shot, 1);

        // Example: a music level of 9 out of a maximum of 15 gives volume 0.6 for both channels.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // volume holds the music stream's current level as read here, as the 0..1 fraction of its
        // maximum that SoundPool takes, and is not updated later.
        volume = actualVolume / maxVolume;

        // Widgets
        m_weapon = Weapon.pistol;
        // Starts with a full magazine of 5.
        m_bullets = 5;
        // m_state already holds the splash layout, so this first call hides and reshows the same
        // layout while wiring the start button.
        SetState(R.id.layout_splash);

        // The logger must exist before banner, ads_cacheInterstitial and showCookies run, because
        // their callbacks and showCookies itself log through it.
        logger = AppEventsLogger.newLogger(this);

        // Advertisement
        banner();
        // Shows a progress dialog that stays up until the first interstitial load finishes or
        // fails.
        ads_cacheInterstitial();

        showCookies();

        mainActivity = this;

        // Game.ini
        gameIni = new GameIni(this);

        // Set again here besides its initializer because the static flag may still hold false from
        // an earlier instance's onStop.
        isVisible = true;
    }


    // Start service
    public void startNewService(View view) {
        // The View parameter, which fits a layout onClick handler, is ignored; onStop passes null.
        Intent startIntent = new Intent(this, GameMenu.class);
        startService(startIntent);
    }
    public void stopNewService(View view) {
        // Stops the service that startNewService starts, addressed by an intent for the same
        // class.
        Intent stopIntent = new Intent(this, GameMenu.class);
        stopService(stopIntent);
    }


    // Appbrain advert
    private void appbrain_interstitial() {
        // Last fallback of interstitial(), reached only after MobileCore reports that it could not
        // show an ad.
        AdOptions ao = new AdOptions();
        // adVisible is set while the interstitial is presented and cleared on dismiss. onStop reads
        // it to decide whether the app is still visible.
        ao.setListener(new InterstitialListener() {
            @Override
            public void onDismissed(boolean wasClicked) {
                adVisible = false;
                Log.d("APPBRAIN", "onDismissed");
            }
            @Override
            public void onPresented() {
                adVisible = true;
                Log.d("APPBRAIN", "onPresented");
                logger.logEvent("interstitial_appbrain_showed");
            }
            @Override
            public void onClick() {
                Log.d("APPBRAIN", "onClick");
            }
        });
        // The options carry the listener above, whose callbacks keep adVisible in step with the ad
        // on screen.
        AppBrain.getAds().showInterstitial(this, ao);
    }

    // Banner load
    private void banner() {
        // Loads the AdMob banner; the AppBrain banner view is initialized and revealed only after
        // that load fails, and both outcomes are logged.
        AdView mAdView = findViewById(R.id.adView);
        // This local adRequest shadows the field of the same name, which only
        // requestNewInterstitial sets.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logger.logEvent("banner_admob_showed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.logEvent("banner_admob_failed");
                AppBrain.init(SplashActivity.this);

                View appbrain_banner = findViewById(R.id.appbrain_banner);
                appbrain_banner.setVisibility(ImageButton.VISIBLE);
            }
        });
    }
    // Interstitial show
    public void interstitial() {
        // Ad cascade: the AdMob interstitial if it is loaded, otherwise MobileCore, and if
        // MobileCore reports a failure, AppBrain. A call made while another app is in front shows
        // nothing and only logs.
        if (isAppOnForeground(this)) {
            logger.logEvent("isAppOnForeground_yes");
            if (interstitial.isLoaded()) {
                // Closing this ad fires onAdClosed, which requests the next one.
                interstitial.show();
                logger.logEvent("interstitial_admob_showed");
            } else {
                logger.logEvent("interstitial_admob_failed");
                MobileCore.showInterstitial(SplashActivity.this, new CallbackResponse() {
                    public void onConfirmation(TYPE type) {
                        // Any response outside these four failure types counts as shown; for
                        // example INTERSTITIAL_NOT_READY logs a failure and moves on to AppBrain.
                        if ((!type.equals(TYPE.INTERSTITIAL_SHOW_ERROR))
                                && (!type.equals(TYPE.INTERSTITIAL_NOT_READY))
                                && (!type.equals(TYPE.INTERSTITIAL_ALREADY_SHOWING))
                                && (!type.equals(TYPE.INTERSTITIAL_NO_CONNECTION))
                                ) {
                            logger.logEvent("interstitial_mobilecore_showed");
                        } else {
                            logger.logEvent("interstitial_mobilecore_failed");
                            appbrain_interstitial();
                        }
                    }
                });

            }
        } else {
            logger.logEvent("isAppOnForeground_no");
        }
    }
    // Cache interstitial
    public void ads_cacheInterstitial() {
        // Indeterminate dialog with an empty title and message, shown at once; the listener below
        // dismisses it when the first load ends either way.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "", true);
        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // loadAd returns right away and its outcome arrives through the listener set below.
        requestNewInterstitial();
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // An InterstitialAd shows its ad only once, so a new load is requested after every
                // close to keep one ready.
                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if(proDialog!=null)
                {
                    // Later reloads triggered by onAdClosed reach this branch too and call dismiss
                    // again on the same dialog.
                    proDialog.dismiss();
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Dismissing on failure as well keeps a failed load from leaving the dialog up.
                if(proDialog!=null)
                {
                    proDialog.dismiss();
                }
            }
        });
    }
    private void requestNewInterstitial() {
        adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);
    }
    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND; a null list or no match gives false, and only a process named
     * exactly after the package can match.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    // EU COOKIES
    public boolean isEU(Activity activity) {
        // Runs three checks in order: SIM country, network country, then time zone, and the first
        // that finds a listed code or a European zone returns true at once. A check that throws,
        // or a time zone id shorter than 10 characters, marks that check failed, and any failure
        // also yields true, so false comes only from three checks that all complete without a
        // match.
        boolean simCheckFailed = false, networkCheckFailed = false, timeZoneCheckFailed = false;
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // devcountry
            String devcountry = tm.getSimCountryIso();
            // A value of any other length, empty included, is skipped without marking the check
            // failed; for example "de" becomes "DE" and matches.
            if (devcountry != null && devcountry.length() == 2) { // make sure it's exactly 2
                devcountry = devcountry.toUpperCase();
                if (EUCountry.contains(devcountry)) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            simCheckFailed = true;
        }
        // Error on checking devcountry
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA phones and NONE phones don't have this info
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                if (tm.getNetworkCountryIso() != null && tm.getNetworkCountryIso().length() == 2) { // make sure it's exactly 2
                    String loccountry = tm.getNetworkCountryIso();
                    loccountry = loccountry.toUpperCase();
                    if (EUCountry.contains(loccountry)) {
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            networkCheckFailed = true;
        }
        // Error on checking loccountry
        try {
            String tz = TimeZone.getDefault().getID().toLowerCase();
            // Short ids such as "utc" count as a failed check and so make the result true;
            // "europe/berlin" contains "euro" and returns true at once, while "america/new_york"
            // falls through as a clean negative.
            if (tz.length() < 10) {
                // Fail
                timeZoneCheckFailed = true;
            } else if (tz.contains("euro")) {
                // Success
                return true;
            }
            // false
        } catch (Exception e) {
            // Error
            timeZoneCheckFailed = true;
        }
        // Error on checking timezone
        // Return true if any of the countryChecks errored
        if (simCheckFailed || networkCheckFailed || timeZoneCheckFailed) {
            return true;
        } else {
            // Successfully checked countryCodes,
            // but just looks like never in Europe
            return false;
        }
    }

    public void showCookies() {
        // The notice appears only while isFirstRun is still true and isEU reports true. The flag
        // is cleared only by pressing OK on a dialog that cannot be cancelled, so users for whom
        // isEU is false keep the flag and isEU runs again on every launch.
        final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        if (isFirstRun && isEU(this)) {
            TextView container = new TextView(this);
            container.setText(R.string.cookies_msg);
            container.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Cookies")
                    .setView(container)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // commit writes the flag synchronously before the click handler
                            // returns.
                            settings.edit().putBoolean("isFirstRun", false).commit();
                        }})
                    .show();
            // Logged when the dialog is shown, not when it is acknowledged.
            logger.logEvent("Cookies_showed");
        } else {
            logger.logEvent("Cookies_not_showed");
        }
    }

    // -------------------------------------------------- //

    // BACK KEY
    @Override
    public void onBackPressed() {
        // Back steps through the screens in reverse: target to weapon, weapon to weapon choice,
        // choice to splash with an interstitial attempt, and on the splash asks before finishing.
        // super.onBackPressed is never called, so the back key alone only closes the activity
        // through the Yes button.
        switch (m_state) {
            case R.id.layout_target:
                SetState(R.id.layout_weapon);
                break;

            case R.id.layout_weapon:
                SetState(R.id.layout_ins1);
                break;

            case R.id.layout_ins1:
                SetState(R.id.layout_splash);
                interstitial();
                break;

            case R.id.layout_splash:
                new AlertDialog.Builder(this)
                        .setTitle("Exit")
                        .setMessage("Are you sure you want to exit?")
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // No needs no action because the dialog dismisses itself after a
                            // button click.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .show();
                break;
        }
    }

    // SETS ACTIVE STATE
    public void SetState(int state) {
        // Hides the layout named by m_state before showing the new one, so m_state must always
        // hold a layout id that exists in the content view. Each call reattaches the chosen
        // layout's click listeners, replacing the previous ones, so repeated visits do not stack
        // handlers.
        RelativeLayout current = findViewById(m_state);
        current.setVisibility(RelativeLayout.INVISIBLE);

        RelativeLayout next = findViewById(state);
        next.setVisibility(RelativeLayout.VISIBLE);

        m_state = state;

        switch (m_state)
        {
            case R.id.layout_splash:
                ImageButton button_start = findViewById(R.id.button_start);
                button_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Start moves to weapon choice and tries an interstitial right away.
                        SetState(R.id.layout_ins1); interstitial();
                    }
                });
                break;

            case R.id.layout_ins1:
                // The weapon images are refreshed on entry so the choice screen shows the weapon
                // kept from earlier.
                UpdateWeaponSelection();

                ImageButton button_left = findViewById(R.id.button_left);
                button_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (m_weapon)
                        {
                            case pistol:
                                m_weapon = Weapon.rifle;
                                break;
                            case shotgun:
                                m_weapon = Weapon.pistol;
                                break;
                            case rifle:
                                m_weapon = Weapon.shotgun;
                                break;
                        }
                        UpdateWeaponSelection();
                    }
                });

                ImageButton button_right = findViewById(R.id.button_right);
                button_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (m_weapon)
                        {
                            case pistol:
                                m_weapon = Weapon.shotgun;
                                break;
                            case shotgun:
                                m_weapon = Weapon.rifle;
                                break;
                            case rifle:
                                m_weapon = Weapon.pistol;
                                break;
                        }
                        UpdateWeaponSelection();
                    }
                });

                ImageButton button_weapon_select = findViewById(R.id.button_weapon_select);
                button_weapon_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SetState(R.id.layout_weapon);
                    }
                });
                break;


            case R.id.layout_weapon:
                // The rating dialog opens only on the first entry to the weapon screen in this
                // instance's life; rating_showed is an instance field, so a newly created activity
                // shows it again.
                if (!rating_showed) {
                    rating_showed = true;
                    m_ratingDiag = new DialogRating(m_context);
                    m_ratingDiag.show();
                    // Both rating buttons are looked up in the dialog's own views after show(),
                    // not in the activity's layout.
                    final ImageButton button_yes = m_ratingDiag.findViewById(R.id.button_rating_yes);
                    button_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            m_ratingDiag.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens this app's store page through the market scheme; when no app
                            // handles that intent the exception is only logged, so the tap just
                            // closes the dialog.
                            intent.setData(Uri.parse("market://details?id="+m_context.getApplicationContext().getPackageName()));
                            try {
                                m_context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.d("RATING", "no app to open the store");
                            }
                        }
                    });

                    final ImageButton button_no = m_ratingDiag.findViewById(R.id.button_rating_no);
                    button_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            m_ratingDiag.dismiss();
                            // Declining the rating leads to an interstitial attempt.
                            interstitial();
                        }
                    });
                }
                // Entering the weapon screen with an empty magazine reloads it at once with the
                // reload sound, so the screen opens with 5 rounds.
                if (m_bullets <= 0) {
                    spool.play(sound_reload, volume, volume, 1, 0, 1f);
                    m_bullets = 5;
                }
                // Bullets
                final ImageButton button_bullet1 = findViewById(R.id.button_bullet1);
                // Tapping any of the five bullet icons refills to 5 with the reload sound; this
                // button sets the count before playing and the others after, with the same result.
                button_bullet1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_bullets = 5;
                        spool.play(sound_reload, volume, volume, 1, 0, 1f);
                        UpdateWeaponBullets();
                    }
                });

                final ImageButton button_bullet2 = findViewById(R.id.button_bullet2);
                button_bullet2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        spool.play(sound_reload, volume, volume, 1, 0, 1f);
                        m_bullets = 5; UpdateWeaponBullets();
                    }
                });

                final ImageButton button_bullet3 = findViewById(R.id.button_bullet3);
                button_bullet3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        spool.play(sound_reload, volume, volume, 1, 0, 1f);
                        m_bullets = 5; UpdateWeaponBullets();
                    }
                });

                final ImageButton button_bullet4 = findViewById(R.id.button_bullet4);
                button_bullet4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        spool.play(sound_reload, volume, volume, 1, 0, 1f);
                        m_bullets = 5; UpdateWeaponBullets();
                    }
                });

                final ImageButton button_bullet5 = findViewById(R.id.button_bullet5);
                button_bullet5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        spool.play(sound_reload, volume, volume, 1, 0, 1f);
                        m_bullets = 5; UpdateWeaponBullets();
                    }
                });
                // Bullets end

                final ImageButton button_weapon_shoot = findViewById(R.id.button_weapon_shoot);
                button_weapon_shoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Firing with an empty magazine reloads instead of shooting; otherwise the
                        // gun image tilts, the weapon's sound plays and one round is spent.
                        // Example: at 1 round a press leaves 0 and hides every bullet icon, and
                        // the next press refills to 5.
                        if (m_bullets <= 0) {
                            m_bullets = 5;
                            spool.play(sound_reload, volume, volume, 1, 0, 1f);
                        } else {
                            // Rotates from 6 to 12 degrees around the image centre, given as 0.5
                            // of its own width and height.
                            RotateAnimation rotateAnimation = new RotateAnimation(6.0f, 12.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            button_weapon_shoot.startAnimation(rotateAnimation);
                            ShootSound();
                            m_bullets--;
                        }
                        UpdateWeaponBullets();
                    }
                });

                final ImageButton button_target = findViewById(R.id.button_target_select);
                button_target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moving to the target screen also tries an interstitial.
                        SetState(R.id.layout_target);
                        interstitial();
                    }
                });

                // Syncs the bullet icons with the count, which the empty-magazine reload above may
                // have changed.
                UpdateWeaponBullets();
                break;

            case R.id.layout_target:
                // Entering the target screen hides all five shot marks, clearing those from an
                // earlier visit, while the bullet count carries over from the weapon screen.
                ImageView label_shot1 = findViewById(R.id.label_shot1);
                ImageView label_shot2 = findViewById(R.id.label_shot2);
                ImageView label_shot3 = findViewById(R.id.label_shot3);
                ImageView label_shot4 = findViewById(R.id.label_shot4);
                ImageView label_shot5 = findViewById(R.id.label_shot5);
                label_shot1.setVisibility(ImageView.INVISIBLE);
                label_shot2.setVisibility(ImageView.INVISIBLE);
                label_shot3.setVisibility(ImageView.INVISIBLE);
                label_shot4.setVisibility(ImageView.INVISIBLE);
                label_shot5.setVisibility(ImageView.INVISIBLE);
                // Bottom button
                ImageButton button_back = findViewById(R.id.button_back);
                button_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SetState(R.id.layout_weapon);
                    }
                });
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down on the target screen counts. With rounds left, the mark chosen is
        // numbered by the current count, so with 5 rounds the first tap uses label_shot5 and later
        // taps work down to label_shot1, while an empty magazine reloads to 5 instead. Touches
        // consumed by a view never reach this method.
        boolean hit = m_state == R.id.layout_target;
        hit &= event.getAction() == MotionEvent.ACTION_DOWN;
        if (hit) {
            if (m_bullets > 0) {
                // Bullet shoot
                ImageView label_shot;
                ShootSound();
                switch (m_bullets)
                {
                    case 1:label_shot = findViewById(R.id.label_shot1);break;
                    case 2:label_shot = findViewById(R.id.label_shot2);break;
                    case 3:label_shot = findViewById(R.id.label_shot3);break;
                    case 4:label_shot = findViewById(R.id.label_shot4);break;
                    case 5:label_shot = findViewById(R.id.label_shot5);break;
                    default: label_shot = null;break;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)label_shot.getLayoutParams();

                // Raw coordinates are relative to the screen, and they place the mark's top-left
                // corner, not its centre, at the touch point.
                params.leftMargin = (int) event.getRawX();
                params.topMargin = (int) event.getRawY();
                label_shot.setLayoutParams(params);

                label_shot.setVisibility(ImageView.VISIBLE);
                m_bullets--;// Bullet shoot end
            } else {
                spool.play(sound_reload, volume, volume, 1, 0, 1f);
                m_bullets = 5;
            }
        }
        // Returning false reports the event as not consumed.
        return false;
    }

    /**
     * Plays the current weapon's shot on both channels at the volume read in onCreate, with
     * priority 1, no loop and normal rate.
     */
    public void ShootSound() {
        if (m_weapon == Weapon.pistol) {
            spool.play(sound_pistol, volume, volume, 1, 0, 1f);
        } else if (m_weapon == Weapon.shotgun) {
            spool.play(sound_shotgun, volume, volume, 1, 0, 1f);
        } else if (m_weapon == Weapon.rifle) {
            spool.play(sound_rifle, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Sets the current weapon's image on both the choice button and the fire button, so the firing
     * screen needs no separate update.
     */
    public void UpdateWeaponSelection() {
        ImageButton button_weapon_select = findViewById(R.id.button_weapon_select);
        ImageButton button_weapon_shoot = findViewById(R.id.button_weapon_shoot);
        switch (m_weapon)
        {
            case pistol:
                button_weapon_select.setImageResource(R.drawable.label_pistol);
                button_weapon_shoot.setImageResource(R.drawable.label_pistol);
                break;
            case shotgun:
                button_weapon_select.setImageResource(R.drawable.label_shotgun);
                button_weapon_shoot.setImageResource(R.drawable.label_shotgun);
                break;
            case rifle:
                button_weapon_select.setImageResource(R.drawable.label_rifle);
                button_weapon_shoot.setImageResource(R.drawable.label_rifle);
                break;
        }
    }

    /**
     * Shows the first m_bullets icons and hides the rest; with 3, icons 1 to 3 are visible and 4
     * and 5 are hidden. A count outside 0 to 5 matches no case and leaves the icons as they were.
     */
    public void UpdateWeaponBullets() {
        ImageButton button_bullet1 = findViewById(R.id.button_bullet1);
        ImageButton button_bullet2 = findViewById(R.id.button_bullet2);
        ImageButton button_bullet3 = findViewById(R.id.button_bullet3);
        ImageButton button_bullet4 = findViewById(R.id.button_bullet4);
        ImageButton button_bullet5 = findViewById(R.id.button_bullet5);
        switch (m_bullets)
        {
            case 0:
                button_bullet1.setVisibility(ImageButton.INVISIBLE);
                button_bullet2.setVisibility(ImageButton.INVISIBLE);
                button_bullet3.setVisibility(ImageButton.INVISIBLE);
                button_bullet4.setVisibility(ImageButton.INVISIBLE);
                button_bullet5.setVisibility(ImageButton.INVISIBLE);
                break;
            case 1:
                button_bullet1.setVisibility(ImageButton.VISIBLE);
                button_bullet2.setVisibility(ImageButton.INVISIBLE);
                button_bullet3.setVisibility(ImageButton.INVISIBLE);
                button_bullet4.setVisibility(ImageButton.INVISIBLE);
                button_bullet5.setVisibility(ImageButton.INVISIBLE);
                break;
            case 2:
                button_bullet1.setVisibility(ImageButton.VISIBLE);
                button_bullet2.setVisibility(ImageButton.VISIBLE);
                button_bullet3.setVisibility(ImageButton.INVISIBLE);
                button_bullet4.setVisibility(ImageButton.INVISIBLE);
                button_bullet5.setVisibility(ImageButton.INVISIBLE);
                break;
            case 3:
                button_bullet1.setVisibility(ImageButton.VISIBLE);
                button_bullet2.setVisibility(ImageButton.VISIBLE);
                button_bullet3.setVisibility(ImageButton.VISIBLE);
                button_bullet4.setVisibility(ImageButton.INVISIBLE);
                button_bullet5.setVisibility(ImageButton.INVISIBLE);
                break;
            case 4:
                button_bullet1.setVisibility(ImageButton.VISIBLE);
                button_bullet2.setVisibility(ImageButton.VISIBLE);
                button_bullet3.setVisibility(ImageButton.VISIBLE);
                button_bullet4.setVisibility(ImageButton.VISIBLE);
                button_bullet5.setVisibility(ImageButton.INVISIBLE);
                break;
            case 5:
                button_bullet1.setVisibility(ImageButton.VISIBLE);
                button_bullet2.setVisibility(ImageButton.VISIBLE);
                button_bullet3.setVisibility(ImageButton.VISIBLE);
                button_bullet4.setVisibility(ImageButton.VISIBLE);
                button_bullet5.setVisibility(ImageButton.VISIBLE);
                break;
        }
    }
}
