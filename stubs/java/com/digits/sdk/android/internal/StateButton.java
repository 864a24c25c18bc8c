// Stand-in for Digits' StateButton (not served): a button showing a start or a finish text.
package com.digits.sdk.android.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {
    private CharSequence startText;
    private CharSequence finishText;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatesText(String startText, String progressText, String finishText) {
        this.startText = startText;
        this.finishText = finishText;
    }

    public void showStart() {
        setText(startText);
    }

    public void showFinish() {
        setText(finishText);
    }
}
