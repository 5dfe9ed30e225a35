package org.telvonor.ims2.fontWidget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button whose typeface is set from an asset font, whether it is created in code or inflated
 * from XML, because every constructor calls init.
 */
public class FButton extends AppCompatButton {

    public FButton(Context context) {
        super(context);
        init(context);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/trade_gothic.ttf");
        setTypeface(tf);
    }
}
