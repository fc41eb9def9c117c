/*
 * Registers one Dagger 1 binding that supplies FFmpeg by calling FFmpegModule1.provideFFmpeg().
 * The constructor declares the single members-injection key, no static injections and no includes,
 * and marks the module as not overriding, complete and not a library. getBindings then maps the
 * FFmpeg key to an adapter wrapping the module instance, and the adapter's get() forwards to the
 * module.
 */
package com.dalravik.video.edit.video.cutter;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

public final class FFmpegModule1$$ModuleAdapter extends ModuleAdapter<FFmpegModule1> {
    private static final String[] INJECTS = { "members/com.dalravik.video.edit.video.cutter.A9", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = {  };
    
    public FFmpegModule1$$ModuleAdapter() {
        super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }
    
    @Override
    public void getBindings(Map<String, Binding<?>> map) {
        // The key must equal the fully qualified type name, because the graph looks up FFmpeg
        // requests by this string.
        map.put("com.github.hiteshsondhi88.libffmpeg.FFmpeg",
                new ProvideFFmpegProvidesAdapter(module));
    }
    
    
    public static final class ProvideFFmpegProvidesAdapter extends Binding<FFmpeg> implements Provider<FFmpeg> {
        private final FFmpegModule1 module;
        
        public ProvideFFmpegProvidesAdapter(FFmpegModule1 module) {
            // The arguments are the provide key, no members key, singleton set so the graph keeps
            // the first result, and the method named in dependency error messages.
            super("com.github.hiteshsondhi88.libffmpeg.FFmpeg", null, true, "com.dalravik.video.edit.video.cutter.FFmpegModule1.provideFFmpeg()");
            this.module = module;
            setLibrary(false);
        }
        
        @Override
        public FFmpeg get() {
            return module.provideFFmpeg();
        }
    }

}
