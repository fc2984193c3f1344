/*
 * Caches asset fonts in a static map keyed by name. Each font file is loaded once per process, and
 * later calls with that name get the same Typeface object.
 */
package com.privitra.music.equalizerplay.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Makes the Typeface of the asset fonts/NAME.ttf once per name and keeps it.
 */
public class TypefaceHelper {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        // Only a miss touches the assets; the context is used for nothing else.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
