package com.lanviza.photos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
