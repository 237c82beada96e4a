/*
 * Downloads a compressed protobuf result set from a subclass-built URL on a background thread and
 * writes its rows into the local database inside one transaction. For each named result,
 * buildSqlStatement picks a statement and refills binderIndexes, which the row loop then uses to
 * bind each value by type before executing the statement. The progress dialog that execute shows
 * stays up until onPostExecute dismisses it. onPostExecute then reports the stored error, or
 * success, to the listener. The error field is shared: the download helper sets it on a failed
 * request, and the worker sets it on a failed read.
 */
package com.velritia.sfa.tasks.bo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.SqlStatementHelper;
import com.velritia.sfa.sync.Util;
import com.velritia.sfa.tasks.Stopwatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.cyvetix.protobufdata.DataColumn;
import net.cyvetix.protobufdata.ProtoBufDataReader;
import net.cyvetix.protobufdata.ProtoBufDataType;

import org.acra.ACRA;

public abstract class BulkInsertsTask {
	protected Context context;

	private ProgressDialog dialog;
	private TaskCompletionListener listener;
	/**
	 * Replaced for every result; entry i fills statement parameter i + 1 with the row value at its
	 * sourceIndex.
	 */
	private BinderInfo[] binderIndexes;
	private AsyncTask<Void, Void, Void> workerAsyncTask;
	/**
	 * When non-null at the end, the listener gets onError instead of onPostExecute.
	 */
	private Exception error;

