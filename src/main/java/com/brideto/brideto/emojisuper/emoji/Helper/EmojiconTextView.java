package com.brideto.brideto.emojisuper.emoji.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for message text that may hold emoji. The platform's emoji font draws them, so it
 * behaves like a plain TextView and exists so the chat layouts and adapters can name it.
 */
public class EmojiconTextView extends AppCompatTextView {

    /**
     * Only the two-argument constructor exists, the one layout inflation calls.
     */
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
