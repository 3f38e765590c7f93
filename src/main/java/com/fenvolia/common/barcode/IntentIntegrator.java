/*
 * Builds and reads the intents for an external scan activity: initiateScan sends a SCAN action
 * intent carrying bulk, front-camera and prefix extras under REQUEST_CODE, and the static
 * parseActivityResult later turns the returned intent's extras into an IntentResult. The two sides
 * meet only through REQUEST_CODE, so the calling activity must pass its onActivityResult arguments
 * through unchanged.
 */
package com.fenvolia.common.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de; // Only use bottom 16 bits
    public static final String BS_PACKAGE = "com.google.zxing.client.android";
    public static final String EXTRA_PREFIX = "EXTRA_PREFIX";
    public static final String EXTRA_BULK = "EXTRA_BULK";
    public static final String EXTRA_FRONT_CAMERA = "EXTRA_FRONT_CAMERA";
    /**
     * Held as a Context but cast to Activity in initiateScan, so it must be an Activity whenever a
     * scan is started.
     */
    private final Context activity;
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    public static final String SCAN_RESULT_BYTES = "SCAN_RESULT_BYTES";
    public static final String SCAN_RESULT_ORIENTATION = "SCAN_RESULT_ORIENTATION";
    public static final String SCAN_RESULT_ERROR_CORRECTION_LEVEL = "SCAN_RESULT_ERROR_CORRECTION_LEVEL";
    public static final String SCAN_POINTS = "SCAN_POINTS";

    public IntentIntegrator(Context activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the request code is not REQUEST_CODE, so callers can tell this result
     * apart from others. It returns an empty IntentResult for any non-OK result such as a cancel,
     * and a filled one otherwise.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = intent.getStringExtra(SCAN_RESULT);
                String[] scanPoints = intent.getStringArrayExtra(SCAN_POINTS);
                String formatName = intent.getStringExtra(SCAN_RESULT_FORMAT);
                byte[] rawBytes = intent.getByteArrayExtra(SCAN_RESULT_BYTES);
                Integer orientation = null;
                // Integer.MIN_VALUE marks an absent extra, so a missing orientation becomes a null
                // orientation rather than 0.
                int orientationExtra = intent.getIntExtra(SCAN_RESULT_ORIENTATION, Integer.MIN_VALUE);
                if (orientationExtra != Integer.MIN_VALUE) {
                    orientation = orientationExtra;
                }
                String ecLevel = intent.getStringExtra(SCAN_RESULT_ERROR_CORRECTION_LEVEL);
                return new IntentResult(contents, formatName, rawBytes, orientation, ecLevel, scanPoints);
            }
            return new IntentResult();
        }
        return null;
    }

    public void initiateScan(boolean isBulk, boolean isUseFrontCamera, String altPackage) {
        Intent intent = getIntent(isBulk, isUseFrontCamera, altPackage);
        ((Activity) activity).startActivityForResult(intent, REQUEST_CODE);
    }

    public Intent getIntent(boolean isBulk, boolean isUseFrontCamera, String altPackage) {
        // The action is the package constant plus ".SCAN". The third argument only travels as the
        // EXTRA_PREFIX value and does not choose the target package.
        Intent intentScan = new Intent(BS_PACKAGE + ".SCAN");
        intentScan.addCategory(Intent.CATEGORY_DEFAULT);
        intentScan.putExtra(EXTRA_BULK, isBulk);
        intentScan.putExtra(EXTRA_FRONT_CAMERA, isUseFrontCamera);
        intentScan.putExtra(EXTRA_PREFIX, altPackage);
        return intentScan;
    }
}
