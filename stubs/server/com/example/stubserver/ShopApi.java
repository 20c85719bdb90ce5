// Stand-in for the app's back end: shop page requests (shop details, products, bookmarks, nearby shops).
package com.example.stubserver;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public class ShopApi {

	static void register(final StubServer server) {
		// {shopId} -> data: the shop, with score as a number and posX/posY as doubles.
		server.wap("queryShop", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject shop = server.store.find("shops", "shopId", json.getString("shopId"));
				if (shop == null) {
					return StubServer.status(0, "商家不存在");
				}
				shop = (JSONObject) shop.clone();
				shop.put("score", shop.getIntValue("score"));
				shop.put("posX", shop.getDoubleValue("posX"));
				shop.put("posY", shop.getDoubleValue("posY"));
				return StubServer.data(shop);
			}
		});
		// {shopId} -> the first five of the shop's menu products (those that are no group-buy).
		server.wap("queryProductLimit5", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				return StubServer.data(Store.slice(products(server, json.getString("shopId"), false), 0, 5));
			}
		});
		// {shopId, page, pageSize} -> one page of the shop's group-buys.
		server.wap("queryProductGrouponList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				int pageSize = json.getIntValue("pageSize") > 0 ? json.getIntValue("pageSize") : 10;
				return StubServer.data(Store.slice(products(server, json.getString("shopId"), true),
						json.getIntValue("page") * pageSize, pageSize));
			}
		});
		// {memberId, shopId} -> status 1 when added to favourites, 0 when the member already has it.
		server.wap("addstore", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String memberId = json.getString("memberId"), shopId = json.getString("shopId");
				for (JSONObject row : server.store.findAll("favourites", "memberId", memberId)) {
					if (shopId.equals(row.getString("shopId"))) {
						return StubServer.status(0, "已收藏");
					}
				}
				JSONObject row = new JSONObject();
				row.put("memberId", memberId);
				row.put("shopId", shopId);
				server.store.list("favourites").add(row);
				return StubServer.status(1, "收藏成功");
			}
		});
	}

	/** The shop's products that are group-buys (have "groupon") or, with groupon false, the others. */
	private static List<JSONObject> products(StubServer server, String shopId, boolean groupon) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : server.store.findAll("products", "shopId", shopId)) {
			if (product.containsKey("groupon") == groupon) {
				found.add(product);
			}
		}
		return found;
	}
}
