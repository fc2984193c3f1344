/*
 * Holds the preset table as parallel static arrays, one array per band and indexed by preset
 * position, so a preset's five levels sit at the same index in every array.
 */
package com.privitra.music.equalizerplay.beans;

/**
 * The presets' band levels (-15..15), one entry a preset in the order of soundEffect: normal,
 * hiphop, rock, dance, popular, latin, metal, classical, flat.
 */
public class EQValues {

    /**
     * Not filled here; it must be assigned, in the same order as the level arrays, before a
     * PresetEQAdapter is built.
     */
    public static String[] soundEffect;

    /**
     * Index 2, rock, reads 5, 3, -1, 3, 5 across the five arrays.
     */
    public static int[] se60Hz = { 3, 5, 5, 6, -1, 4, 4, 5, 0 };

    public static int[] se230Hz = { 0, 3, 3, 0, 2, 0, 1, 3, 0 };

    public static int[] se910Hz = { 0, 0, -1, 2, 5, -2, 9, -2, 0 };

    public static int[] se3600Hz = { 0, 1, 3, 4, 1, 2, 3, 4, 0 };

    public static int[] se14000Hz = { 3, 3, 5, 1, -2, 5, 0, 4, 0 };
}
