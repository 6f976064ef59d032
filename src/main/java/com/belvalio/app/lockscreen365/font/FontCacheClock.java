/*
 * Loads the clock font asset on first use and keeps it in its own static Hashtable for reuse.
 */
package com.belvalio.app.lockscreen365.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCacheClock {
   
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
 
    public static Typeface get(Context context) {
        Typeface tf = fontCache.get("fonts/CooperHewitt-Light_1.otf");
        if(tf == null) {
            try {
                // A missing or unreadable file makes this throw; the catch turns that into null,
                // caching nothing.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/CooperHewitt-Light_1.otf");
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put("fonts/CooperHewitt-Light_1.otf", tf);
        }
        return tf;
    }

}
