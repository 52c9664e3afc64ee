package com.cyleza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
