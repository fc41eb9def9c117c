/*
 * Dagger 1 binding that builds A9 instances and fills their ffmpeg field. The linker calls attach
 * to resolve the FFmpeg binding, and getDependencies then reports it as a members dependency. get
 * and injectMembers read that binding afterwards, so neither works before attach.
 */
package com.dalravik.video.edit.video.cutter;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for A9 that fills ffmpeg from the FFmpeg binding. Dagger 1 assigns injected fields
 * directly, so ffmpeg cannot be private.
 */
public final class A9$$InjectAdapter extends Binding<A9> implements Provider<A9>, MembersInjector<A9> {
  private Binding<FFmpeg> ffmpeg;

  public A9$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call constructs a new A9.
    super("com.dalravik.video.edit.video.cutter.A9", "members/com.dalravik.video.edit.video.cutter.A9", false, A9.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", A9.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(ffmpeg);
  }

  @Override
  public A9 get() {
    A9 result = new A9();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(A9 object) {
    object.ffmpeg = ffmpeg.get();
  }
}
