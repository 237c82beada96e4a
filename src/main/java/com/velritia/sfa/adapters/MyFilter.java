/*
 * Android Filter base that adds a public id and a stopped flag, initially false.
 */
package com.velritia.sfa.adapters;

import android.widget.Filter;

public abstract class MyFilter extends Filter {
    public int id;
    public boolean stopped = false;
}
