/*
 * Common contract for sync clients: execute performs the remote exchange and processResult handles
 * what it returned.
 */
package com.velritia.sfa.sync.client;

import android.database.sqlite.SQLiteException;

import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface IRemoteClient {
    void execute() throws IOException, XmlPullParserException, SQLiteException, WebServiceException, Exception;
    Object processResult();
}
