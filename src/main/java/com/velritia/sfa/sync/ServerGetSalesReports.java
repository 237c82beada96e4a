/*
 * Builds the report request once in the constructor and turns the decompressed reply into a list
 * of ReportSalesDataSet rows. Column names are mapped to their positions before any row is read.
 * The server may therefore send the columns in any order and may add columns the report ignores.
 */
package com.velritia.sfa.sync;

import android.content.Context;

import com.velritia.sfa.SFA;
import com.velritia.sfa.reports.ReportSalesDataSet;
import com.velritia.sfa.sync.client.ApiClient;
import com.velritia.sfa.sync.client.dto;

import net.cyvetix.protobufdata.DataColumn;
import net.cyvetix.protobufdata.ProtoBufDataReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back office's sales report (GetSalesReport): one row per document of the period, filtered
 * by customer and location name, optionally only the salesman's own. The reply is a compressed
 * data stream with columns DocumentNo, DocumentDate, CustomerName, LocationName, Value.
 */
public class ServerGetSalesReports extends ApiClient {

	/**
	 * Filled entirely by the constructor and returned as the same object on every
	 * getRequestMessage call.
	 */
	private dto.GetSalesReport request = new dto.GetSalesReport();

	public ServerGetSalesReports(Context context, String serverAddress, int salesmanId, Date from, Date to, String customerName, String customerLocation, int mode, boolean salesmanOnly) {
		super(context, SFA.getApiAdress(serverAddress));
		request.SalesmanId = salesmanId;
		// Dates travel as epoch milliseconds; from and to must not be null.
		request.StartDate = from.getTime();
		request.EndDate = to.getTime();
		request.ClientName = customerName;
		request.ClientLocationName = customerLocation;
		request.ReportType = mode;
		// The boolean goes over the wire as 1 or 0.
		request.SalesmanOnly = salesmanOnly ? 1 : 0;
	}

	@Override
	protected String getMethodName() {
		return "GetSalesReport";
	}

	@Override
	protected Object getRequestMessage() {
		return request;
	}

	@Override
	public Class<?> getResponseMessageClass() {
		return byte[].class;
	}

	@Override
	public Object processResult() {
		ArrayList<ReportSalesDataSet> rows = new ArrayList<ReportSalesDataSet>();
		try {
			ProtoBufDataReader reader = new ProtoBufDataReader(new ByteArrayInputStream(Util.decompressData((byte[]) responseData)));
			// Maps each column name to its position. For example, columns Value, DocumentNo, ...
			// give Value 0 and DocumentNo 1, so values[index.get("Value")] reads values[0].
			Map<String, Integer> index = new HashMap<String, Integer>();
			List<DataColumn> columns = reader.getColumns();
			for (int i = 0; i < columns.size(); i++) {
				index.put(columns.get(i).name, i);
			}
			while (reader.Read()) {
				Object[] values = reader.get();
				// All five columns must be present, and the four text columns must hold strings.
				// Value may be any Number and is read as a double.
				rows.add(new ReportSalesDataSet(
						(String) values[index.get("DocumentNo")],
						(String) values[index.get("DocumentDate")],
						(String) values[index.get("CustomerName")],
						(String) values[index.get("LocationName")],
						((Number) values[index.get("Value")]).doubleValue()));
			}
		} catch (IOException e) {
			// Only I/O errors are caught, and they become unchecked.
			throw new RuntimeException(e);
		}
		return rows;
	}
}
