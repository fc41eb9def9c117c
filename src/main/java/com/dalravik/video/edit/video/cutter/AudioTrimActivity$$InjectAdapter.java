/*
 * Dagger binding that builds AudioTrimActivity and fills its ffmpeg field. attach asks the linker
 * for the FFmpeg binding. getDependencies reports that binding as needed for members injection.
 * injectMembers copies its value into the activity, and get creates a new activity and injects it
 * the same way, so attach must run before either.
 */
package com.dalravik.video.edit.video.cutter;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AudioTrimActivity$$InjectAdapter extends Binding<AudioTrimActivity> implements Provider<AudioTrimActivity>, MembersInjector<AudioTrimActivity> {
    private Binding<FFmpeg> ffmpeg;

    public AudioTrimActivity$$InjectAdapter() {
        // The arguments are the provide key, the members key (the class name with a members/
        // prefix), false for not a singleton, and the class that requires the binding.
        super("com.dalravik.video.edit.video.cutter.AudioTrimActivity", "members/com.dalravik.video.edit.video.cutter.AudioTrimActivity", false, AudioTrimActivity.class);
    }

    public void attach(Linker linker) {
        this.ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", AudioTrimActivity.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.ffmpeg);
    }

    public AudioTrimActivity get() {
        AudioTrimActivity result = new AudioTrimActivity();
        injectMembers(result);
        return result;
    }

    public void injectMembers(AudioTrimActivity object) {
        object.ffmpeg = this.ffmpeg.get();
    }
}
