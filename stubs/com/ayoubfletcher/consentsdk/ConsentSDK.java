// Stand-in for ConsentSDK, the consent dialog for Google Mobile Ads in the EEA (not served here).
// The user's location is taken from the device's network country (else its locale), and the
// dialog asks once per call, showing the privacy policy link.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {
    private static final List<String> EEA = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk",
            "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt",
            "ro", "sk", "si", "es", "se", "is", "li", "no");

    private final Context context;
    private final String privacyUrl;

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static Dialog dialog;
        private final Context context;
        private String privacyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            privacyUrl = url;
            return this;
        }

        /**
         * In this stub the publisher ID is ignored, as is the log tag above. The library keeps the
         * publisher ID to request the consent status.
         */
        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, privacyUrl);
        }
    }

    private ConsentSDK(Context context, String privacyUrl) {
        this.context = context;
        this.privacyUrl = privacyUrl;
    }

    /**
     * In this stub the dialog is shown on every call, and the callback reports only the location
     * check, never the answer. The library asks only while consent is unknown.
     */
    public void checkConsent(final ConsentCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(isUserLocationWithinEea(context));
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setMessage("May ads use your data to be more relevant to you? Privacy policy: " + privacyUrl)
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .setCancelable(false)
                .show();
    }

    public static boolean isUserLocationWithinEea(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toLowerCase(Locale.ROOT));
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
