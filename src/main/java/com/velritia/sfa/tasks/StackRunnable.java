/*
 * A step for `RunStack` that receives the previous step's result and returns its own.
 */
package com.velritia.sfa.tasks;

public abstract class StackRunnable {

    abstract public boolean run(boolean status);

}
