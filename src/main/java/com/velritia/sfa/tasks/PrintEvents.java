/*
 * Callback reporting whether a print finished successfully and which object ids it covered.
 */
package com.velritia.sfa.tasks;

public interface PrintEvents {
    abstract public void onPrintFinished(boolean status, String[] objectIds);
}
