/*
 * Dagger 1 module that supplies one shared FFmpeg instance, built from the Context passed to its
 * constructor, for field injection into AudioTrimActivity.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        injects = AudioTrimActivity.class
)
public class FFmpegModule3 {
    private final Context context;

    FFmpegModule3(Context context) {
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
