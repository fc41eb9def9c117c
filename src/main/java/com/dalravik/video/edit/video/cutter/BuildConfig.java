package com.dalravik.video.edit.video.cutter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
