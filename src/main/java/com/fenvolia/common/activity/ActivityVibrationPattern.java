/*
 * Lets the user record a vibration pattern by touch or type it, and returns it as a
 * comma-separated string under EXTRA_PATTERN. In touch mode each press and release on the text
 * view appends the milliseconds since the previous event to the shared StringBuilder sb; the first
 * press writes a leading 0 wait. In manual mode each edit replaces sb with the typed text. Preview
 * checks the pattern through VibrationPattern without a notification and plays it on a background
 * thread.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.VibrationPattern;
import com.fenvolia.reactive.rx.util.UtilRx;

import java.util.Date;

public class ActivityVibrationPattern extends Activity {

    public static final String EXTRA_PATTERN = "com.fenvolia.common.EXTRA_PATTERN";
    TextView textPattern;
    EditText manualPattern;
    Button buttonOk;
    Button buttonCancel;
    Button buttonReset;
    Button buttonPreview;
    Button buttonManualAuto;
    /**
     * The pattern being built; both input modes read and replace it, and OK returns its text.
     */
    StringBuilder sb = new StringBuilder();
    /**
     * 0 means no touch has been recorded since start or reset; otherwise it is the time of the
     * last press or release.
     */
    long lastTime = 0;
    private Mode mode = Mode.Auto;

    /**
     * Setting manualPattern's text fires its TextWatcher; in Manual mode that rebuilds sb from the
     * same text, so nothing changes.
     */
    private void setCurrentPattern() {
        String valueToUse = sb.toString();
        if (Util.isEmpty(valueToUse)) {
            textPattern.setText("Click Pattern Here");
            manualPattern.setText("");
        } else {
            textPattern.setText(valueToUse);
            manualPattern.setText(valueToUse);
        }
    }

    private void toggleMode() {
        if (mode == Mode.Auto)
            mode = Mode.Manual;
        else
            mode = Mode.Auto;
        // Refreshed before swapping visibility, so the newly shown view already holds the current
        // pattern.
        setCurrentPattern();

        if (mode == Mode.Auto) {
            textPattern.setVisibility(View.VISIBLE);
            manualPattern.setVisibility(View.GONE);
            buttonManualAuto.setText("Manual Input");
        } else {
            textPattern.setVisibility(View.GONE);
            manualPattern.setVisibility(View.VISIBLE);
            buttonManualAuto.setText("Touch Input");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration_pattern);
        textPattern = (TextView) findViewById(R.id.text_pattern);
        manualPattern = (EditText) findViewById(R.id.manual_pattern);
        buttonOk = (Button) findViewById(R.id.button_ok);
        buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonReset = (Button) findViewById(R.id.button_reset);
        buttonPreview = (Button) findViewById(R.id.button_preview);
        buttonManualAuto = (Button) findViewById(R.id.button_manual_auto);

        buttonOk.setEnabled(false);
        textPattern.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // First press after start or reset: writes the initial 0 wait. The comma form
                    // covers sb already holding typed text, e.g. "100,50" becomes "100,50,0".
                    if (lastTime == 0) {
                        buttonOk.setEnabled(true);
                        sb.append(sb.length() > 0 ? ",0" : "0");
                    } else {
                        // Example: press, release 300 ms later, press 200 ms later, release 500 ms
                        // later gives "0,300,200,500": no wait, buzz 300, pause 200, buzz 500.
                        appendDifference();
                    }
                    setLastTime();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    appendDifference();
                    setLastTime();
                }
                // Returning true keeps receiving this gesture's events, so the matching ACTION_UP
                // arrives.
                return true;
            }

            public void setLastTime() {
                lastTime = new Date().getTime();
            }

            public void appendDifference() {
                long diff = (new Date().getTime() - lastTime);
                sb.append("," + Long.toString(diff));
                setCurrentPattern();
            }
        });
        manualPattern.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limited to Manual mode, so text written by setCurrentPattern in Auto mode does
                // not reset sb.
                if (mode == Mode.Manual) {
                    sb = new StringBuilder(s.toString());
                    buttonOk.setEnabled(sb.length() > 0);
                }
            }
        });

        buttonOk.setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            // Returns sb's current text, e.g. "0,300,200,500".
            returnIntent.putExtra(EXTRA_PATTERN, sb.toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        });
        buttonCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        buttonReset.setOnClickListener(v -> {
            sb = new StringBuilder();
            setCurrentPattern();
            // Resetting lastTime makes the next press start a fresh pattern with a leading 0.
            lastTime = 0;
            buttonOk.setEnabled(false);
        });
        buttonManualAuto.setOnClickListener(view -> toggleMode());
        buttonPreview.setOnClickListener(v -> {
                    // Notification is turned off so an invalid pattern gives only the toast below.
                    VibrationPattern pattern = new VibrationPattern(sb.toString()).setNotifyInvalid(false);
                    if (!pattern.isValid(this)) {
                        Util.showToastLong(this, "Vibration pattern is invalid");
                        return;
                    }

                    // Stays disabled until playback ends: vibrate with wait sleeps the background
                    // thread for the pattern's total length, e.g. 1000 ms for "0,300,200,500". An
                    // empty pattern returns at once and re-enables the button.
                    buttonPreview.setEnabled(false);
                    Context context = this;
                    UtilRx.doOnBackgroundThread(() -> {
                        pattern.vibrate(context, true);
                        UtilRx.doOnMainThread(() -> buttonPreview.setEnabled(true));
                    });
                }
        );
    }

    /**
     * Auto is touch recording and Manual is typed text; toggleMode switches between them.
     */
    private enum Mode {Auto, Manual}
}
