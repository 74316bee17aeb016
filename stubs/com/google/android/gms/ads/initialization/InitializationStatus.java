// Stand-in for Google Mobile Ads' InitializationStatus: handed to the listener, read by nobody.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
