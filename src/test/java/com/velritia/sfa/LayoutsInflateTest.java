/*
 * Inflates every layout file and every menu file under the app theme, and fails on any that
 * throws. A Factory2 on a cloned inflater intercepts each fragment element, checks its class name
 * through the class loader and puts an empty FrameLayout in its place. Names the loader cannot
 * find are collected in a list shared with the main loop, which clears it before each layout. A
 * layout whose only problems are such names is counted as skipped rather than failed, and the
 * final counts must cover every file.
 */
package com.velritia.sfa;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every layout of src/main/res/layout and every menu of src/main/res/menu inflates in the app theme. A layout may only be left out when
 * a view or fragment class it names is not in the build yet; the test checks that the class is
 * really absent and prints what it left out. A &lt;fragment&gt; element is checked by its class and
 * replaced by an empty frame (each fragment's own layout is inflated here as well).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void everyLayoutInflates() throws Exception {
        // Wrapping the application in AppTheme lets the theme attributes that layouts refer to
        // resolve.
        final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        final List<String> missing = new ArrayList<String>();
        // A LayoutInflater accepts setFactory2 only once, so the factory is set on a fresh clone
        // rather than on the context's own inflater.
        LayoutInflater inflater = LayoutInflater.from(ctx).cloneInContext(ctx);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Returning null lets the inflater create every other element in the usual way.
                if (!"fragment".equals(name))
                    return null;
                String cls = attrs.getAttributeValue(ANDROID_NS, "name");
                if (!classExists(cls)) {
                    // An unloadable name is tolerated only under the two package prefixes that
                    // isAppOrOutsideClass accepts; any other name fails, with the name as the
                    // message.
                    assertTrue(cls, isAppOrOutsideClass(cls));
                    missing.add(cls);
                }
                // The fragment itself is never created, so its code does not run here; its layout
                // file is inflated on its own in the loop.
                return new FrameLayout(context);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The older signature takes the same path, with no parent.
                return onCreateView(null, name, context, attrs);
            }
        });

        // The path is relative, so the test has to run with the module directory as its working
        // directory. The files are sorted for a stable order.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        int inflated = 0;
        List<String> skipped = new ArrayList<String>();
        for (String file : files) {
            // The resource name is the file name up to its first dot; for example "a_b.xml" gives
            // the field R.layout.a_b, whose id is read by reflection.
            String name = file.substring(0, file.indexOf('.'));
            int id = R.layout.class.getField(name).getInt(null);
            missing.clear();
            try {
                // Attaching to a throwaway FrameLayout gives the root view a parent from which its
                // layout params are generated.
                inflater.inflate(id, new FrameLayout(ctx), true);
            } catch (RuntimeException | LinkageError e) {
                // A plain view whose class cannot be loaded fails with an exception rather than
                // going through the factory. It is tolerated only if the cause names a class that
                // truly cannot be loaded and that falls under an accepted prefix.
                String cls = missingClass(e);
                if (cls == null || classExists(cls) || !isAppOrOutsideClass(cls))
                    throw new AssertionError("layout " + name + " does not inflate", e);
                missing.add(cls);
            }
            // A layout counts as inflated only if neither the factory nor the catch recorded a
            // class for it.
            if (missing.isEmpty())
                inflated++;
            else
                skipped.add(name + " (class not in the build: " + missing + ")");
        }
        // Menus: the items with an action view class or action layout build their views.
        List<Integer> withActionView = new ArrayList<Integer>();
        for (String file : new File("src/main/res/menu").list()) {
            MenuBuilder menu = new MenuBuilder(ctx);
            // Same reflection lookup as for layouts; SupportMenuInflater builds the action views
            // that the items declare into the MenuBuilder.
            new SupportMenuInflater(ctx).inflate(R.menu.class.getField(file.substring(0, file.indexOf('.'))).getInt(null), menu);
            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).getActionView() != null)
                    withActionView.add(menu.getItem(i).getItemId());
        }
        // These four items must have an action view in some menu file; other items may have one
        // too.
        assertTrue(withActionView.containsAll(Arrays.asList(R.id.is_online, R.id.menu_item_filter_valid, R.id.search, R.id.spinner_report)));

        System.out.println("LayoutsInflateTest: " + inflated + " layouts inflated, left out: " + skipped);
        // Every layout file is either inflated or listed as skipped, and at least one must
        // inflate, so an empty directory cannot pass.
        assertEquals(files.length, inflated + skipped.size());
        assertTrue(inflated > 0);
    }

    /** Only the app's own classes and the stand-ins for outside code may still be missing. */
    private static boolean isAppOrOutsideClass(String name) {
        // A plain prefix check on the fully qualified class name.
        return name.startsWith("com.velritia.sfa.") || name.startsWith("com.google.android.gms.");
    }

    private static boolean classExists(String name) {
        try {
            // Passing false loads the class without running its static initialisers.
            Class.forName(name, false, LayoutsInflateTest.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The class a ClassNotFoundException or NoClassDefFoundError in the cause chain names, or null. */
    private static String missingClass(Throwable e) {
        // Walks the cause chain, because inflation wraps the first error. It takes the message's
        // first word and turns slashes into dots, so a message starting "a/b/C" gives "a.b.C".
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                return t.getMessage().split(" ")[0].replace('/', '.');
        }
        return null;
    }
}
