/*
 * Wraps the preset name array in a one-line text list adapter, so a row's position is also the
 * preset's index into the EQValues level arrays.
 */
package com.privitra.music.equalizerplay.beans;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of the preset list: one preset name of EQValues.soundEffect a row, in order.
 */
public class PresetEQAdapter extends ArrayAdapter<String> {

    public PresetEQAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, EQValues.soundEffect);
    }
}
