package com.brideto.brideto.UI;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;

/**
 * Number pad for typing the verification code. A digit key reports its value (0 to 9) and the
 * delete key reports -1. The success, failure and clear feedback run for a short moment and then
 * complete the returned {@link PinResult}.
 */
public class VerificationPinKeyboard extends LinearLayout {

    private static final int KEY_DELETE = -1;

    private static final long FEEDBACK_DURATION_MS = 700;
    private static final long CLEAR_DURATION_MS = 300;
    private static final int KEY_TEXT_COLOR = Color.parseColor("#212121");
    private static final int SUCCESS_COLOR = Color.parseColor("#43A047");
    private static final int FAILURE_COLOR = Color.parseColor("#E53935");

    /**
     * Main looper, so the delayed completions touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> keys = new ArrayList<>();
    private TextView statusView;
    private OnKeyPressListener keyPressListener;
    /**
     * Checked on every tap; kept apart from the enabled state so lockInput can ignore taps without
     * greying the keys.
     */
    private boolean inputLocked;

    /**
     * Receives the key presses: 0 to 9 for digits, a negative value for delete.
     */
    public interface OnKeyPressListener {
        void onKeyPress(int keyValue);
    }

    /**
     * Completes once a feedback animation is over, which is always after the callback was set.
     */
    public static class PinResult {
        /**
         * One callback only: a later addCallback replaces the earlier one.
         */
        private ResultCallback<Boolean> callback;

        public void addCallback(ResultCallback<Boolean> callback) {
            this.callback = callback;
        }

        void complete(Boolean value) {
            if (callback != null) {
                callback.onSuccess(value);
            }
        }
    }

    public VerificationPinKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        setPadding(0, dp(4), 0, dp(4));

        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        statusView.setVisibility(GONE);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        // Phone layout: 1 2 3 on top; the last row below adds a blank slot, 0 and delete.
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        for (int[] row : rows) {
            LinearLayout line = newRow(context);
            for (int value : row) {
                line.addView(newDigitKey(context, value), keyParams());
            }
        }
        LinearLayout lastRow = newRow(context);
        // Blank slot that keeps 0 in the middle column, under 8.
        View empty = new View(context);
        lastRow.addView(empty, keyParams());
        lastRow.addView(newDigitKey(context, 0), keyParams());
        ImageView deleteKey = new ImageView(context);
        deleteKey.setImageResource(android.R.drawable.ic_input_delete);
        deleteKey.setColorFilter(KEY_TEXT_COLOR);
        deleteKey.setScaleType(ImageView.ScaleType.CENTER);
        deleteKey.setContentDescription("Delete");
        setupKey(deleteKey, KEY_DELETE);
        lastRow.addView(deleteKey, keyParams());
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
        return row;
    }

    private LayoutParams keyParams() {
        // Width 0 with weight 1: the keys of a row split its width equally.
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
    }

    private TextView newDigitKey(Context context, int value) {
        TextView key = new TextView(context);
        key.setText(String.valueOf(value));
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        key.setTextColor(KEY_TEXT_COLOR);
        setupKey(key, value);
        return key;
    }

    private void setupKey(View key, final int value) {
        TypedValue outValue = new TypedValue();
        // The ripple background is set only when the theme resolves the attribute; otherwise the
        // key keeps none.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            key.setBackgroundResource(outValue.resourceId);
        }
        key.setClickable(true);
        key.setFocusable(true);
        key.setOnClickListener(v -> {
            if (!inputLocked) {
                keyPressListener.onKeyPress(value);
            }
        });
        keys.add(key);
    }

    public void setOnKeyPressListener(OnKeyPressListener listener) {
        this.keyPressListener = listener;
    }

    /**
     * Ignores key presses until clearPinAsync or enableKeys; the keys keep their look.
     */
    public void lockInput() {
        inputLocked = true;
    }

    public void disableKeys() {
        inputLocked = true;
        // Unlike lockInput, this also shows the keys at half opacity.
        setKeysEnabled(false);
    }

    public void enableKeys() {
        inputLocked = false;
        setKeysEnabled(true);
        statusView.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Fades the keys out and in again, then unlocks input and completes with true.
     */
    public PinResult clearPinAsync() {
        final PinResult pinResult = new PinResult();
        statusView.setVisibility(GONE);
        // Fades to 0.4 in 150 ms and back in 150 ms, matching the 300 ms delay below.
        animate().alpha(0.4f).setDuration(CLEAR_DURATION_MS / 2)
                .withEndAction(() -> animate().alpha(1f).setDuration(CLEAR_DURATION_MS / 2));
        handler.postDelayed(() -> {
            // Forces full opacity in case the fade-in has not quite ended when the delay fires.
            setAlpha(1f);
            enableKeys();
            pinResult.complete(true);
        }, CLEAR_DURATION_MS);
        return pinResult;
    }

    /**
     * Shows the code as accepted, keeps input locked and completes with true.
     */
    public PinResult showSuccess() {
        return showFeedback("\u2713 Verified", SUCCESS_COLOR);
    }

    /**
     * Shows the code as wrong with a short shake and completes with true once the shake is over;
     * input stays locked until enableKeys.
     */
    public PinResult showFailure() {
        // Starts from center so a repeated failure shakes evenly.
        setTranslationX(0);
        // Right 12dp in 70 ms, over to -12dp in 140 ms, back in 70 ms: 280 ms, well inside the 700
        // ms feedback.
        animate().translationX(dp(12)).setDuration(70)
                .withEndAction(() -> animate().translationX(-dp(12)).setDuration(140)
                        .withEndAction(() -> animate().translationX(0).setDuration(70)));
        return showFeedback("\u2717 Wrong code", FAILURE_COLOR);
    }

    private PinResult showFeedback(String text, int color) {
        final PinResult pinResult = new PinResult();
        // Only enableKeys, directly or through clearPinAsync, lifts this lock.
        inputLocked = true;
        setKeysEnabled(false);
        statusView.setText(text);
        statusView.setTextColor(color);
        statusView.setVisibility(VISIBLE);
        handler.postDelayed(() -> {
            // Also clears any shake offset left over.
            setTranslationX(0);
            // True for success and failure alike; the value does not tell them apart.
            pinResult.complete(true);
        }, FEEDBACK_DURATION_MS);
        return pinResult;
    }

    private void setKeysEnabled(boolean enabled) {
        for (View key : keys) {
            key.setEnabled(enabled);
            key.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
