/*
 * Drives MainActivity under Robolectric with native graphics. Each test writes any preferences or
 * database it needs, then builds the activity through start(). It acts through real clicks and
 * touch events and checks the results: views, audio effects read by reflection, shared
 * preferences, started intents, notifications and log lines. Work posted to the main looper,
 * including flip animations, only runs when a test idles the looper, so most steps are followed by
 * idle().
 */
package com.privitra.music.equalizerplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privitra.music.equalizerplay.activity.MainActivity;
import com.privitra.music.equalizerplay.activity.SettingActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Cleared after each test so a database set by one test cannot reach the next; the
     * TemporaryFolder rule removes the files.
     */
    @After
    public void clearFirebaseDir() {
        System.clearProperty("firebase.dir");
    }

    private void start() {
        // setup() runs create, start and resume; window focus is sent too, because the saved
        // preset is restored on the first focus.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        // Runs the tasks already due on the main looper, so loads and posted work finish before
        // any assertion.
        idle(0);
    }

    private static void idle(int millis) {
        // Advances the paused main looper's clock and runs every task due within that time,
        // including animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    private static void touch(View v, float x, float y) {
        long time = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point: the custom widgets act on the down, and the up
        // clears their pressed look.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void touchTop(int id) {
        // The top centre drives a slider to progress 0 (its top end) and points a knob straight
        // up.
        touch(view(id), view(id).getWidth() / 2f, 0);
    }

    private void showEqualizerFace() {
        click(R.id.ivEqualizer);
        // Waits out the flip, which the tests expect to be finished within a second.
        idle(1000);
    }

    private <T> T effect(String field) {
        // Reads a private field of the activity by name.
        return ReflectionHelpers.getField(activity, field);
    }

    private short[] bands() {
        Equalizer equalizer = effect("equalizer");
        short[] levels = new short[5];
        // Five bands, as in EQValues; the levels come back in millibels, 100 per slider step.
        for (short band = 0; band < 5; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    private String labels() {
        return text(R.id.eq60Text) + " " + text(R.id.eq230Text) + " " + text(R.id.eq910Text) + " "
                + text(R.id.eq36kText) + " " + text(R.id.eq14kText);
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private File firebaseDir(String database) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "database.json").toPath(), database.getBytes("UTF-8"));
        // Must run before start(), since the activity reads the folder while starting.
        System.setProperty("firebase.dir", dir.getPath());
        return dir;
    }

    // Start and presets

    @Test
    public void firstFocusRestoresSavedPreset() {
        // Index 2 is rock, whose levels 5 3 -1 3 5 appear as labels and, times 100, as band
        // levels.
        settings().edit().putInt("preset", 2).commit();
        start();
        assertEquals("Rock", text(R.id.presetSoundEffectName));
        assertEquals("5 3 -1 3 5", labels());
        assertEquals("[500, 300, -100, 300, 500]", Arrays.toString(bands()));
    }

    @Test
    public void presetListOpensAppliesSavesAndClosesOnlyWhileEqualizerIsOn() {
        start();
        showEqualizerFace();
        ListView list = (ListView) view(R.id.prsetEQList);
        click(R.id.prestSoundEffect);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.mask).getVisibility());

        // Position 3 is dance: 6 0 2 4 1.
        list.performItemClick(null, 3, 3);
        assertEquals("Dance", text(R.id.presetSoundEffectName));
        assertEquals("6 0 2 4 1", labels());
        assertEquals("[600, 0, 200, 400, 100]", Arrays.toString(bands()));
        assertEquals(3, settings().getInt("preset", -1));
        assertEquals(View.GONE, list.getVisibility());

        click(R.id.prestSoundEffect);
        // Tapping the mask closes the list without choosing a preset.
        click(R.id.mask);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.mask).getVisibility());

        // With the equalizer switched off, the preset button no longer opens the list.
        click(R.id.ivToggle);
        click(R.id.prestSoundEffect);
        assertEquals(View.GONE, list.getVisibility());
    }

    // Promoted-app banner

    @Test
    public void bannerShowsFirstEntryAndOpensItsStoreLink() throws Exception {
        File dir = firebaseDir("{\"equalizer\": ["
                + "{\"appName\": \"First\", \"appStoreLink\": \"market://details?id=first\", \"imageUrl\": \"a/first.png\"},"
                + "{\"appName\": \"Second\", \"appStoreLink\": \"market://details?id=second\", \"imageUrl\": \"b.png\"}]}");
        // Places the image under the storage bucket directory at the first entry's imageUrl path.
        File image = new File(dir, "storage-bucket.example/a/first.png");
        image.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/firebase/storage-bucket.example/images/sample_radio.png"), image.toPath());
        start();

        assertEquals(View.VISIBLE, view(R.id.lay_serverad).getVisibility());
        assertEquals("First", text(R.id.ad_text));
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view(R.id.ad_image)).getDrawable();
        assertEquals(40, drawable.getBitmap().getWidth());

        view(R.id.lay_serverad).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=first", intent.getDataString());
    }

    @Test
    public void bannerStaysHiddenWithoutEqualizerData() throws Exception {
        // An empty object, a single object where an array is expected, and unparsable text must
        // all leave the banner hidden; each pass rebuilds the activity.
        for (String database : new String[] { "{}", "{\"equalizer\": {\"appName\": \"x\"}}", "not json" }) {
            firebaseDir(database);
            start();
            assertEquals(database, View.GONE, view(R.id.lay_serverad).getVisibility());
        }
    }

    @Test
    public void bothInterstitialsAreLoadedAfterStart() {
        start();
        // Both ad fields are read directly rather than through reflection.
        assertTrue(activity.mInterstitialAd.isLoaded());
        assertTrue(activity.fbAdIsLoaded);
    }

    // Knobs, band sliders, equalizer switch and waveform

    @Test
    public void volumeKnobSetsMusicVolumeAndItsGapGoesToTheNearerEnd() {
        start();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        View knob = view(R.id.volumnBar);
        float centre = knob.getWidth() / 2f;
        touchTop(R.id.volumnBar);
        // The top gives volume 8 of a maximum of 15, so straight up lies near the middle of the
        // sweep.
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Just right of the bottom is nearer the end of the sweep, just left of it the start.
        touch(knob, centre + 10, knob.getHeight());
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(knob, centre - 10, knob.getHeight());
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bandSliderShowsLevelSetsBandAndNamesPresetCustom() {
        start();
        showEqualizerFace();
        // The top of a band slider is level 15, which is 1500 millibels, the upper end of the
        // shadowed range.
        touchTop(R.id.eqSeekbar60);
        assertEquals("15", text(R.id.eq60Text));
        assertEquals(1500, bands()[0]);
        assertEquals("Custom", text(R.id.presetSoundEffectName));
    }

    @Test
    public void bassAndStereoKnobsSetStrength() {
        start();
        showEqualizerFace();
        touchTop(R.id.vbBass);
        // The top of the knob gives strength 500, halfway through the effect's 0..1000 range.
        assertEquals(500, this.<BassBoost>effect("bassBoost").getRoundedStrength());
        touchTop(R.id.vbStereo);
        assertEquals(500, this.<Virtualizer>effect("stereo").getRoundedStrength());
    }

    @Test
    public void equalizerSwitchOffIgnoresControlsAndAppliesNormalOnRestoresSliders() {
        start();
        showEqualizerFace();
        // Sets band 0 to 15 first, so that the restore on switching back can be checked.
        touchTop(R.id.eqSeekbar60);

        click(R.id.ivToggle);
        assertEquals(View.VISIBLE, view(R.id.shadow).getVisibility());
        touchTop(R.id.eqSeekbar14k);
        touchTop(R.id.vbBass);
        // The label keeps the normal preset's 3, because the disabled slider ignored the touch.
        assertEquals("3", text(R.id.eq14kText));
        assertEquals(0, this.<BassBoost>effect("bassBoost").getRoundedStrength());
        // Switching off writes the normal preset, 3 0 0 0 3, to the bands while disabling every
        // effect.
        assertEquals("[300, 0, 0, 0, 300]", Arrays.toString(bands()));
        assertFalse(this.<Equalizer>effect("equalizer").getEnabled());
        assertFalse(this.<BassBoost>effect("bassBoost").getEnabled());
        assertFalse(this.<Virtualizer>effect("stereo").getEnabled());

        click(R.id.ivToggle);
        assertEquals(View.GONE, view(R.id.shadow).getVisibility());
        // Switching on restores the slider levels, including the custom 1500 on band 0.
        assertEquals("[1500, 0, 0, 0, 300]", Arrays.toString(bands()));
        assertTrue(this.<Equalizer>effect("equalizer").getEnabled());
        assertTrue(this.<BassBoost>effect("bassBoost").getEnabled());
        assertTrue(this.<Virtualizer>effect("stereo").getEnabled());
    }

    @Test
    public void waveformCaptureIsDrawnAsALine() {
        start();
        final Visualizer previous = effect("visualizer");
        // Pause and resume release the old Visualizer and build a new one; the old one then throws
        // on use.
        controller.pause().resume();
        assertThrows(IllegalStateException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                previous.getEnabled();
            }
        });
        Visualizer visualizer = effect("visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // 128 is silence, so the line should run flat along the middle.
                Arrays.fill(waveform, (byte) 128);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();

        View waveform = view(R.id.visualizerView);
        Bitmap bitmap = Bitmap.createBitmap(waveform.getWidth(), waveform.getHeight(), Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        int middle = waveform.getHeight() / 2;
        // Pixels near both ends of the middle row are painted, while a corner pixel stays
        // transparent.
        assertTrue(bitmap.getPixel(5, middle) != 0 && bitmap.getPixel(waveform.getWidth() - 5, middle) != 0);
        assertEquals(0, bitmap.getPixel(5, 5));
    }

    // Flipping between the faces

    @Test
    public void equalizerButtonShowsAdMobAndTurnsToTheEqualizerFace() {
        start();
        click(R.id.ivEqualizer);
        // The second line logged under the AdMob tag must report the interstitial shown.
        assertEquals("interstitial shown", ShadowLog.getLogsForTag("AdMob").get(1).msg);
        idle(1000);
        // After being shown, the interstitial is loaded again.
        assertTrue(activity.mInterstitialAd.isLoaded());
        assertTrue(view(R.id.ivBack).isShown());
        assertFalse(view(R.id.ivEqualizer).isShown());
    }

    @Test
    public void backButtonShowsFacebookAdAndTurnsBack() {
        start();
        showEqualizerFace();
        click(R.id.ivBack);
        assertEquals("interstitial shown", ShadowLog.getLogsForTag("FacebookAds").get(1).msg);
        idle(1000);
        // A fresh Facebook interstitial is loaded after the one shown.
        assertEquals("interstitial loaded", ShadowLog.getLogsForTag("FacebookAds").get(2).msg);
        assertTrue(view(R.id.ivEqualizer).isShown());
        assertFalse(view(R.id.ivBack).isShown());
    }

    @Test
    public void withoutFlipAnimationFacesSwapAtOnce() {
        // With the animation off, no idle is needed, because the faces swap inside the click.
        settings().edit().putBoolean("flipAnimation", false).commit();
        start();
        view(R.id.ivEqualizer).performClick();
        assertTrue(view(R.id.ivBack).isShown());
        assertFalse(view(R.id.ivEqualizer).isShown());
        view(R.id.ivBack).performClick();
        assertTrue(view(R.id.ivEqualizer).isShown());
        assertFalse(view(R.id.ivBack).isShown());
    }

    // Settings, notification, play, minimise and quit

    @Test
    public void settingsIconOpensSettingActivity() {
        start();
        click(R.id.setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationFollowsTheSettingOnResume() {
        start();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 11 must be ongoing and must reopen MainActivity when tapped.
        Notification notification = shadowOf(manager).getNotification(11);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Unchecking the box stores false at once; the next resume then removes the notification.
        setting.findViewById(R.id.cbShowNotification).performClick();
        assertFalse(settings().getBoolean("showNotification", true));
        controller.pause().resume();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void playShownOnlyWithoutMusicAndOpensAMusicPlayer() {
        start();
        assertTrue(view(R.id.play).isShown());
        click(R.id.play);
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(activity).getNextStartedActivity().getAction());

        // With music playing, the play button hides on the next resume.
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        controller.pause().resume();
        assertEquals(View.GONE, view(R.id.play).getVisibility());
    }

    @Test
    public void minimiseAndBackMoveTheTaskBack() {
        start();
        click(R.id.ivMin);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // After minimising, back finishes the activity instead of moving it back again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitResetsPresetRemovesNotificationAndAsksForAScore() {
        // Saves preset 3 first, so the reset to 0 on quit is visible.
        settings().edit().putInt("preset", 3).commit();
        start();
        click(R.id.ivQuit);
        assertEquals(0, settings().getInt("preset", -1));
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the app's store page and then finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("market://details?id=com.privitra.music.equalizerplay", intent.getDataString());
        assertTrue(activity.isFinishing());
    }
}
