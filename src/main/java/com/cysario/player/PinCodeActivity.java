/*
 * Shows a four-digit PIN pad whose message and visibility come from intent extras, and reports
 * entry through CoreANE's "pinCode" status events. Digits arrive from on-screen buttons through
 * onEnterNumber or from hardware keys through onKeyUp, and both go through appendCodeValue, which
 * sends each full code and clears it. Focus changes and digit entry also send an "interactivity"
 * event. The layout is rescaled to the window size on every layout change.
 */
package com.cysario.player;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cysario.player.utils.ARLog;

public class PinCodeActivity extends AppCompatActivity {
    public final static String ENABLED_KEY = "enabled";
    public final static String TEXT_KEY = "text";
    private static final String LOG_TAG = PinCodeActivity.class.getCanonicalName();

    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the layout is set, so a disabled launch finishes without inflating
        // anything.
        if (tryFinish(getIntent())) {
            return;
        }
        setContentView(R.layout.activity_pin_code);
        resetCode();
        updateInput();
        TextView messageView = findViewById(R.id.text);
        // The intent must carry extras here, as tryFinish has already read them.
        messageView.setText(getIntent().getExtras().getString(TEXT_KEY));
        int[] buttonIds = new int[]{R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonDel};
        for (int buttonId : buttonIds) {
            // Moving focus between buttons, as with a remote or keys, counts as interaction.
            findViewById(buttonId).setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    dispatchInteractivity();
                }
            });
        }

        CoordinatorLayout coordinatorLayout = findViewById(R.id.rootView);
        LinearLayout rootLayout = findViewById(R.id.mainView);
        int targetDpi = 420;
        int currentDpi = getResources().getDisplayMetrics().densityDpi;
        // Uses right and bottom as the window size and scales the content to a 1080-pixel
        // reference on the short side, corrected from this display's density to 420 dpi: a
        // 1920×1080 window at 320 dpi gives base 1.0 and scale 1.0×420/320 = 1.3125.
        coordinatorLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            float base =Math.min(right, bottom) / 1080f ;
            float scale = base * targetDpi / currentDpi;
            ARLog.d(LOG_TAG, "scale: " + scale + " " + currentDpi);
            rootLayout.setScaleX(scale);
            rootLayout.setScaleY(scale);
        });
    }

    /**
     * A missing enabled extra reads as false and closes the screen; returns true when it finished.
     */
    public boolean tryFinish(Intent intent) {
        boolean enabled = intent.getExtras().getBoolean(ENABLED_KEY);
        if (!enabled) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent closes the screen when it disables it; an enabled one leaves the current
        // text and code as they are.
        tryFinish(intent);
    }

    private void resetCode() {
        code = "";
    }

    /**
     * The fourth digit sends "result:" plus the code, e.g. "result:1234", then clears the entry
     * before the slots are redrawn.
     */
    private void appendCodeValue(String value) {
        code += value;
        dispatchInteractivity();
        if (code.length() == 4) {
            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("pinCode", "result:" + code);
            resetCode();
        }
        updateInput();
    }


    private void dispatchInteractivity() {
        CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("pinCode", "interactivity");
    }

    /**
     * Click handler for the pad buttons, matched by view id.
     */
    public void onEnterNumber(View view) {
        int id = view.getId();
        ARLog.i(LOG_TAG, "onEnterNumber: " + id);
        if (id == R.id.button0){
            appendCodeValue("0");
        } else if (id == R.id.button1){
            appendCodeValue("1");
        } else if (id ==R.id.button2){
            appendCodeValue("2");
        } else if (id == R.id.button3){
            appendCodeValue("3");
        } else if (id == R.id.button4){
            appendCodeValue("4");
        } else if (id == R.id.button5){
            appendCodeValue("5");
        } else if (id == R.id.button6){
            appendCodeValue("6");
        } else if (id == R.id.button7){
            appendCodeValue("7");
        } else if (id == R.id.button8){
            appendCodeValue("8");
        } else if (id == R.id.button9){
            appendCodeValue("9");
        } else if (id == R.id.buttonDel){
            // Delete removes the last digit, does nothing on an empty code and sends no
            // interactivity event.
            if (code.length() > 0){
                code = code.substring(0, code.length() - 1);
                updateInput();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only digit keys are consumed; the rest, delete included, go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                appendCodeValue("0");
                return true;
            case KeyEvent.KEYCODE_1:
                appendCodeValue("1");
                return true;
            case KeyEvent.KEYCODE_2:
                appendCodeValue("2");
                return true;
            case KeyEvent.KEYCODE_3:
                appendCodeValue("3");
                return true;
            case KeyEvent.KEYCODE_4:
                appendCodeValue("4");
                return true;
            case KeyEvent.KEYCODE_5:
                appendCodeValue("5");
                return true;
            case KeyEvent.KEYCODE_6:
                appendCodeValue("6");
                return true;
            case KeyEvent.KEYCODE_7:
                appendCodeValue("7");
                return true;
            case KeyEvent.KEYCODE_8:
                appendCodeValue("8");
                return true;
            case KeyEvent.KEYCODE_9:
                appendCodeValue("9");
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Draws one dot per entered digit in the four slots and a space in the rest, e.g. two digits
     * give "•", "•", " ", " ".
     */
    private void updateInput() {
        int length = code.length();
        TextView view;
        int[] inputIds = new int[]{R.id.input1, R.id.input2, R.id.input3, R.id.input4};
        for (int i = 0; i < 4; i++) {
            view = findViewById(inputIds[i]);
            if (i < length) {
                view.setText("•");
            } else {
                view.setText(" ");
            }
        }
    }

    /**
     * Identifies a task by the class of the activity in its base intent.
     */
    public static boolean isPinCodeTask(ActivityManager.AppTask task) {
        return task.getTaskInfo().baseIntent.getComponent().getClassName().equals(PinCodeActivity.class.getName());
    }
}
