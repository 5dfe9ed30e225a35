/*
 * A TextView that sets its typeface to the bundled Trade Gothic font asset whenever it is built,
 * whether from code or from an XML layout.
 */
package org.telvonor.ims2.fontWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class HeadingText extends TextView {

    public HeadingText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeadingText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HeadingText(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors call this after super, so the typeface replaces the style's font. The
     * asset is loaded again for each new view.
     */
    private void init(Context context) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/trade_gothic.ttf");
        setTypeface(tf);
    }
}
