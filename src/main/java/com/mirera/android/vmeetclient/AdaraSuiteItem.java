/*
 * Holds a name and an int icon value, both set once by the constructor and only read back
 * afterwards, since the class has no setters.
 */
package com.mirera.android.vmeetclient;

/**
 * One entry of the app-choice spinner: the app's name and its icon.
 */
public class AdaraSuiteItem {

    private String mAppName;
    private int mIconImage;

    public AdaraSuiteItem(String appName, int iconImage) {
        mAppName = appName;
        mIconImage = iconImage;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getIconImage() {
        return mIconImage;
    }
}
