/*
 * Drives SplashActivity through Robolectric, checking launch, the cookie notice, EU detection,
 * weapon selection, the rating prompt, shooting and reloading on the weapon and target screens,
 * the back key, the interstitial fallback chain and what happens on stop. Each test starts a fresh
 * activity through launch(), then acts by clicking views, dispatching touches and key events, and
 * pressing dialog buttons, idling the main looper after each so posted work such as ad load
 * answers runs. Results are read from view visibility, drawable resource ids, SoundPool playbacks
 * reached through the private spool field, dialogs recorded by ShadowDialog, and event names
 * logged under AppEventsLogger.TAG. The default time zone, AdRequest's fill switch and
 * SplashActivity.adVisible are static state that outlives a test, so setUp and tearDown save and
 * reset them.
 */
package com.galvivex.gunsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrainAds;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The bullet icons in magazine order; the shooting test expects the first `left` of them to
     * stay visible, so the last icon is the first to disappear.
     */
    private static final int[] BULLETS = {R.id.button_bullet1, R.id.button_bullet2,
            R.id.button_bullet3, R.id.button_bullet4, R.id.button_bullet5};

    /**
     * Saved before each test because tests change the JVM-wide default zone to steer isEU, and
     * tearDown must put it back.
     */
    private TimeZone m_zone;
    /**
     * Kept so a test can drive the lifecycle further, as the leaving tests do with pause().stop().
     */
    private ActivityController<SplashActivity> m_controller;
    private SplashActivity m_activity;

    @Before
    public void setUp() {
        m_zone = TimeZone.getDefault();
        // A long zone outside Europe with empty SIM and network countries: not in the EU.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        // All three are statics that survive into the next test; resetting them keeps each test's
        // outcome independent of the run order.
        TimeZone.setDefault(m_zone);
        AdRequest.setFill(false);
        SplashActivity.adVisible = false;
    }

    private void launch() {
        // setup() takes the activity through create, start, resume and visible, so the ad loads
        // and dialogs begun in onCreate exist when it returns.
        m_controller = Robolectric.buildActivity(SplashActivity.class).setup();
        m_activity = m_controller.get();
    }

    /**
     * AppEventsLogger logs each event name as the message under its tag, so this returns the
     * analytics events in the order they were sent; tests clear ShadowLog first when they need
     * only the events after a point.
     */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppEventsLogger.TAG))
            events.add(item.msg);
        return events;
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so the assert also fails for a
        // view with no handler; the idle then runs anything the click posted.
        assertTrue(m_activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The button is picked by its DialogInterface constant, for example BUTTON_NEUTRAL for the
     * cookie notice's OK.
     */
    private void clickDialog(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean visible(int id) {
        return m_activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int bulletsShown() {
        int shown = 0;
        for (int id : BULLETS)
            if (visible(id))
                shown++;
        return shown;
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now and metaState is 0; the coordinates are given in
        // window space, and the target test expects them back unchanged as a mark's margins.
        long now = SystemClock.uptimeMillis();
        m_activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void pressBack() {
        // Both edges are sent so the activity sees a full back press whichever edge it reacts to;
        // the idle runs whatever the press posts.
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSoundPool sounds() {
        // spool is a private field of SplashActivity, read by reflection, so renaming that field
        // breaks every sound assertion.
        return shadowOf((SoundPool) ReflectionHelpers.getField(m_activity, "spool"));
    }

    private int image(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which lets tests
        // compare a button's image with R.drawable labels.
        return shadowOf(((ImageButton) m_activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // The weapon screen, with the rating prompt declined.
    private void openWeaponScreen() {
        click(R.id.button_weapon_select);
        // The first entry to the weapon screen raises the rating prompt; DialogRating is a plain
        // Dialog, so its No button is found and clicked through the dialog's own views.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_rating_no).performClick();
    }

    // Launch
    @Test
    public void launchShowsSplashInLandscapeWithAdsRequested() {
        launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m_activity.getRequestedOrientation());
        assertTrue((m_activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(visible(R.id.layout_splash));
        assertFalse(visible(R.id.layout_ins1));
        assertFalse(visible(R.id.layout_weapon));
        assertFalse(visible(R.id.layout_target));
        // No ad server: the banner fails and AppBrain's banner takes its place.
        assertTrue(events().contains("banner_admob_failed"));
        assertTrue(visible(R.id.appbrain_banner));
        // The spinner closes once the interstitial load has ended.
        Dialog spinner = ShadowDialog.getShownDialogs().get(0);
        assertTrue(spinner instanceof ProgressDialog);
        assertFalse(spinner.isShowing());
        // Outside the EU there is no cookie notice.
        assertTrue(events().contains("Cookies_not_showed"));
        // ProgressDialog is an AlertDialog, so the spinner still being the latest one shows that
        // no cookie AlertDialog was built after it.
        assertSame(spinner, ShadowAlertDialog.getLatestAlertDialog());
        assertSame(m_activity, SplashActivity.mainActivity);
    }

    // Cookie notice
    @Test
    public void cookieNoticeShowsInTheEuUntilOkIsPressed() {
        // Paris is a long European zone id, so with empty SIM and network countries isEU answers
        // true and the notice appears.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        launch();
        AlertDialog cookies = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cookies", shadowOf(cookies).getTitle());
        assertFalse(shadowOf(cookies).isCancelable());
        TextView message = (TextView) shadowOf(cookies).getView();
        // The message must carry exactly one link span.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
        assertTrue(events().contains("Cookies_showed"));

        clickDialog(cookies, DialogInterface.BUTTON_NEUTRAL);
        // OK stores isFirstRun as false in localPreferences, which is what lets the second launch
        // skip the notice though the zone is still European.
        assertFalse(m_activity.getSharedPreferences("localPreferences", 0).getBoolean("isFirstRun", true));

        // Logs and dialog records are wiped so the second launch's checks see only its own events
        // and dialogs.
        ShadowLog.clear();
        ShadowDialog.reset();
        launch();
        assertTrue(events().contains("Cookies_not_showed"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void isEuChecksSimThenNetworkThenTimeZone() {
        launch();
        TelephonyManager tm = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty SIM and network countries with the New York zone from setUp give false.
        assertFalse(m_activity.isEU(m_activity));

        shadowOf(tm).setSimCountryIso("fr");
        assertTrue(m_activity.isEU(m_activity));
        shadowOf(tm).setSimCountryIso("US");
        assertFalse(m_activity.isEU(m_activity));

        // The SIM is still US, so a non-EU SIM country doesn't settle the answer; the network
        // country is tried next.
        shadowOf(tm).setNetworkCountryIso("de");
        assertTrue(m_activity.isEU(m_activity));
        // A CDMA phone's network country doesn't count.
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertFalse(m_activity.isEU(m_activity));

        // With a US SIM and a CDMA network, only the time zone is left to decide, and Berlin makes
        // it true.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        assertTrue(m_activity.isEU(m_activity));
        // A zone id under 10 characters is a failed check.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The failed zone check is answered with true, so the user is treated as being in the EU.
        assertTrue(m_activity.isEU(m_activity));
    }

    // Start and weapon selection
    @Test
    public void startOpensSelectionWhereArrowsWalkTheWeaponRing() {
        launch();
        ShadowLog.clear();
        click(R.id.button_start);
        assertTrue(visible(R.id.layout_ins1));
        assertFalse(visible(R.id.layout_splash));
        assertTrue(events().contains("interstitial_admob_failed"));
        assertEquals(R.drawable.label_pistol, image(R.id.button_weapon_select));

        // The ring holds three weapons starting at the pistol: right steps pistol, shotgun, rifle
        // and wraps to pistol, and left walks the same ring the other way.
        int[] right = {R.drawable.label_shotgun, R.drawable.label_rifle, R.drawable.label_pistol};
        for (int label : right) {
            click(R.id.button_right);
            assertEquals(label, image(R.id.button_weapon_select));
            // The shoot button's image follows the selector each step.
            assertEquals(label, image(R.id.button_weapon_shoot));
        }
        int[] left = {R.drawable.label_rifle, R.drawable.label_shotgun, R.drawable.label_pistol};
        for (int label : left) {
            click(R.id.button_left);
            assertEquals(label, image(R.id.button_weapon_select));
        }

        click(R.id.button_weapon_select);
        assertTrue(visible(R.id.layout_weapon));
        assertFalse(visible(R.id.layout_ins1));
    }

    // Rating prompt
    @Test
    public void ratingPromptShowsOnceAndYesOpensTheMarket() {
        launch();
        click(R.id.button_start);
        click(R.id.button_weapon_select);
        // The first entry to the weapon screen shows the prompt over it.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof DialogRating);
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.button_rating_yes).performClick();
        assertFalse(rating.isShowing());
        Intent market = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.galvivex.gunsimulator", market.getDataString());

        // Back returns to the selection screen, so the selector can be clicked again.
        pressBack();
        click(R.id.button_weapon_select);
        // The latest dialog is still the first prompt, so the second entry built no new one.
        assertSame(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingNoClosesThePromptAndTriesAnInterstitial() {
        launch();
        click(R.id.button_start);
        ShadowLog.clear();
        openWeaponScreen();
        // The latest dialog is the declined prompt, now hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events().contains("interstitial_admob_failed"));
        // No starts no activity, unlike Yes, which opens the market.
        assertNull(shadowOf(m_activity).getNextStartedActivity());
    }

    // Weapon screen
    @Test
    public void weaponTapsShootUntilEmptyThenReload() {
        launch();
        click(R.id.button_start);
        // One step right selects the shotgun, so shots play shotgun_shot.
        click(R.id.button_right);
        openWeaponScreen();
        assertEquals(5, bulletsShown());

        ImageButton weapon = (ImageButton) m_activity.findViewById(R.id.button_weapon_shoot);
        weapon.performClick();
        assertTrue(weapon.getAnimation() instanceof RotateAnimation);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.shotgun_shot).size());
        assertEquals(4, bulletsShown());
        assertFalse(visible(R.id.button_bullet5));
        // Each shot hides the highest visible icon; for example with left at 2, icons 0 and 1 stay
        // visible and 2 to 4 are hidden.
        for (int left = 3; left >= 0; left--) {
            click(R.id.button_weapon_shoot);
            assertEquals(left, bulletsShown());
            for (int i = 0; i < 5; i++)
                assertEquals(i < left, visible(BULLETS[i]));
        }
        assertEquals(5, sounds().getResourcePlaybacks(R.raw.shotgun_shot).size());

        // Empty: the tap reloads instead of firing.
        weapon.setAnimation(null);
        weapon.performClick();
        assertEquals(5, bulletsShown());
        assertTrue(sounds().wasResourcePlayed(R.raw.reload));
        assertNull(weapon.getAnimation());
        assertEquals(5, sounds().getResourcePlaybacks(R.raw.shotgun_shot).size());
    }

    @Test
    public void anyBulletIconReloads() {
        launch();
        click(R.id.button_start);
        openWeaponScreen();
        // Two shots leave three icons, then tapping this icon, even one the shots have hidden,
        // refills the magazine to five.
        for (int id : BULLETS) {
            click(R.id.button_weapon_shoot);
            click(R.id.button_weapon_shoot);
            assertEquals(3, bulletsShown());
            click(id);
            assertEquals(5, bulletsShown());
        }
        // One reload sound per icon, five in all.
        assertEquals(5, sounds().getResourcePlaybacks(R.raw.reload).size());
    }

    // Target screen, and the magazine it shares with the weapon screen
    @Test
    public void targetPressesLeaveMarksDownToShotOneThenReload() {
        launch();
        click(R.id.button_start);
        openWeaponScreen();
        ShadowLog.clear();
        // No arrow was clicked, so the pistol is chosen and target presses play pistol_shot.
        click(R.id.button_target_select);
        assertTrue(visible(R.id.layout_target));
        assertTrue(events().contains("interstitial_admob_failed"));

        // Marks are used from shot5 down to shot1, one per press, matching the five bullets of a
        // full magazine.
        int[] marks = {R.id.label_shot5, R.id.label_shot4, R.id.label_shot3, R.id.label_shot2, R.id.label_shot1};
        for (int i = 0; i < marks.length; i++) {
            // The coordinates change with each press so each mark's margins prove it sits where
            // its own press landed.
            touch(MotionEvent.ACTION_DOWN, 40 + i, 30 + i);
            View mark = m_activity.findViewById(marks[i]);
            assertTrue(mark.getVisibility() == View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mark.getLayoutParams();
            assertEquals(40 + i, params.leftMargin);
            assertEquals(30 + i, params.topMargin);
            // The next mark stays hidden until its own press.
            if (i + 1 < marks.length)
                assertFalse(visible(marks[i + 1]));
        }
        assertEquals(5, sounds().getResourcePlaybacks(R.raw.pistol_shot).size());

        // Moves and releases do nothing; a press with no bullets reloads.
        touch(MotionEvent.ACTION_MOVE, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertFalse(sounds().wasResourcePlayed(R.raw.reload));
        // The sixth press finds the magazine empty and reloads instead of firing.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(sounds().wasResourcePlayed(R.raw.reload));
        // No extra shot was played for the reloading press.
        assertEquals(5, sounds().getResourcePlaybacks(R.raw.pistol_shot).size());

        // Leaving the target screen and entering it again clears every mark.
        click(R.id.button_back);
        assertTrue(visible(R.id.layout_weapon));
        click(R.id.button_target_select);
        for (int id : marks)
            assertFalse(visible(id));
    }

    @Test
    public void enteringTheWeaponScreenEmptyReloads() {
        launch();
        click(R.id.button_start);
        openWeaponScreen();
        click(R.id.button_target_select);
        // Five presses on the target empty the magazine that the weapon screen shares, yet no
        // reload happens on the target screen.
        for (int i = 0; i < 5; i++)
            touch(MotionEvent.ACTION_DOWN, 40, 30);
        assertFalse(sounds().wasResourcePlayed(R.raw.reload));
        click(R.id.button_back);
        // Returning with an empty magazine reloads on entry, so all five icons show again.
        assertTrue(sounds().wasResourcePlayed(R.raw.reload));
        assertEquals(5, bulletsShown());
    }

    // Back key
    @Test
    public void backKeyWalksBackToSplashThenAsksBeforeExit() {
        launch();
        click(R.id.button_start);
        openWeaponScreen();
        click(R.id.button_target_select);
        // Back walks one screen at a time: target, weapon, selection, then the splash.
        pressBack();
        assertTrue(visible(R.id.layout_weapon));
        pressBack();
        assertTrue(visible(R.id.layout_ins1));
        ShadowLog.clear();
        pressBack();
        assertTrue(visible(R.id.layout_splash));
        // Leaving the selection screen for the splash tries an interstitial.
        assertTrue(events().contains("interstitial_admob_failed"));

        // At the splash, back asks first with an Exit dialog: the negative button keeps the
        // activity, the positive one finishes it.
        pressBack();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle());
        clickDialog(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(m_activity.isFinishing());

        pressBack();
        clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(m_activity.isFinishing());
    }

    // Interstitial chain
    @Test
    public void interstitialChainFallsFromAdmobToMobileCoreToAppBrain() {
        launch();
        ShadowLog.clear();
        // Traced with no fill: the app is in the foreground, AdMob has no loaded ad, MobileCore
        // answers not ready, and AppBrain is asked once, leaving its single log line.
        m_activity.interstitial();
        assertEquals(List.of("isAppOnForeground_yes", "interstitial_admob_failed",
                "interstitial_mobilecore_failed"), events());
        assertEquals(1, ShadowLog.getLogsForTag(AppBrainAds.TAG).size());
    }

    @Test
    public void loadedAdsAreShown() {
        // Fill is set before launch so the banner and the first interstitial both load.
        AdRequest.setFill(true);
        launch();
        assertTrue(events().contains("banner_admob_showed"));
        assertFalse(visible(R.id.appbrain_banner));
        // The spinner closes after a successful load too.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        ShadowLog.clear();
        m_activity.interstitial();
        assertEquals(List.of("isAppOnForeground_yes", "interstitial_admob_showed"), events());
        // Showing consumes the loaded ad; its close is posted to the main looper.
        assertFalse(m_activity.interstitial.isLoaded());
        // Closing it asks for the next one.
        shadowOf(Looper.getMainLooper()).idle();
        // The idle runs the close, whose handler loads again, and with fill on that load completes
        // in the same idle.
        assertTrue(m_activity.interstitial.isLoaded());
    }

    @Test
    public void noAdInTheBackground() {
        launch();
        // An entry for the app's own package marked as background makes the foreground check
        // answer no, so the chain stops before any ad network.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                m_activity.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager am = (ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ShadowLog.clear();
        m_activity.interstitial();
        assertEquals(List.of("isAppOnForeground_no"), events());
    }

    // Leaving
    @Test
    public void leavingStartsGameMenuAndReportsActivation() {
        launch();
        assertTrue(events().contains("activateApp"));
        assertTrue(SplashActivity.isVisible);
        // Stopping logs deactivateApp, clears isVisible and starts GameMenu.
        m_controller.pause().stop();
        assertTrue(events().contains("deactivateApp"));
        assertFalse(SplashActivity.isVisible);
        Intent started = shadowOf(m_activity.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(GameMenu.class.getName(), started.getComponent().getClassName());

        // stopNewService takes a View argument, and null is accepted here.
        m_activity.stopNewService(null);
        Intent stopped = shadowOf(m_activity.getApplication()).getNextStoppedService();
        assertEquals(GameMenu.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void stopWithAnAdUpKeepsTheAppVisible() {
        launch();
        // With an ad up, stop leaves isVisible true, yet GameMenu is still started.
        SplashActivity.adVisible = true;
        m_controller.pause().stop();
        assertTrue(SplashActivity.isVisible);
        assertNotNull(shadowOf(m_activity.getApplication()).getNextStartedService());
    }
}
