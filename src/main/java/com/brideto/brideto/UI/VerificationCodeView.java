package com.brideto.brideto.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of six boxes that shows the verification code as it is typed on the pin keyboard. Once
 * the last box is filled, the listener receives the whole code.
 */
public class VerificationCodeView extends LinearLayout {

    private static final int CODE_LENGTH = 6;

    private static final int BOX_COLOR = Color.parseColor("#9E9E9E");
    private static final int FILLED_BOX_COLOR = Color.parseColor("#1565C0");

    private final TextView[] digitViews = new TextView[CODE_LENGTH];
    private final StringBuilder code = new StringBuilder();
    private CodeCompleteListener listener;

    public interface CodeCompleteListener {
        void onCodeComplete(String code);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int boxWidth = dp(40);
        int boxHeight = dp(48);
        int margin = dp(4);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView digit = new TextView(context);
            digit.setGravity(Gravity.CENTER);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            digit.setTextColor(Color.BLACK);
            LayoutParams params = new LayoutParams(boxWidth, boxHeight);
            params.setMargins(margin, 0, margin, 0);
            addView(digit, params);
            digitViews[i] = digit;
        }
        refresh();
    }

    public void setOnCompleteListener(CodeCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Adds one digit (0 to 9). Digits beyond the sixth are ignored; the sixth one reports the code.
     */
    public void addDigit(int digit) {
        // So the listener fires once per full code; only removeDigit or clear makes room for
        // another.
        if (code.length() >= CODE_LENGTH) {
            return;
        }
        // append(int) writes the decimal text, so one char per box holds only for 0 to 9.
        code.append(digit);
        refresh();
        // Checked after refresh, so the sixth box already shows its digit when the listener runs.
        if (code.length() == CODE_LENGTH) {
            listener.onCodeComplete(code.toString());
        }
    }

    public void removeDigit() {
        if (code.length() > 0) {
            code.deleteCharAt(code.length() - 1);
            refresh();
        }
    }

    public void clear() {
        code.setLength(0);
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < CODE_LENGTH; i++) {
            boolean filled = i < code.length();
            digitViews[i].setText(filled ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable box = new GradientDrawable();
            box.setColor(Color.WHITE);
            box.setCornerRadius(dp(4));
            // The next box to fill (index code.length()) gets the same 2dp colored stroke as the
            // filled boxes; with six digits in, no extra box is marked.
            box.setStroke(dp(filled || i == code.length() ? 2 : 1), filled || i == code.length() ? FILLED_BOX_COLOR : BOX_COLOR);
            digitViews[i].setBackground(box);
        }
    }

    private int dp(int value) {
        // Pixels for this display, truncated: at density 2.75, 40dp is 110px and 4dp is 11px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
