/*
 * Shows two check boxes, each bound to a boolean in the private "settings" preferences. A box
 * starts from the stored value, and every toggle is written back straight away.
 */
package com.privitra.music.equalizerplay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.privitra.music.equalizerplay.R;

/**
 * Switches the flip animation and the notification. MainActivity reads both from the
 * "settings" preferences on every resume.
 */
public class SettingActivity extends Activity {

    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The same file name and mode as MainActivity's reads, so both activities see one store.
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        initCheckBox(R.id.cbFlipAnimation, "flipAnimation");
        initCheckBox(R.id.cbShowNotification, "showNotification");
    }

    private void initCheckBox(int id, final String key) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        // A key that was never written reads as true, so both options start switched on.
        checkBox.setChecked(settings.getBoolean(key, true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so the new value is already stored when
                // MainActivity resumes and reads it.
                settings.edit().putBoolean(key, isChecked).commit();
            }
        });
    }
}
