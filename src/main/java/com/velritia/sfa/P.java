/*
 * Static helpers that write verbose log lines under the tag "LOG", each with its own text prefix.
 */
package com.velritia.sfa;

import android.util.Log;

public class P {
    public static void ls(CharSequence chars){
        Log.v("LOG", "--- " + chars);
    }

    public static void query(CharSequence chars){
        Log.v("LOG", "query "  + chars);
    }

    public static void inf(CharSequence chars){
        Log.v("LOG", " info "  + chars);
    }
}
