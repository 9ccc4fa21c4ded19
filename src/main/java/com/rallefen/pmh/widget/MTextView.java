/*
 * TextView that remembers the string last passed through setText, so that setTextString can show a
 * different string, such as a shortened one, while getTextString still returns the remembered one.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String text;

    public MTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence sequence, BufferType type) {
        super.setText(sequence, type);
        // A null sequence is remembered as an empty string.
        text = sequence == null ? "" : sequence.toString();
    }

    public void setTextString(String text) {
        super.setText(text, BufferType.NORMAL);
    }
    public String getTextString() {
        return text;
    }

}
