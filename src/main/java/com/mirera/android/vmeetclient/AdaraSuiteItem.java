package com.mirera.android.vmeetclient;

/**
 * One entry of the app-choice spinner: the app's name and its icon.
 */
public class AdaraSuiteItem {

    private String mCountryName;
    private int mFlagImage;

    public AdaraSuiteItem(String countryName, int flagImage) {
        mCountryName = countryName;
        mFlagImage = flagImage;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public int getFlagImage() {
        return mFlagImage;
    }
}
