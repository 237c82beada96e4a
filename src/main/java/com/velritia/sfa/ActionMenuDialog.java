/*
 * Shows a given layout as a dialog in the MenuActionThemeDialog style, placed at a window offset,
 * and lets callers append views into that layout's actionMenu LinearLayout. Every constructor ends
 * in the five-argument one, which sets the content before positioning the window.
 */
package com.velritia.sfa;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ActionMenuDialog extends Dialog {

    protected ActionMenuDialog(Context context, int layout) {
        // Defaults to offset 0,0 anchored top-left; the dim settings below are applied after the
        // chained constructor has already set up the window.
        this(context, layout, 0, 0, Gravity.TOP | Gravity.LEFT);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        //activates dim behind functionality
        params.dimAmount = 0.1f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected ActionMenuDialog(Context context, int layout, int x, int y) {
        this(context, layout, x, y, Gravity.TOP | Gravity.LEFT);
    }

    protected ActionMenuDialog(Context context, int layout, int x, int y, int gravity) {
        super(context, R.style.MenuActionThemeDialog);
        this.setContentView(layout);

        updatePosition(x, y, gravity);
    }

    public void updatePosition(int x, int y, int gravity) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }

    /**
     * The layout passed in must contain a LinearLayout with id actionMenu; views are appended
     * after any it already holds.
     */
    public void addActionItem(View view) {
        LinearLayout li = (LinearLayout) findViewById(R.id.actionMenu);
        li.addView(view);
    }
}
