package cn.fennetra.xxywtxrs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
