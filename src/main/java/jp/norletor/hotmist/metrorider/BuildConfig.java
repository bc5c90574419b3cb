package jp.norletor.hotmist.metrorider;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
