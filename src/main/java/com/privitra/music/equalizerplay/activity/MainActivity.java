/*
 * Runs a single screen that drives audio effects on the global output mix: a five-band equalizer,
 * bass boost, virtualizer and music stream volume, plus a waveform visualizer and ad slots.
 * onCreate builds everything through initViews, which creates the effects and reads volume and
 * band range before the dials and sliders are placed from them. Slider progress runs 0..1, with 0
 * meaning +15 and 1 meaning -15; setPreset, restorePreset and the slider listener turn that into
 * band levels between minEQLevel and maxEQLevel. The "settings" preferences hold the chosen preset
 * and the flip-animation and notification flags; onResume rereads them and the first window focus
 * reapplies the saved preset. Ads come from two interstitial SDKs and a remote database entry
 * shown as a banner.
 */
package com.privitra.music.equalizerplay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.privitra.music.equalizerplay.R;
import com.privitra.music.equalizerplay.beans.EQValues;
import com.privitra.music.equalizerplay.beans.PresetEQAdapter;
import com.privitra.music.equalizerplay.widget.TypefaceHelper;
import com.privitra.music.equalizerplay.widget.VerticalSeekBar;
import com.privitra.music.equalizerplay.widget.VisualizerView;
import com.privitra.music.equalizerplay.widget.VolumnBar;
import com.privitra.music.rotate3d.Rotate3DView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * onEqualizerClick and onVirtualizerClick dispatch on view id for the two faces of the flip view;
 * onClick is the activity-wide handler, used by the settings icon and by the ad banner until
 * invalidate_Server gives the banner its own listener.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private LinearLayout virtualizerContainer;

    private RelativeLayout equalizerContainer;

    private VolumnBar volumnBar;

    private VolumnBar vbBass;

    private VolumnBar vbStereo;

    private VerticalSeekBar eq60Hz;

    private VerticalSeekBar eq230Hz;

    private VerticalSeekBar eq910Hz;

    private VerticalSeekBar eq3600Hz;

    private VerticalSeekBar eq14000Hz;

    private TextView eq60HzText;

    private TextView eq230HzText;

    private TextView eq910HzText;

    private TextView eq3600HzText;

    private TextView eq14000HzText;

    private ImageView playBtn;

    private VisualizerView visualizerView;

    /**
     * Replaced on every onResume by initVirtualizerView, which releases the previous instance
     * first.
     */
    private Visualizer visualizer;

    /**
     * Assigned in onResume and again in onWindowFocusChanged; setPreset writes through it, so it
     * must be set before setPreset first runs, which happens on the first window focus after
     * onResume.
     */
    private SharedPreferences settings;

    private AudioManager audioMananger;

    /**
     * Read once in initViews for STREAM_MUSIC; curVolumn is only used to place the volume dial at
     * start.
     */
    private int maxVolumn;
    private int curVolumn;

    private BassBoost bassBoost;
    private Virtualizer stereo;

    /**
     * Band level range reported by the Equalizer, in millibels; every slider or preset conversion
     * scales between these two.
     */
    private short minEQLevel;
    private short maxEQLevel;

    private Equalizer equalizer;

    private Rotate3DView rotate3dView;

    /**
     * Stays true until the first window focus has applied the saved preset.
     */
    private boolean isFirstStart;

    /**
     * Loaded from the "flipAnimation" preference on each resume; when false the two faces are
     * swapped by visibility instead of rotating.
     */
    private boolean flipAnimationEnable;

    private TextView presetSoundEffectName;
    private ListView presetEQList;

    private ImageView mask;

    /**
     * Kept in step with the list's visibility by showPresetList.
     */
    private boolean isPresetListShow;

    private ImageView shadow;

    /**
     * Flipped by the toggle icon; while false, the preset list can be neither opened nor closed
     * through the click handler.
     */
    private boolean isEqualizerEnable;

    private ImageView ivQuit;

    private ImageView ivToggle;
    public InterstitialAd fb_interstitial;
    /**
     * Gates showFbInterstitial, so a tap before the ad has loaded shows nothing.
     */
    public boolean fbAdIsLoaded = false;
    private DatabaseReference reference;

    private ImageView adImage;

    private TextView adText;
    private RelativeLayout relative_adserver;
    /**
     * imagePath1, appStoreLink1 and appName1 are filled from the first remote entry in getData
     * before invalidate_Server reads them.
     */
    private String imagePath1;

    private StorageReference storageRef;
    private String appStoreLink1;
    private String appName1;

    private ImageView policy_setting;

    /**
     * Resets view and effect references and flags to their defaults. It runs after showAd(1) and
     * leaves fb_interstitial alone, and initViews then assigns every reference cleared here.
     */
    public void init_variables() {
        isFirstStart = true;
        virtualizerContainer = null;
        equalizerContainer = null;

        volumnBar = null;
        vbBass = null;
        vbStereo = null;

        eq60Hz = null;
        eq230Hz = null;
        eq910Hz = null;
        eq3600Hz = null;
        eq14000Hz = null;

        eq60HzText = null;
        eq230HzText = null;
        eq910HzText = null;
        eq3600HzText = null;
        eq14000HzText = null;

        playBtn = null;
        visualizerView = null;
        visualizer = null;
        audioMananger = null;

        equalizer = null;
        flipAnimationEnable = true;
        presetSoundEffectName = null;
        presetEQList = null;
        mask = null;
        isPresetListShow = false;
        shadow = null;
        isEqualizerEnable = true;
        ivToggle = null;
        bassBoost = null;
        stereo = null;
        ivQuit = null;
        rotate3dView = null;
    }


    public com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private boolean adMobAdIsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts loading the first interstitial early so it can be ready when ivBack calls
        // showAd(2).
        showAd(1);

        init_variables();
        String[] soundEffect = { getString(R.string.eqvalue_normal),
                getString(R.string.eqvalue_hiphop),
                getString(R.string.eqvalue_rock),
                getString(R.string.eqvalue_dance),
                getString(R.string.eqvalue_popular),
                getString(R.string.eqvalue_latin),
                getString(R.string.eqvalue_metal),
                getString(R.string.eqvalue_classical),
                getString(R.string.eqvalue_flat), };

        // Setting the shared labels must come before setPreset or a preset list tap reads
        // EQValues.soundEffect; its nine entries make valid preset indices 0 to 8.
        EQValues.soundEffect = soundEffect;
        initViews(this);
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.Ad_unit_id));

        // Reloading after each close keeps a fresh ad ready for the next showAd(3).
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    adMobAdIsLoaded = true;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        adImage = (ImageView) findViewById(R.id.ad_image);
        adText = (TextView) findViewById(R.id.ad_text);
        relative_adserver = (RelativeLayout) findViewById(R.id.lay_serverad);
        // The banner stays hidden until getData finds an entry; a tap meanwhile goes to onClick
        // and opens the settings screen.
        relative_adserver.setVisibility(View.GONE);
        relative_adserver.setOnClickListener(this);
        reference = FirebaseDatabase.getInstance().getReference();
        // Image paths from the database entry are resolved as children of this storage root in
        // displayRefImage.
        storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example");
        getData();
    }

    // Maps a preset level (-15..15) onto the equalizer's band level range
    private short caculateEQLevel(int progress) {
        // Example with a range of -1500 to 1500: progress 6 gives unit 21/30 = 0.7, then 0.7 *
        // 3000 - 1500 = 600; -15 gives the minimum and 15 the maximum.
        int endLevel = maxEQLevel - minEQLevel;
        float unit = (progress + 15) / 30f;
        return (short) ((unit * endLevel) + minEQLevel);
    }

    private int caculateLevelByProgress(float progress) {
        // Turns slider progress into the -15..15 label value: progress 0 gives 15, 0.5 gives 0, 1
        // gives -15, and 0.3 gives round(-9) + 15 = 6.
        return Math.round(-30f * progress) + 15;
    }

    private float caculateVSeekProgress(int curLevel) {
        // Inverse of caculateLevelByProgress: level 15 gives progress 0, level 0 gives 0.5, level
        // -15 gives 1, and level 6 gives -9 / -30 = 0.3.
        return (curLevel - 15) / (-30f);
    }

    private void hideNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including the ongoing one with
        // id 11 from showNotification.
        manager.cancelAll();
    }

    private void initEqualizerViews(Context context) {
        presetEQList = (ListView) findViewById(R.id.prsetEQList);
        presetEQList.setAdapter(new PresetEQAdapter(context));
        OnPresetListItemClickListener itemListener = new OnPresetListItemClickListener();
        // The tapped row's position is used directly as the preset index, so rows must follow the
        // order of EQValues.soundEffect.
        presetEQList.setOnItemClickListener(itemListener);

        mask = (ImageView) findViewById(R.id.mask);
        shadow = (ImageView) findViewById(R.id.shadow);
        ivToggle = (ImageView) findViewById(R.id.ivToggle);

        presetSoundEffectName = (TextView) findViewById(R.id.presetSoundEffectName);
        // The list starts hidden; showPresetList also hides the mask and sets isPresetListShow.
        showPresetList(false);
        isPresetListShow = false;

        eq60Hz = (VerticalSeekBar) findViewById(R.id.eqSeekbar60);
        eq60Hz.setSeekBarBgRes(R.mipmap.vertical_seekbar_bg);
        eq60Hz.setThumbDisabledRes(R.mipmap.ic_seekbar_disabled);
        eq60Hz.setThumbPressedRes(R.mipmap.ic_seekbar_pressed);
        eq60Hz.setThumbRes(R.mipmap.ic_seekbar);
        // Each listener carries its band number 0 to 4, which onProgressChange passes to the
        // Equalizer as the band to change.
        eq60Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(0));

        eq230Hz = (VerticalSeekBar) findViewById(R.id.eqSeekbar230);
        eq230Hz.setSeekBarBgRes(R.mipmap.vertical_seekbar_bg);
        eq230Hz.setThumbDisabledRes(R.mipmap.ic_seekbar_disabled);
        eq230Hz.setThumbPressedRes(R.mipmap.ic_seekbar_pressed);
        eq230Hz.setThumbRes(R.mipmap.ic_seekbar);
        eq230Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(1));

        eq910Hz = (VerticalSeekBar) findViewById(R.id.eqSeekbar910);
        eq910Hz.setSeekBarBgRes(R.mipmap.vertical_seekbar_bg);
        eq910Hz.setThumbDisabledRes(R.mipmap.ic_seekbar_disabled);
        eq910Hz.setThumbPressedRes(R.mipmap.ic_seekbar_pressed);
        eq910Hz.setThumbRes(R.mipmap.ic_seekbar);
        eq910Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(2));

        eq3600Hz = (VerticalSeekBar) findViewById(R.id.eqSeekbar36k);
        eq3600Hz.setSeekBarBgRes(R.mipmap.vertical_seekbar_bg);
        eq3600Hz.setThumbDisabledRes(R.mipmap.ic_seekbar_disabled);
        eq3600Hz.setThumbPressedRes(R.mipmap.ic_seekbar_pressed);
        eq3600Hz.setThumbRes(R.mipmap.ic_seekbar);
        eq3600Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(3));

        eq14000Hz = (VerticalSeekBar) findViewById(R.id.eqSeekbar14k);
        eq14000Hz.setSeekBarBgRes(R.mipmap.vertical_seekbar_bg);
        eq14000Hz.setThumbDisabledRes(R.mipmap.ic_seekbar_disabled);
        eq14000Hz.setThumbPressedRes(R.mipmap.ic_seekbar_pressed);
        eq14000Hz.setThumbRes(R.mipmap.ic_seekbar);
        eq14000Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(4));

        eq60HzText = (TextView) findViewById(R.id.eq60Text);
        eq230HzText = (TextView) findViewById(R.id.eq230Text);
        eq910HzText = (TextView) findViewById(R.id.eq910Text);
        eq3600HzText = (TextView) findViewById(R.id.eq36kText);
        eq14000HzText = (TextView) findViewById(R.id.eq14kText);

    }

    private void initSoundEffectViews(Context context) {

        volumnBar = (VolumnBar) findViewById(R.id.volumnBar);
        vbBass = (VolumnBar) findViewById(R.id.vbBass);
        vbStereo = (VolumnBar) findViewById(R.id.vbStereo);

        volumnBar.setInvalidateProgressRes(R.mipmap.eq_vl_seekbar_volume_bg);
        volumnBar.setValidateProgressRes(R.mipmap.eq_vl_seekbar_volume_progress);
        volumnBar.setNormalButtonRes(R.mipmap.eq_vl_seekbar_volume);
        volumnBar.setPressedButtonRes(R.mipmap.eq_vl_seekbar_volume_pressed);
        volumnBar.setIndicatorRes(R.mipmap.eq_vl_seekbar_volume_indicator);
        // The three dials share a 280 degree sweep starting at 130 degrees.
        volumnBar.setStartAngle(130);
        volumnBar.setMaxSweepAngle(280);
        // Dial progress is the volume fraction, e.g. 7 of 15 steps places it at about 0.467.
        volumnBar.setProgress(curVolumn / (float) maxVolumn);
        volumnBar.setEnable(true);

        volumnBar
                .setOnVolumnBarRotatedListener(new OnVolumnChangeListener());

        vbBass.setInvalidateProgressRes(R.mipmap.vbequalizer_bg);
        vbBass.setValidateProgressRes(R.mipmap.vbequalizer_progress);
        vbBass.setNormalButtonRes(R.mipmap.vbequalizer_button);
        vbBass.setPressedButtonRes(R.mipmap.vbequalizer_button_pressed);
        vbBass.setStartAngle(130);
        vbBass.setMaxSweepAngle(280);
        float boostPro = 0.0f;
        // bassBoost must already exist, which initViews ensures by creating it before calling
        // this. Strength 0..1000 maps to progress, so 500 gives 0.5; when strength is unsupported
        // the dial stays at 0.
        if (bassBoost.getStrengthSupported()) {
            boostPro = bassBoost.getRoundedStrength() / 1000f;
        }
        vbBass.setProgress(boostPro);
        vbBass.setEnable(true);

        vbBass.setOnVolumnBarRotatedListener(new OnBassBootChangeListener());

        vbStereo.setInvalidateProgressRes(R.mipmap.vbequalizer_bg);
        vbStereo.setValidateProgressRes(R.mipmap.vbequalizer_progress);
        vbStereo.setNormalButtonRes(R.mipmap.vbequalizer_button);
        vbStereo.setPressedButtonRes(R.mipmap.vbequalizer_button_pressed);
        vbStereo.setStartAngle(130);
        vbStereo.setMaxSweepAngle(280);
        float sterePro = 0.0f;
        // Same mapping as the bass dial: a virtualizer strength of 250 places the dial at 0.25,
        // and 0 is kept when strength is unsupported.
        if (stereo.getStrengthSupported()) {
            sterePro = stereo.getRoundedStrength() / 1000f;
        }
        vbStereo.setProgress(sterePro);
        vbStereo.setEnable(true);

        vbStereo.setOnVolumnBarRotatedListener(new OnStereoChangeListener());
    }

    public void initViews(Context context) {

        rotate3dView = (Rotate3DView) findViewById(R.id.rotate3dView);

        // Both faces are inflated without a parent and handed to rotate3dView, which holds them as
        // its front and back views.
        View frontView = this.getLayoutInflater().inflate(
                R.layout.layout_virtualizer, null);
        View backView = this.getLayoutInflater().inflate(
                R.layout.layout_equalizer, null);
        virtualizerContainer = (LinearLayout) frontView;
        equalizerContainer = (RelativeLayout) backView;

        TextView textVolumn = (TextView) frontView.findViewById(R.id.textVolumn);
        textVolumn.setTypeface(TypefaceHelper.getTypeface(context, "coolvetica rg"));
        TextView txtbass = (TextView) backView.findViewById(R.id.txtbass);
        txtbass.setTypeface(TypefaceHelper.getTypeface(context, "coolvetica rg"));
        TextView txtvirtualize = (TextView) backView.findViewById(R.id.txtvir);
        txtvirtualize.setTypeface(TypefaceHelper.getTypeface(context, "coolvetica rg"));


        rotate3dView.setFrontView(frontView);
        rotate3dView.setBackView(backView);
        rotate3dView.setPivot(Rotate3DView.RotatePivot.yPivot);
        rotate3dView.setDepthZ(500);
        // A flip takes 300 ms around the vertical axis with a camera depth of 500.
        rotate3dView.setAnimationDuration(300);

        audioMananger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Priority 0 on audio session 0, the global output mix; the band range is read right away
        // because every later level conversion uses it.
        equalizer = new Equalizer(0, 0);
        equalizer.setEnabled(true);
        minEQLevel = equalizer.getBandLevelRange()[0];
        maxEQLevel = equalizer.getBandLevelRange()[1];

        // Volumes must be read before initSoundEffectViews places the volume dial from them.
        maxVolumn = audioMananger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        curVolumn = audioMananger.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Effects on session 0 as well; when strength is supported, the current rounded strength
        // is written back to the effect.
        bassBoost = new BassBoost(0, 0);
        if (bassBoost.getStrengthSupported()) {
            short strength = bassBoost.getRoundedStrength();
            bassBoost.setStrength(strength);
        }

        stereo = new Virtualizer(0, 0);
        if (stereo.getStrengthSupported()) {
            short strength = stereo.getRoundedStrength();
            stereo.setStrength(strength);
        }

        // Order matters: the sound effect views read bassBoost, stereo and the volumes set above,
        // and the equalizer views need minEQLevel and maxEQLevel for later conversions.
        initSoundEffectViews(context);
        initVirtualizerView(context);
        initEqualizerViews(context);

        ivQuit = (ImageView) findViewById(R.id.ivQuit);
        // A long press on quit exits the process; a short tap goes through onVirtualizerClick
        // instead.
        ivQuit.setOnLongClickListener(new OnQuitLongClickListener());

        policy_setting=(ImageView)findViewById(R.id.setting);
        // Sends taps on the settings icon to onClick, which opens SettingActivity.
        policy_setting.setOnClickListener(this);

    }

    private void initVirtualizerView(Context context) {

        playBtn = (ImageView) findViewById(R.id.play);

        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);

        // onResume calls this again, so the previous Visualizer is released before a new one is
        // built.
        if (visualizer != null) {
            visualizer.release();
        }
        // Session 0 captures the global output mix.
        visualizer = new Visualizer(0);
        // The capture size can only be changed while the Visualizer is disabled, so it is switched
        // off first and re-enabled after the listener is attached.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                                         int samplingRate) {
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] waveform, int samplingRate) {
                visualizerView.updateVisualizer(waveform);
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);

        visualizer.setEnabled(true);

    }

    /**
     * Writes preset 0's levels to the Equalizer without moving the sliders or labels, so
     * restorePreset can later bring back the user's slider positions.
     */
    private void restoreDefaultPrest() {
        equalizer.setBandLevel((short) 0, caculateEQLevel(EQValues.se60Hz[0]));
        equalizer
                .setBandLevel((short) 1, caculateEQLevel(EQValues.se230Hz[0]));
        equalizer
                .setBandLevel((short) 2, caculateEQLevel(EQValues.se910Hz[0]));
        equalizer.setBandLevel((short) 3,
                caculateEQLevel(EQValues.se3600Hz[0]));
        equalizer.setBandLevel((short) 4,
                caculateEQLevel(EQValues.se14000Hz[0]));
    }

    private void restorePreset() {
        // Same conversion as OnEQLevelChangeListener: with a range of -1500 to 1500, progress 0.3
        // gives 0.3 * 3000 - 1500 = -600, negated to 600, matching caculateEQLevel(6). The short
        // cast truncates toward zero before the sign flip.
        float band60 = eq60Hz.getProgress() * (maxEQLevel - minEQLevel)
                + minEQLevel;
        short eq60 = (short) band60;
        equalizer.setBandLevel((short) 0, (short) -eq60);
        float band230 = eq230Hz.getProgress() * (maxEQLevel - minEQLevel)
                + minEQLevel;
        short eq230 = (short) band230;
        equalizer.setBandLevel((short) 1, (short) -eq230);
        float band910 = eq910Hz.getProgress() * (maxEQLevel - minEQLevel)
                + minEQLevel;
        short eq910 = (short) band910;
        equalizer.setBandLevel((short) 2, (short) -eq910);
        float band3600 = eq3600Hz.getProgress() * (maxEQLevel - minEQLevel)
                + minEQLevel;
        short eq3600 = (short) band3600;
        equalizer.setBandLevel((short) 3, (short) -eq3600);
        float band14000 = eq14000Hz.getProgress() * (maxEQLevel - minEQLevel)
                + minEQLevel;
        short eq14000 = (short) band14000;
        equalizer.setBandLevel((short) 4, (short) -eq14000);
    }

    /**
     * Enabling reapplies the slider positions and hides the shadow overlay; disabling shows the
     * overlay and writes default levels. Either way the sliders, both dials and all three effects
     * follow the same flag.
     */
    private void setEqualizerEnable(boolean enabled) {
        if (enabled) {
            shadow.setVisibility(View.GONE);
            ivToggle.setImageResource(R.mipmap.ic_toggle_on);
            restorePreset();
        } else {
            shadow.setVisibility(View.VISIBLE);
            ivToggle.setImageResource(R.mipmap.ic_toggle_off);
            restoreDefaultPrest();
        }
        eq60Hz.setEnable(enabled);
        eq230Hz.setEnable(enabled);
        eq910Hz.setEnable(enabled);
        eq3600Hz.setEnable(enabled);
        eq14000Hz.setEnable(enabled);

        vbBass.setEnable(enabled);
        vbStereo.setEnable(enabled);

        equalizer.setEnabled(enabled);
        bassBoost.setEnabled(enabled);
        stereo.setEnabled(enabled);

        isEqualizerEnable = enabled;
    }

    /**
     * Applies preset index to every band: moves the slider, sets its -15..15 label and writes the
     * band level, then shows the preset name and saves the index. The index must be valid for the
     * EQValues arrays.
     */
    private void setPreset(int index) {
        eq60Hz.setProgress(caculateVSeekProgress(EQValues.se60Hz[index]));
        eq60HzText.setText(EQValues.se60Hz[index] + "");
        equalizer.setBandLevel((short) 0, caculateEQLevel(EQValues.se60Hz[index]));
        eq230Hz.setProgress(caculateVSeekProgress(EQValues.se230Hz[index]));
        eq230HzText.setText(EQValues.se230Hz[index] + "");
        equalizer
                .setBandLevel((short) 1, caculateEQLevel(EQValues.se230Hz[index]));

        eq910Hz.setProgress(caculateVSeekProgress(EQValues.se910Hz[index]));
        eq910HzText.setText(EQValues.se910Hz[index] + "");
        equalizer
                .setBandLevel((short) 2, caculateEQLevel(EQValues.se910Hz[index]));

        eq3600Hz.setProgress(caculateVSeekProgress(EQValues.se3600Hz[index]));
        eq3600HzText.setText(EQValues.se3600Hz[index] + "");
        equalizer.setBandLevel((short) 3,
                caculateEQLevel(EQValues.se3600Hz[index]));

        eq14000Hz.setProgress(caculateVSeekProgress(EQValues.se14000Hz[index]));
        eq14000HzText.setText(EQValues.se14000Hz[index] + "");
        equalizer.setBandLevel((short) 4,
                caculateEQLevel(EQValues.se14000Hz[index]));

        presetSoundEffectName.setText(EQValues.soundEffect[index]);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("preset", index);
        // commit writes synchronously, so the index is stored before the long-press quit path
        // calls System.exit.
        editor.commit();
    }

    private void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the app name resource id as the request code; FLAG_UPDATE_CURRENT reuses any
        // matching pending intent, and a tap reopens this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Only API 17 and later get the notification; on older versions nothing is posted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setAutoCancel(false);
            builder.setContentTitle(getString(R.string.notifi_name));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(contentIntent);
            // Ongoing and not auto-cancelled, so the notification stays until hideNotification
            // clears it.
            builder.setOngoing(true);
            Notification notification = builder.build();

            manager.notify(11, notification);
        }
    }

    /**
     * The mask is shown together with the list so a tap outside it reaches the R.id.mask case and
     * closes it.
     */
    private void showPresetList(boolean show) {
        if (show) {
            mask.setVisibility(View.VISIBLE);
            presetEQList.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
            presetEQList.setVisibility(View.GONE);
        }
        isPresetListShow = show;
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background, then finishes the activity.
        moveTaskToBack(true);
        super.onBackPressed();
        finish();
    }


    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Handles the equalizer face: preset picker, mask, on/off toggle and back arrow.
     */
    public void onEqualizerClick(View v) {
        switch (v.getId()) {
            case R.id.prestSoundEffect:
                if (isEqualizerEnable) {
                    showPresetList(true);
                }
                break;
            case R.id.mask:
                if (isEqualizerEnable) {
                    showPresetList(false);
                }
                break;
            case R.id.ivToggle:
                setEqualizerEnable(!isEqualizerEnable);
                break;
            case R.id.ivBack:
                // Shows the first interstitial only if it has finished loading, then returns to
                // the front face.
                showAd(2);
                if (flipAnimationEnable) {
                    rotate3dView.rotateBackViewToFrontView();
                } else {
                    virtualizerContainer.setVisibility(View.VISIBLE);
                    equalizerContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Visualizer on session 0 is built on every resume, replacing the previous one, which
        // initVirtualizerView releases.
        initVirtualizerView(this);
        // Preferences are reread on each resume so changes made in SettingActivity apply when
        // returning.
        settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        flipAnimationEnable = settings.getBoolean("flipAnimation", true);
        boolean showNotification = settings.getBoolean("showNotification", true);
        if (showNotification) {
            // The application context is passed so the pending intent does not hold this activity.
            showNotification(getApplicationContext());
        } else {
            hideNotification();
        }

        // The play shortcut is hidden whenever music is already playing, checked on each resume.
        if (audioMananger.isMusicActive()) {
            playBtn.setVisibility(View.GONE);
        } else {
            playBtn.setVisibility(View.VISIBLE);
        }
    }

    public void onVirtualizerClick(View v) {
        switch (v.getId()) {
            case R.id.ivEqualizer:
                // Shows the second interstitial before flipping to the equalizer face.
                showAd(3);
                if (flipAnimationEnable) {
                    rotate3dView.rotateFrontViewToBackView();
                } else {
                    virtualizerContainer.setVisibility(View.GONE);
                    equalizerContainer.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.play:
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Launches whatever app handles the generic music player action, in a new task.
                intent.setAction("android.intent.action.MUSIC_PLAYER");
                startActivity(intent);
                break;
            case R.id.ivMin:
                moveTaskToBack(true);
                break;
            case R.id.ivQuit:
                // Quit resets to preset 0, which is also saved, removes the notification, then
                // asks for a rating; both dialog buttons finish the activity.
                setPreset(0);
                hideNotification();
                MainActivity.this.showScore();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on the first focus: rereads settings and applies the saved preset, falling
        // back to index 0.
        if (hasFocus && isFirstStart) {
            this.settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
            this.setPreset(this.settings.getInt("preset", 0));

            isFirstStart = false;
        }
    }

    /**
     * The positive button opens this package's store page and finishes; the negative button only
     * finishes.
     */
    public void showScore() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.score_message)
                .setPositiveButton(R.string.score_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                        finish();
                    }
                })
                .setNegativeButton(R.string.score_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Builds a new interstitial on each call; after it is dismissed it loads again so a later
     * showFbInterstitial has an ad.
     */
    public void loadFbInterstitial() {
        fb_interstitial = new InterstitialAd(this, getResources().getString(R.string.fbintertitial));
        fb_interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fb_interstitial.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                fbAdIsLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
        fb_interstitial.loadAd();

    }

    public void showFbInterstitial() {
        if (fbAdIsLoaded) {
            fb_interstitial.show();
        }
    }

    @Override
    protected void onDestroy() {
        // fb_interstitial is null if onCreate never reached showAd(1), hence the check.
        if (fb_interstitial != null) {
            fb_interstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Id 1 loads the first interstitial, 2 shows it if loaded, 3 shows the second one; other ids
     * do nothing.
     */
    public void showAd(int id) {
        switch (id) {
            case 1:
                loadFbInterstitial();
                break;
            case 2:
                showFbInterstitial();
                break;
            case 3:
                mInterstitialAd.show();
                break;
        }
    }

    private class OnVolumnChangeListener implements VolumnBar.OnVolumnBarRotatedListener {

        @Override
        public void onVolumnUpdate(float volume) {

            // Example with 15 volume steps: a dial at 0.5 gives round(7.5) = 8. The clamp caps the
            // level at the stream maximum, and flag 0 sets the volume without showing the system
            // volume UI.
            int curLevel = Math.round(volume * maxVolumn);
            if (curLevel > maxVolumn) {
                curLevel = maxVolumn;
            }
            audioMananger.setStreamVolume(AudioManager.STREAM_MUSIC, curLevel, 0);
        }

    }

    private class OnBassBootChangeListener implements VolumnBar.OnVolumnBarRotatedListener {

        @Override
        public void onVolumnUpdate(float process) {
            if (bassBoost.getStrengthSupported()) {
                // Dial progress 0..1 scales to strength 0..1000, e.g. 0.42 gives 420; nothing is
                // written when strength is unsupported.
                int value = (int) (1000 * process);
                bassBoost.setStrength((short) value);
            }
        }

    }

    private class OnStereoChangeListener implements VolumnBar.OnVolumnBarRotatedListener {

        @Override
        public void onVolumnUpdate(float process) {
            if (stereo.getStrengthSupported()) {
                // Same scaling as the bass dial: progress 0.75 gives strength 750.
                int value = (int) (1000 * process);
                stereo.setStrength((short) value);
            }

        }

    }

    private class OnEQLevelChangeListener implements VerticalSeekBar.OnVSeekBarChangeListener {

        private int band;

        public OnEQLevelChangeListener(int band) {
            this.band = band;
        }

        @Override
        public void onProgressChange(float process) {
            Log.i("lbo", "progress:" + process);
            switch (band) {
                case 0:
                    eq60HzText.setText(caculateLevelByProgress(process) + "");
                    break;
                case 1:
                    eq230HzText.setText(caculateLevelByProgress(process) + "");
                    break;
                case 2:
                    eq910HzText.setText(caculateLevelByProgress(process) + "");
                    break;
                case 3:
                    eq3600HzText.setText(caculateLevelByProgress(process) + "");
                    break;
                case 4:
                    eq14000HzText.setText(caculateLevelByProgress(process) + "");
                    break;
                case 5:
                    eq60HzText.setText(caculateLevelByProgress(process) + "");
                    break;
            }

            // Any slider change marks the preset name as custom.
            if (presetSoundEffectName.getText() != getString(R.string.eqvalue_custom)) {
                presetSoundEffectName.setText(getString(R.string.eqvalue_custom));
            }

            // With a range of -1500 to 1500, progress 0 gives -1500, negated to 1500, so the
            // slider's 0 end is the highest level, matching the label value of 15.
            float bandLevel = (maxEQLevel - minEQLevel) * process + minEQLevel;
            short eqLevel = (short) bandLevel;
            equalizer.setBandLevel((short) band, (short) -eqLevel);
        }

    }

    private class OnQuitLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            MainActivity.this.setPreset(0);
            hideNotification();
            // Resets and saves preset 0 and removes the notification before ending the process;
            // returning true consumes the long press.
            System.exit(0);
            return true;
        }

    }


    @Override
    public void onClick(View v) {
        // Opens SettingActivity for any view that uses the activity as its click listener.
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private class OnPresetListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            presetSoundEffectName.setText(EQValues.soundEffect[position]);
            showPresetList(false);
            setPreset(position);

        }

    }

    public void invalidate_Server() {
        // Shows the banner with the remote image and name, and replaces the banner's click
        // listener so a tap opens the store link.
        relative_adserver.setVisibility(View.VISIBLE);
        displayRefImage(this.imagePath1);
        adText.setText(this.appName1);
        relative_adserver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing store link leaves the tap with no effect.
                if (appStoreLink1 != null)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink1)));
            }
        });
    }

    // Loads the promoted app entry from the "equalizer" node and shows it in the ad banner
    private void getData() {
        final List<HashMap> listApps = new ArrayList<>();

        // Reads the node once; later changes to it are not observed.
        reference.child("equalizer").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // The value must be a list of maps; any other shape throws inside the try, the
                    // empty catch swallows it, and the banner stays hidden.
                    listApps.addAll((Collection<? extends HashMap>) dataSnapshot.getValue());
                    if (listApps != null) {
                        if (listApps.size() > 0) {
                            Log.e("Fire", listApps.toString());
                            // String.valueOf turns a missing name or image key into the text
                            // "null". The store link is cast instead, so a missing one stays null.
                            imagePath1 = String.valueOf(listApps.get(0).get("imageUrl"));
                            appStoreLink1 = (String) listApps.get(0).get("appStoreLink");
                            appName1 = String.valueOf(listApps.get(0).get("appName"));
                            invalidate_Server();
                        }

                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    private void displayRefImage(String imagePath) {
        // Downloads at most 1 MiB; a larger file or a missing path fails into the empty failure
        // listener and leaves the image as it was.
        storageRef.child(imagePath).getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // decodeByteArray returns null for bytes it cannot decode, and the image view is
                // then cleared.
                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                adImage.setImageBitmap(bm);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

}
