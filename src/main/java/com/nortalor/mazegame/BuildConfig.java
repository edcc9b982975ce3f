package com.nortalor.mazegame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
