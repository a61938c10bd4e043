package com.belvaren.sexyapps2015;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
