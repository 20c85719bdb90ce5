// Stand-in for the app's back end: promotion requests (activities and sign-ups).
package com.example.stubserver;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public class PromotionApi {

	static void register(final StubServer server) {
		// {type, areaId ("0" = every area), start, pageSize, posX, posY} -> one page of the activities
		// of that type.
		server.wap("queryActivityList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String areaId = json.getString("areaId");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject row : server.store.findAll("activities", "type", json.getString("type"))) {
					if (areaId == null || "0".equals(areaId) || areaId.equals(row.getString("areaId"))) {
						found.add(row);
					}
				}
				int pageSize = json.getIntValue("pageSize") > 0 ? json.getIntValue("pageSize") : 10;
				return StubServer.data(Store.slice(found, json.getIntValue("start"), pageSize));
			}
		});
		// {activityId} -> the activity with shopList: its shops' shopId, imagePath and shopName.
		server.wap("queryActivityInfo", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject row = server.store.find("activities", "activityId", json.getString("activityId"));
				if (row == null) {
					return StubServer.status(0, "活动不存在");
				}
				JSONObject info = (JSONObject) row.clone();
				JSONArray shopList = new JSONArray();
				for (Object shopId : row.getJSONArray("shopIds")) {
					JSONObject shop = server.store.find("shops", "shopId", shopId);
					if (shop != null) {
						JSONObject item = new JSONObject();
						item.put("shopId", shop.getString("shopId"));
						item.put("imagePath", shop.getString("imagePath"));
						item.put("shopName", shop.getString("shopName"));
						shopList.add(item);
					}
				}
				info.remove("shopIds");
				info.put("shopList", shopList);
				return StubServer.data(info);
			}
		});
		// {activityId, areaId, memberId (absent when logged out), mobile} -> stores the sign-up.
		server.wap("saveActivityMember", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String mobile = json.getString("mobile");
				if (server.store.find("activities", "activityId", json.getString("activityId")) == null) {
					return StubServer.status(0, "活动不存在");
				}
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return StubServer.status(0, "请输入正确的手机号码");
				}
				JSONObject member = new JSONObject();
				member.put("activityId", json.getString("activityId"));
				member.put("areaId", json.getString("areaId"));
				member.put("memberId", json.getString("memberId"));
				member.put("mobile", mobile);
				server.store.list("activityMembers").add(member);
				return StubServer.status(1, "报名成功");
			}
		});
	}
}
