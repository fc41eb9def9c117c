/*
 * Dagger binding that creates A1 and fills its ffmpeg field. attach must resolve the FFmpeg
 * binding through the linker before get or injectMembers read it.
 */
package com.dalravik.video.edit.video.cutter;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class A1$$InjectAdapter
  extends Binding<A1>
  implements Provider<A1>, MembersInjector<A1>
{
  private Binding<FFmpeg> ffmpeg;

  public A1$$InjectAdapter()
  {
    // The provide and members keys both name A1, and false means each get call builds a new
    // instance.
    super("com.dalravik.video.edit.video.cutter.A1", "members/com.dalravik.video.edit.video.cutter.A1", false, A1.class);
  }

  public void attach(Linker linker)
  {
    this.ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", A1.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // ffmpeg is reported only as a members dependency because A1 is built with its no-argument
    // constructor.
    injectMembersBindings.add(this.ffmpeg);
  }

  public A1 get()
  {
    A1 result = new A1();
    injectMembers(result);
    return result;
  }

  public void injectMembers(A1 object)
  {
    object.ffmpeg = this.ffmpeg.get();
  }
}
