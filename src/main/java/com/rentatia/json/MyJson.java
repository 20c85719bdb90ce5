/*
 * Parses a shop-detail JSON response into a Shang_xiangqing, taking status from the top level and
 * every other field from the nested data object.
 */
package com.rentatia.json;

import com.rentatia.domain.Shang_xiangqing;

import org.json.JSONObject;

public class MyJson {
	/**
	 * One instance is reused, so each call overwrites its fields and returns the same object,
	 * which changes earlier results too.
	 */
	private Shang_xiangqing shang_xiangqing = new Shang_xiangqing();
	/**
	 *商家详细信息
	 */
	public Shang_xiangqing shangjia_xian(String str) throws Exception {
		JSONObject json = new JSONObject(str);

		// data may be a nested object or a string holding JSON; getString turns either into text
		// for reparsing. A missing key throws JSONException, leaving the fields set so far
		// updated.
		JSONObject jso=new JSONObject(json.getString("data"));
		shang_xiangqing.setStatus(json.getString("status"));
		
		
		shang_xiangqing.setBusInfo(jso.getString("busInfo"));
		shang_xiangqing.setEndTime(jso.getString("endTime"));
		shang_xiangqing.setImagePath1(jso.getString("imagePath1"));
		shang_xiangqing.setImagePath2(jso.getString("imagePath2"));
		shang_xiangqing.setImagePath3(jso.getString("imagePath3"));
		shang_xiangqing.setImagePath4(jso.getString("imagePath4"));
		shang_xiangqing.setShopBrief(jso.getString("shopBrief"));
		shang_xiangqing.setStartTime(jso.getString("startTime"));
		shang_xiangqing.setStreetDoor(jso.getString("streetDoor"));
		shang_xiangqing.setTelephone(jso.getString("telephone"));
		shang_xiangqing.setPerCapital(jso.getString("perCapital"));
	
		return shang_xiangqing;
	}
}
