// Stand-in for the app's back end: ordering and group-buy requests (menus, orders, deals, deal comments).
package com.example.stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public class OrderApi {

	static void register(final StubServer server) {
		// {shopId} -> the shop's dish categories.
		server.wap("productTypeList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				return StubServer.data(server.store.findAll("productTypes", "shopId", json.getString("shopId")));
			}
		});
		// {shopId, productTypeId, page, pageSize} -> one page of the category's dishes.
		server.wap("queryProductList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				List<JSONObject> dishes = new ArrayList<JSONObject>();
				for (JSONObject p : server.store.findAll("products", "productTypeId", json.getString("productTypeId"))) {
					if (p.getString("shopId").equals(json.getString("shopId"))) {
						dishes.add(p);
					}
				}
				int pageSize = json.getIntValue("pageSize") > 0 ? json.getIntValue("pageSize") : 10;
				return StubServer.data(Store.slice(dishes, json.getIntValue("page") * pageSize, pageSize));
			}
		});
		// {memberId, mobile, shopId, shopName, username, productList: [{id, count, price}]} -> stores an
		// unpaid order and answers its code; an order without items is refused (status 0, result).
		server.wap("addOrderForm", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONArray products = new JSONArray();
				BigDecimal amount = BigDecimal.ZERO;
				int count = 0;
				JSONArray lines = json.getJSONArray("productList");
				for (int i = 0; lines != null && i < lines.size(); i++) {
					JSONObject line = lines.getJSONObject(i);
					JSONObject product = server.store.find("products", "productId", line.getString("id"));
					if (product == null || line.getIntValue("count") <= 0) {
						continue;
					}
					JSONObject p = new JSONObject(true);
					p.put("productId", line.getString("id"));
					p.put("productName", product.getString("productName"));
					p.put("productCount", line.getIntValue("count"));
					p.put("productPrice", line.getBigDecimal("price"));
					p.put("imagePath", product.getString("imagePath"));
					products.add(p);
					amount = amount.add(line.getBigDecimal("price").multiply(new BigDecimal(line.getIntValue("count"))));
					count += line.getIntValue("count");
				}
				if (count == 0) {
					JSONObject reply = StubServer.status(0, "失败");
					reply.put("result", "订单中没有商品");
					return reply;
				}
				JSONObject shop = server.store.find("shops", "shopId", json.getString("shopId"));
				int orderId = server.store.nextId("orders", "orderId");
				Date now = new Date();
				JSONObject order = new JSONObject(true);
				order.put("orderId", orderId);
				order.put("code", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + orderId);
				order.put("memberId", json.getString("memberId"));
				order.put("mobile", json.getString("mobile"));
				order.put("username", json.getString("username"));
				order.put("shopId", json.getString("shopId"));
				order.put("shopName", json.getString("shopName"));
				order.put("image", shop == null ? "" : shop.getString("imagePath"));
				order.put("productList", products);
				order.put("amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
				order.put("count", count);
				order.put("stime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
				order.put("state", 1);
				order.put("iscoment", 0);
				order.put("payType", 0);
				server.store.list("orders").add(order);
				JSONObject reply = StubServer.status(1, "成功");
				reply.put("code", order.getString("code"));
				return reply;
			}
		});
		// {productId} -> the deal, its packages as the JSON text {"data": [...]} in groupon and its
		// buyers (paid or finished orders holding it) in details.
		server.wap("queryProduct", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject product = server.store.find("products", "productId", json.getString("productId"));
				if (product == null) {
					return StubServer.status(0, "没有该商品");
				}
				JSONObject deal = (JSONObject) product.clone();
				JSONObject groupon = new JSONObject();
				groupon.put("data", product.getJSONArray("groupon") == null ? new JSONArray() : product.getJSONArray("groupon"));
				deal.put("groupon", groupon.toJSONString());
				int buyers = 0;
				for (Object o : server.store.list("orders")) {
					JSONObject order = (JSONObject) o;
					for (Object line : order.getJSONArray("productList")) {
						if (order.getIntValue("state") >= 2
								&& product.getString("productId").equals(((JSONObject) line).getString("productId"))) {
							buyers++;
							break;
						}
					}
				}
				deal.put("details", String.valueOf(buyers));
				return StubServer.data(deal);
			}
		});
		// {productId, page, pageSize} -> {count: all the product's comments, status, data: that page};
		// data stays a list when empty, as the caller parses it as one.
		server.wap("queryCommentList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				List<JSONObject> comments = server.store.findAll("comments", "productId", json.getString("productId"));
				int pageSize = json.getIntValue("pageSize") > 0 ? json.getIntValue("pageSize") : 10;
				JSONObject reply = StubServer.status(1, "成功");
				reply.put("count", comments.size());
				reply.put("data", Store.slice(comments, json.getIntValue("page") * pageSize, pageSize));
				return reply;
			}
		});
		// {code} -> the UnionPay trade number of the unpaid order.
		server.wap("getSignature", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject order = server.store.find("orders", "code", json.getString("code"));
				if (order == null || order.getIntValue("state") != 1) {
					return StubServer.status(0, "订单不可支付");
				}
				JSONObject reply = StubServer.status(1, "成功");
				reply.put("tn", "TN" + order.getString("code"));
				return reply;
			}
		});
		// {code} -> the order is paid (state 2) through UnionPay (payType 1).
		server.wap("paySuccess", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject order = server.store.find("orders", "code", json.getString("code"));
				if (order == null || order.getIntValue("state") != 1) {
					return StubServer.status(0, "订单不可支付");
				}
				order.put("state", 2);
				order.put("payType", 1);
				return StubServer.status(1, "成功");
			}
		});
	}
}
