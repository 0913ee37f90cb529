package com.raldatix.runniiapp;

// Don't modify this file.
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
