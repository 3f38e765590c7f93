package com.fenvolia.common.barcode;

/**
 * The outcome of a scan, as read by IntentIntegrator.parseActivityResult from the scanner's
 * result intent. The no-argument form is a cancelled scan: every field is null.
 */
public final class IntentResult {
    private final String contents;
    private final String formatName;
    private final byte[] rawBytes;
    private final Integer orientation;
    private final String errorCorrectionLevel;
    private final String[] scanPoints;

    IntentResult() {
        this(null, null, null, null, null, null);
    }

    IntentResult(String contents, String formatName, byte[] rawBytes, Integer orientation, String errorCorrectionLevel, String[] scanPoints) {
        this.contents = contents;
        this.formatName = formatName;
        this.rawBytes = rawBytes;
        this.orientation = orientation;
        this.errorCorrectionLevel = errorCorrectionLevel;
        this.scanPoints = scanPoints;
    }
}
