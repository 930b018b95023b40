package com.elrivan.bcr;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
