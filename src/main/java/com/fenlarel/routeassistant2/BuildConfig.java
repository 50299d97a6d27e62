package com.fenlarel.routeassistant2;

/**
 * Build constants, kept by hand in step with android:versionCode / android:versionName of
 * src/main/AndroidManifest.xml.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fenlarel.routeassistant2";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
