/*
 * TextView that applies FontCacheBold's cached typeface in every constructor, covering creation
 * from code and inflation from XML with or without a default style.
 */
package com.belvalio.app.lockscreen365.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextBold extends TextView {

    public CustomTextBold(Context context) {
        super(context);
        // The first successful load is cached and reused; a failed load gives null, which reaches
        // setTypeface as is.
        Typeface tf=FontCacheBold.get(context);
        this.setTypeface(tf);
    }

    public CustomTextBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf=FontCacheBold.get(context);
        this.setTypeface(tf);
    }

    public CustomTextBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface tf=FontCacheBold.get(context);
        this.setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
