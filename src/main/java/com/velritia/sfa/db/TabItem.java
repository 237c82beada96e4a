/*
 * Holds one tab's title, icon id, the Fragment class it shows and that fragment's argument Bundle,
 * as public fields set by the constructor.
 */
package com.velritia.sfa.db;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabItem {

    public String title;

    public int iconId;

    public Class<? extends Fragment> cls;

    public Bundle args;

    public TabItem(String title, int iconId, Class<? extends Fragment> cls, Bundle args) {
        this.title = title;
        this.iconId = iconId;
        this.cls = cls;
        this.args = args;
    }

}
