package com.calvatra.openparis.android;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
