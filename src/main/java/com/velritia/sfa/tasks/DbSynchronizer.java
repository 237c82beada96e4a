/*
 * Gives the whole process one mutual-exclusion gate through static calls on a lazily created
 * singleton. lock() takes the ReentrantLock and keeps holding it, so unlock() must follow on the
 * same thread.
 */
package com.velritia.sfa.tasks;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DbSynchronizer {



    private static DbSynchronizer instance;

    private Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    private boolean locked = false;

    DbSynchronizer() {}

    private static synchronized DbSynchronizer get() {
        if(instance == null) {
            instance = new DbSynchronizer();
        }
        return instance;
    }

    public static void lock() {
        get().lock.lock();
        try {
            // Waits while the flag is set. If the wait is interrupted, the trace is printed and
            // the flag is set anyway.
            while (get().locked) {
                get().condition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        get().locked = true;
    }

    public static void unlock() {
        get().locked = false;
        get().condition.signal();
        get().lock.unlock();
    }

    public static boolean isLocked() {
        return get().locked;
    }
}
