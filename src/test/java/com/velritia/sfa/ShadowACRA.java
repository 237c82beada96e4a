/*
 * Replaces ACRA.init in tests: it nulls ACRA's static fields, puts back the JVM's default
 * uncaught-exception handler, then runs the real init on the given application, so every test gets
 * a fresh ACRA.
 */
package com.velritia.sfa;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test side (named in robolectric.properties): on a device every start of the app is a new process, so
 * ACRA is initialised on the application that runs. Robolectric builds a new application for every test
 * in one JVM, while ACRA keeps the first one in static fields and ignores later inits; its reports would
 * then go through a torn-down application and ACRA would end the test JVM. Each init here starts ACRA
 * afresh on the test's own application, as a new process does.
 */
@Implements(ACRA.class)
public class ShadowACRA {
    /**
     * The default handler as found when this class loads; restoring it before each init means
     * every init finds the same handler rather than one set by an earlier test.
     */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Implementation
    protected static void init(Application app, ACRAConfiguration config, boolean checkReportsOnApplicationStart) {
        // With these fields cleared, ACRA treats the next init as its first.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        ReflectionHelpers.setStaticField(ACRA.class, "configProxy", null);
        ReflectionHelpers.setStaticField(ACRA.class, "errorReporterSingleton", null);
        ReflectionHelpers.setStaticField(ACRA.class, "mPrefListener", null);
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        // Goes through the @Direct reflector so the real ACRA.init runs, not this shadow again.
        reflector(ACRAReflector.class).init(app, config, checkReportsOnApplicationStart);
    }

    @ForType(ACRA.class)
    interface ACRAReflector {
        @Direct
        void init(Application app, ACRAConfiguration config, boolean checkReportsOnApplicationStart);
    }
}
