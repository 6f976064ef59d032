/*
 * Loads one font asset on first request and keeps it in a static table keyed by asset path, so
 * later calls reuse that Typeface.
 */
package com.belvalio.app.lockscreen365.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
   
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
 
    public static Typeface get(Context context) {
        Typeface tf = fontCache.get("fonts/UTM Neo Sans Intel.ttf");
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/UTM Neo Sans Intel.ttf");
            }
            catch (Exception e) {
                // Failures are not cached; the next call tries the asset again.
                return null;
            }
            fontCache.put("fonts/UTM Neo Sans Intel.ttf", tf);
        }
        return tf;
    }

}
