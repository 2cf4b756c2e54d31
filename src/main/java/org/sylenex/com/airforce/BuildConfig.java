package org.sylenex.com.airforce;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
