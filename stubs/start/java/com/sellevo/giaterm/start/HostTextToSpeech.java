package com.sellevo.giaterm.start;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host part of the start (not app code): the speech engine's part, which Robolectric leaves undone.
 * Each new TextToSpeech gets its onInit(SUCCESS) on the main thread once the engine is bound, a
 * moment after it was built, unless it was shut down before; every text spoken is kept in spoken.
 */
@Implements(TextToSpeech.class)
public class HostTextToSpeech extends ShadowTextToSpeech {
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
            String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engine, packageName, useFallback);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isShutdown()) {
                listener.onInit(TextToSpeech.SUCCESS);
            }
        }, 100);
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        spoken.add(text.toString());
        return super.speak(text, queueMode, params, utteranceId);
    }
}
