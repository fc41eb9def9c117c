/*
 * Dagger 1 module that supplies one shared FFmpeg instance, built from the Context passed to its
 * constructor, for injection into the listed class.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        injects = A1.class
)
public class FFmpegModule2 {
    private final Context context;

    FFmpegModule2(Context context) {
        this.context = context;
    }

    /**
     * Passes the application context rather than the given one, so the shared instance is tied to
     * the application's lifetime.
     */
    @Provides
    @Singleton
    FFmpeg provideFFmpeg() { return FFmpeg.getInstance(context.getApplicationContext()); }
}
