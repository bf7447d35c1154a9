package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for the AdWords conversion reporter: a conversion is printed as it would be reported.
 */
public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        System.out.println("[adwords] conversion " + conversionId + " label=" + label + " value=" + value + " repeatable=" + repeatable);
    }
}