	public BulkInsertsTask(Context context) {
		this.context = context;
		workerAsyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Stopwatch swTotal = new Stopwatch("BulkInserts TOTAL");
				
				// A null response means the download failed and its error was kept, so nothing
				// is written and no transaction is opened.
				byte[] resp = getRequestData(buildUrl());
				if (resp != null) {
					byte[] data = Util.decompressData(resp);

					ProtoBufDataReader r = null;
					ByteArrayInputStream bais = null;

					// Every result is written in this one transaction; if anything throws before
					// setTransactionSuccessful, endTransaction in finally discards all rows.
					SFA.get().getDB().beginTransaction();
					try {
						bais = new ByteArrayInputStream(data);
						r = new ProtoBufDataReader(bais);
						// The reader starts on its first result, so the body runs once before
						// NextResult is first asked to advance.
						do {
							Stopwatch swResult = new Stopwatch("BulkInserts "+r.getResultName());
							SqlStatementHelper ih = buildSqlStatement(r.getResultName(), r.getColumns());
							while (r.Read()) {
								// Rows for which the subclass returns false are read but not
								// written.
								if (executeStatement()) {
									Object[] vals = r.get();
									// Example: with binders {(3, Int), (0, Double)}, parameter 1
									// gets vals[3] as an int and parameter 2 gets vals[0] as a
									// double.
									for (int i = 0; i < binderIndexes.length; i++) {
										BinderInfo bi = binderIndexes[i];
										// bindType is the column's protobuf data type code
										switch (bi.bindType) {
										case ProtoBufDataType.Int:
											ih.bind(i + 1, ((Integer) vals[bi.sourceIndex]).intValue());
											break;
										case ProtoBufDataType.Decimal:
											// Decimals are bound as their string form, so the
											// exact digits are kept.
											ih.bind(i + 1, ((BigDecimal) vals[bi.sourceIndex]).toString());
											break;
										case ProtoBufDataType.Double:
											ih.bind(i + 1, ((Double) vals[bi.sourceIndex]).doubleValue());
											break;
										default:
											try {
												throw new Exception("TODO");
											} catch (Exception e) {
												e.printStackTrace();
												ACRA.getErrorReporter().handleSilentException(e);
											}
										}
									}
									ih.execute();
								}
							}
							swResult.logElapsedTime();
						} while (r.NextResult());
						
						SFA.get().getDB().setTransactionSuccessful();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ACRA.getErrorReporter().handleSilentException(e);
						error = e;
					} catch (IOException e) {
						e.printStackTrace();
						ACRA.getErrorReporter().handleSilentException(e);
						error = e;
					} finally {
						if (bais != null) {
							try {
								bais.close();
							} catch (IOException e) {
								e.printStackTrace();
								ACRA.getErrorReporter().handleSilentException(e);
							}
						}
						if (r != null) {
							r.Close();
						}
						SFA.get().getDB().endTransaction();
					}
					swTotal.logElapsedTime();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread after execute has returned, so dialog has been assigned by
				// then.
				dialog.dismiss();

				if (listener != null) {
					if (error != null) {
						listener.onError(error);
					} else {
						listener.onPostExecute();
					}
				}
			}
		};
	}

	/**
	 * An AsyncTask can run only once, so each instance may be executed once; the dialog is
	 * indeterminate and not cancelable.
	 */
	public void execute() {
		workerAsyncTask.execute();

		dialog = ProgressDialog.show(context, context.getString(R.string.please_wait), "Import date", true, false,
				new CancelListener());
	}

	/**
	 * Per-row gate checked before binding; returning false skips that row.
	 */
	public abstract boolean executeStatement();

	/**
	 * A null result makes new URL throw MalformedURLException, so the download fails, the error is
	 * kept and nothing is written.
	 */
	protected abstract String buildUrl();

	private byte[] getRequestData(String uri) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(uri);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);

			// Asks the server to close the connection after the response on API levels above 13.
			if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
				urlConnection.setRequestProperty("Connection", "close");
			}

			// Sends the request; the status is not checked here, because for error statuses
			// HttpURLConnection throws an IOException from getInputStream.
			urlConnection.getResponseCode();
			int contentLength = urlConnection.getContentLength();

			InputStream is = urlConnection.getInputStream();
			ByteArrayOutputStream tmpOut;

			// Presizes the buffer to the declared length, or 16384 bytes when the length is
			// unknown (-1).
			if (contentLength != -1) {
				tmpOut = new ByteArrayOutputStream(contentLength);
			} else {
				tmpOut = new ByteArrayOutputStream(16384);
			}

			byte[] buf = new byte[512];
			while (true) {
				int len = is.read(buf);
				if (len == -1) {
					break;
				}
				tmpOut.write(buf, 0, len);
			}
			is.close();
			tmpOut.close();

			return tmpOut.toByteArray();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
			error = e;
		} catch (IOException e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
			error = e;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Reached only after a caught failure, with error already set.
		return null;
	}

	/**
	 * Uses the subclass statement when it reports status true, otherwise a generic
	 * insert-or-replace for the result name. binderIndexes is rebuilt for every result; in the
	 * default case it binds every column in its row order.
	 */
	private SqlStatementHelper buildSqlStatement(String resultName, List<DataColumn> columns) {
		List<String> importColumns = new ArrayList<String>();

		for (DataColumn col : columns) {
			importColumns.add(col.name);
		}

		// The base hook returns status false, so the generic statement is used unless a subclass
		// overrides it.
		BuildCustomResult r = buildCustomSqlStatement(resultName, importColumns);
		SqlStatementHelper st = null;

		if (r.status) {
			this.binderIndexes = new BinderInfo[r.binderIndexes.length];

			for (int i = 0; i < r.binderIndexes.length; i++) {
				// Each custom index must name a column of this result, since its protobuf type is
				// looked up by that position.
				this.binderIndexes[i] = new BinderInfo(r.binderIndexes[i], columns.get(r.binderIndexes[i]).protoBufDataType);
			}

			st = r.helper;
		} else {
			// The statement lists the result's columns in row order, so binder i fills parameter i + 1.
			StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(resultName).append(" (");
			StringBuilder marks = new StringBuilder(") VALUES (");
			this.binderIndexes = new BinderInfo[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				// Example: columns A and B of result T give INSERT OR REPLACE INTO T ("A", "B")
				// VALUES (?, ?).
				sql.append(i == 0 ? "\"" : ", \"").append(columns.get(i).name).append('"');
				marks.append(i == 0 ? "?" : ", ?");
				this.binderIndexes[i] = new BinderInfo(i, columns.get(i).protoBufDataType);
			}
			st = SqlStatementHelper.buildStatement(resultName, sql.append(marks).append(")").toString());
		}

		return st;
	}

	/**
	 * Override to supply a statement: set status true, the helper, and for each parameter in order
	 * the position of its column in importColumns.
	 */
	protected BuildCustomResult buildCustomSqlStatement(String resultName, List<String> importColumns) {
		return new BuildCustomResult();
	}

	/**
	 * Called on the UI thread once the worker ends; set it before execute to be sure of
	 * notification.
	 */
	public void setTaskCompletitionListener(TaskCompletionListener listener) {
		this.listener = listener;
	}

	/**
	 * cancel(true) requests interruption of the worker; a cancelled AsyncTask calls onCancelled
	 * rather than onPostExecute.
	 */
	class CancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface arg0) {
			if (workerAsyncTask != null) {
				workerAsyncTask.cancel(true);
			}
		}
	}

	/**
	 * status true means helper and binderIndexes replace the generic insert-or-replace.
	 */
	class BuildCustomResult {
		public boolean status;
		public SqlStatementHelper helper;
		public int[] binderIndexes;
	}
}
