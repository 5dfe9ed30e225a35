/*
 * An EditText subclass whose three constructors hand their arguments straight to EditText. The
 * constructor that takes an AttributeSet is the one Android uses when it inflates the view from a
 * layout XML.
 */
package org.telvonor.ims2.fontWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class TextFeild extends EditText {
    public TextFeild(Context context) {
        super(context);
    }

    public TextFeild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFeild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"fonts/gillsans.ttf");
        setTypeface(tf);
    }
}
