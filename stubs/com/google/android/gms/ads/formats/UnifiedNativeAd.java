package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ad SDK's native ad type, which no registry here serves. The ad listener's
 * callbacks name it; no native ad is ever loaded, so it has no members.
 */
public abstract class UnifiedNativeAd {
}
