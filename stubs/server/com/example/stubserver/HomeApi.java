// Stand-in for the app's back end: home and browsing requests (adverts, shop lists, cities).
package com.example.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public class HomeApi {

	static void register(final StubServer server) {
		// {type} -> the adverts of that banner type.
		server.wap("queryAdvertisingList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				return StubServer.data(server.store.findAll("adverts", "type", json.getString("type")));
			}
		});
		// {typeId, areaId, labelId, shopName, posX, posY, page, pageSize} -> one page of the
		// matching shops, nearest first, each with radius = metres from (posX, posY).
		server.wap("queryShopList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String shopName = json.getString("shopName");
				List<JSONObject> shops = new ArrayList<JSONObject>();
				for (Object o : server.store.list("shops")) {
					JSONObject shop = (JSONObject) ((JSONObject) o).clone();
					if (any(json, "typeId", shop, "shopTypeId") && any(json, "areaId", shop, "areaId")
							&& any(json, "labelId", shop, "labelId")
							&& (shopName == null || shop.getString("shopName").contains(shopName))) {
						try {
							shop.put("radius", String.valueOf(metres(Double.parseDouble(json.getString("posX")),
									Double.parseDouble(json.getString("posY")), shop.getDoubleValue("posX"),
									shop.getDoubleValue("posY"))));
						} catch (RuntimeException e) {
							shop.put("radius", "");
						}
						shops.add(shop);
					}
				}
				Collections.sort(shops, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.getLongValue("radius"), b.getLongValue("radius"));
					}
				});
				int pageSize = json.getIntValue("pageSize") > 0 ? json.getIntValue("pageSize") : 10;
				return StubServer.data(Store.slice(shops, json.getIntValue("page") * pageSize, pageSize));
			}
		});
		// No fields -> every city {id, name}.
		server.wap("queryCityAll", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				return StubServer.data(server.store.list("cities"));
			}
		});
	}

	/** True when the request leaves the filter out (absent, "" or "0") or the shop's value equals it. */
	private static boolean any(JSONObject json, String filter, JSONObject shop, String key) {
		String wanted = json.getString(filter);
		return wanted == null || wanted.length() == 0 || "0".equals(wanted) || wanted.equals(shop.getString(key));
	}

	/** Great-circle distance in metres between two latitude/longitude points. */
	private static long metres(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}
}
