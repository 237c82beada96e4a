/*
 * Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.comm.ConnectionException (ZSDK_ANDROID_API.jar,
 * not on Maven Central): the checked error of the stand-in connection.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
