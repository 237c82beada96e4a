/*
 * Stock import that derives its URL from the server address. It turns Item and ItemStockBySite
 * results into updates of existing rows, while any other result falls back to the generic
 * insert-or-replace. Every row is written.
 */
package com.velritia.sfa.tasks.bo;

import android.content.Context;
import android.text.TextUtils;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.SqlStatementHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.acra.ACRA;

public class LoadStock extends BulkInsertsTask {

	public LoadStock(Context context) {
		super(context);
	}

	@Override
	public String buildUrl() {
		String serverUrl = SFA.get().getServerAdress();

		// replace syncmaster.asmx with LoadStock.ashx
		String path = serverUrl.toLowerCase(Locale.getDefault()).replace("syncmaster.asmx", "LoadStock.ashx");
		try {
			path += "?deviceId=" + URLEncoder.encode(SFA.get().getStoredDeviceId(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
			// A null path makes the download fail, so nothing is imported.
			path = null;
		}

		return path;
	}

	@Override
	public boolean executeStatement() {
		// Every row is written.
		return true;
	}

	@Override
	protected BuildCustomResult buildCustomSqlStatement(String resultName, List<String> importColumns) {
		BuildCustomResult result = new BuildCustomResult();

		if (TextUtils.equals(resultName, "Item")) {
			result.status = true;
			result.helper = SqlStatementHelper.buildStatement(resultName,
					"update Item set InitialStock=?, UnfilledOrdersQtty=?, VANInitialStock=? where ItemId=? and MeasuringUnitId=?");
			// Order matches the placeholders: InitialStock fills 1 and ItemId fills 4; a column
			// missing from the result gives -1.
			int[] indexes = { importColumns.indexOf("InitialStock"), importColumns.indexOf("UnfilledOrdersQtty"),
					importColumns.indexOf("VANInitialStock"), importColumns.indexOf("ItemId"), importColumns.indexOf("MeasuringUnitId") };
			result.binderIndexes = indexes;
		} else if (TextUtils.equals(resultName, "ItemStockBySite")) {
			result.status = true;
			result.helper = SqlStatementHelper.buildStatement(resultName,
					"update ItemStockBySite set Stock=?, UnfilledOrdersQtty=? where ItemId=? and MeasuringUnitId=? and WorkingSiteId=?");
			int[] indexes = { importColumns.indexOf("Stock"), importColumns.indexOf("UnfilledOrdersQtty"), importColumns.indexOf("ItemId"),
					importColumns.indexOf("MeasuringUnitId"), importColumns.indexOf("WorkingSiteId") };
			result.binderIndexes = indexes;
		}

		return result;
	}

}
