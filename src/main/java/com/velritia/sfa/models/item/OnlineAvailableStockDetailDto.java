/*
 * Converts available stock rows between JSON and OnlineAvailableStockDetail. Reading fills every
 * field, while writing emits only the quantity, under the key AvailableStockQtty.
 */
package com.velritia.sfa.models.item;

import com.velritia.sfa.db.Utils;
import com.velritia.sfa.models.Dto;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAvailableStockDetailDto extends Dto<OnlineAvailableStockDetail>{

	@Override
	public JSONObject toJson(OnlineAvailableStockDetail entity)
			throws JSONException {
		JSONObject dto = new JSONObject();
		
		dto.put("AvailableStockQtty", entity.getQtty());
		
		return dto;
	}

	@Override
	public OnlineAvailableStockDetail fromJson(JSONObject json)
			throws JSONException, ParseException {
		OnlineAvailableStockDetail entity = new OnlineAvailableStockDetail();
		
		// getString throws JSONException when Site, StockAdministration or LotNumber is absent, so
		// these keys are required.
		entity.setSite(json.getString("Site"));
		entity.setStockAdministration(json.getString("StockAdministration"));
		
		// OrderNo is optional; a missing or null value leaves the int at 0.
		if(!json.isNull("OrderNo"))
			entity.setOrderNo(json.getInt("OrderNo"));
		
		entity.setQtty(json.getDouble("Qtty"));
		entity.setLotNumber(json.getString("LotNumber"));
		
		// A malformed BBD is printed and swallowed, so the entity is still returned with a null
		// date.
		try {
			entity.setBBD(Utils.DATEISO8601FORMAT.parse(json.getString("BBD")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
