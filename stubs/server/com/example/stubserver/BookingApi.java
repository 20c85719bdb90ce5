// Stand-in for the app's back end: table booking requests (reservations).
package com.example.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public class BookingApi {

	static void register(final StubServer server) {
		// {name, mobile, shopId, count, sexName, time, roomFlag, code} -> a reservation with status "1",
		// when code is the SMS code last sent to mobile.
		server.wap("saveReservation", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String code = server.store.code(json.getString("mobile"));
				if (code == null || !code.equals(json.getString("code"))) {
					return StubServer.status(0, "验证码错误");
				}
				JSONObject shop = server.store.find("shops", "shopId", json.getString("shopId"));
				if (shop == null) {
					return StubServer.status(0, "商家不存在");
				}
				JSONObject row = new JSONObject();
				row.put("reservationId", String.valueOf(server.store.nextId("reservations", "reservationId")));
				for (String key : new String[] { "name", "mobile", "shopId", "count", "sexName", "time", "roomFlag" }) {
					row.put(key, json.getString(key));
				}
				row.put("shopName", shop.getString("shopName"));
				row.put("status", "1");
				server.store.list("reservations").add(row);
				return StubServer.status(1, "订座成功");
			}
		});
		// {mobile} -> the phone's reservations.
		server.wap("queryReservationList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				return StubServer.data(server.store.findAll("reservations", "mobile", json.getString("mobile")));
			}
		});
		// {resId} -> cancels a reservation not yet confirmed (status "1"): status "3".
		server.wap("updateReservation", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject row = server.store.find("reservations", "reservationId", json.getString("resId"));
				if (row == null || !"1".equals(row.getString("status"))) {
					return StubServer.status(0, "该订座不能取消");
				}
				row.put("status", "3");
				return StubServer.status(1, "订座已取消");
			}
		});
	}
}
