/*
 * Gives Robolectric fixed audio-effect answers so that MainActivity can build and drive its
 * equalizer, bass boost, virtualizer and visualizer under test. Each nested class replaces the
 * methods of one framework class and inherits the rest from Robolectric's own shadow.
 */
package com.privitra.music.equalizerplay;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The device's answers that Robolectric leaves out, listed in robolectric.properties: a band
 * range of -1500..1500 mB, bass boost and virtualizer strength supported (starting at 0), and the
 * Visualizer's capture size range and rate.
 */
public class DeviceShadows {

    @Implements(Equalizer.class)
    public static class EqualizerShadow extends ShadowEqualizer {
        @Implementation
        protected short[] getBandLevelRange() {
            // In millibels, so a full slider step of 15 reaches 1500, as the tests expect.
            return new short[] { -1500, 1500 };
        }
    }

    @Implements(BassBoost.class)
    public static class BassBoostShadow extends ShadowAudioEffect {
        // BassBoost and Virtualizer share the parameter ids: 0 strength supported, 1 strength.
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // The parameter id is the buffer's first int, read in native byte order.
            int id = param.order(ByteOrder.nativeOrder()).getInt(0);
            if (id == BassBoost.PARAM_STRENGTH_SUPPORTED) {
                // Answers the supported query with an int 1, meaning true.
                return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 1));
            }
            if (id == BassBoost.PARAM_STRENGTH) {
                // The strength starts at 0, returned as a 16-bit value.
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 0));
            }
            // Other ids go to Robolectric's default handling.
            return super.getDefaultParameter(param);
        }
    }

    @Implements(Virtualizer.class)
    public static class VirtualizerShadow extends BassBoostShadow {
    }

    @Implements(Visualizer.class)
    public static class VisualizerShadow extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Lets MainActivity choose a capture size between 128 and 1024.
            return new int[] { 128, 1024 };
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer reports this rate in millihertz.
            return 20000;
        }
    }
}
