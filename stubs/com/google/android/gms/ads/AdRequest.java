// Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not served here): a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {
}
