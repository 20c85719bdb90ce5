// Stand-in for the app's back end: personal centre requests (profile, avatar, bookmarks, comments, orders, payment).
package com.example.stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public class PersonApi {

	static void register(final StubServer server) {
		final Store store = server.store;
		// {memberId, name, age, address, signature, sex} -> changes the user row (sex is its sexName).
		server.wap("updatemember", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject user = store.find("users", "id", json.getString("memberId"));
				if (user == null) {
					return StubServer.status(0, "用户不存在");
				}
				for (String key : new String[] { "name", "age", "address", "signature", "sex" }) {
					if (json.containsKey(key)) {
						user.put("sex".equals(key) ? "sexName" : key, json.getString(key));
					}
				}
				return StubServer.status(1, "修改成功");
			}
		});
		// Multipart userId + file "upload" -> a new head image path for the user, served the file's
		// bytes, answered as [{status, message, image_path}] (the app drops the first and last character).
		server.wap("ajaxUpload", new StubServer.Handler() {
			private int uploads;

			@Override
			public Object handle(JSONObject json, HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
				Matcher m = Pattern.compile("name=\"userId\"\r\n\r\n([^\r]*)\r\n").matcher(body);
				JSONObject user = m.find() ? store.find("users", "id", m.group(1)) : null;
				JSONObject reply;
				if (user == null || !body.contains("name=\"upload\"; filename=")) {
					reply = StubServer.status(0, "上传失败");
				} else {
					user.put("headUrl", "upload/head" + user.getString("id") + "_" + (++uploads) + ".jpg");
					String type = exchange.getRequestHeaders().getFirst("Content-Type");
					String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
					int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"upload\"; filename=")) + 4;
					server.files.put("/" + user.getString("headUrl"), body.substring(start, body.indexOf(boundary, start)).getBytes("ISO-8859-1"));
					reply = StubServer.status(1, "上传成功");
					reply.put("image_path", user.getString("headUrl"));
				}
				JSONArray wrapped = new JSONArray();
				wrapped.add(reply);
				return wrapped;
			}
		});
		// {memberId, page (offset), pageSize} -> {status, shops: the bookmarked shops}.
		server.wap("getstores", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				List<JSONObject> shops = new ArrayList<JSONObject>();
				for (JSONObject fav : store.findAll("favourites", "memberId", json.getString("memberId"))) {
					JSONObject shop = store.find("shops", "shopId", fav.getString("shopId"));
					if (shop != null) {
						JSONObject row = new JSONObject();
						for (String key : new String[] { "shopId", "shopName", "areaName", "shopTypeName" }) {
							row.put(key, shop.getString(key));
						}
						row.put("shopImage", shop.getString("imagePath"));
						row.put("score", shop.getIntValue("score"));
						shops.add(row);
					}
				}
				JSONObject reply = StubServer.status(1, "成功");
				shops = Store.slice(shops, json.getIntValue("page"), size(json));
				reply.put("shops", shops.isEmpty() ? "" : shops);
				return reply;
			}
		});
		// {memberId, page (offset), pageSize} -> the member's comments, newest first, with the shop
		// and, for a comment on an order, that product's count and price (else one of the product).
		server.wap("querymycomments", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : store.findAll("comments", "memberId", json.getString("memberId"))) {
					JSONObject shop = store.find("shops", "shopId", c.getString("shopId"));
					JSONObject product = store.find("products", "productId", c.getString("productId"));
					JSONObject row = new JSONObject();
					row.put("shopId", c.getString("shopId"));
					row.put("shopName", shop == null ? "" : shop.getString("shopName"));
					row.put("imagePath", shop == null ? "" : shop.getString("imagePath"));
					row.put("productCount", "1");
					row.put("amount", product == null ? "" : product.getString("discountPrice"));
					JSONObject order = c.containsKey("orderId") ? store.find("orders", "orderId", c.get("orderId")) : null;
					for (Object o : order == null ? new JSONArray() : order.getJSONArray("productList")) {
						JSONObject p = (JSONObject) o;
						if (p.getString("productId").equals(c.getString("productId"))) {
							row.put("productCount", p.getString("productCount"));
							row.put("amount", money(p.getBigDecimal("productPrice").multiply(p.getBigDecimal("productCount"))));
						}
					}
					row.put("commentTime", c.getString("time"));
					row.put("content", c.getString("content"));
					row.put("score", c.getIntValue("score"));
					rows.add(row);
				}
				Collections.reverse(rows);
				return StubServer.data(Store.slice(rows, json.getIntValue("page"), size(json)));
			}
		});
		// {memberId, orderType: 1 unpaid, 2 paid (to confirm), 3 history (finished or cancelled),
		// page (offset), pageSize} -> the orders, newest first. In a reply iscoment 1 means the order
		// may still be commented on and status 1 that its receipt may be confirmed.
		server.wap("getOrderList", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String type = json.getString("orderType");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject order : store.findAll("orders", "memberId", json.getString("memberId"))) {
					int state = order.getIntValue("state");
					if (type.equals(String.valueOf(state)) || "3".equals(type) && state == 0) {
						JSONObject row = new JSONObject();
						row.put("order_id", order.getIntValue("orderId"));
						row.put("code", order.getString("code"));
						row.put("amount", order.getString("amount"));
						row.put("image", order.getString("image"));
						row.put("shop_name", order.getString("shopName"));
						row.put("iscoment", state >= 2 && order.getIntValue("iscoment") == 0 ? 1 : 0);
						row.put("status", state == 2 ? 1 : 0);
						rows.add(0, row);
					}
				}
				return StubServer.data(Store.slice(rows, json.getIntValue("page"), size(json)));
			}
		});
		// {memberId, orderId} -> the order with its products.
		server.wap("getOrderInfo", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject order = store.find("orders", "orderId", json.getString("orderId"));
				if (order == null || !order.getString("memberId").equals(json.getString("memberId"))) {
					return StubServer.status(0, "订单不存在");
				}
				JSONObject info = new JSONObject();
				for (String key : new String[] { "orderId", "code", "payType", "amount", "count", "stime", "mobile", "productList" }) {
					info.put(key, order.get(key));
				}
				info.put("memberName", order.getString("username"));
				return StubServer.data(info);
			}
		});
		// {code} -> an unpaid or paid order is cancelled (state 0).
		server.wap("cancelOrderForm", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				return change(store.find("orders", "code", json.getString("code")), 0, "取消订单成功", "订单不能取消", 1, 2);
			}
		});
		// {orderId} -> receipt of a paid order is confirmed (state 3).
		server.wap("updateOrderStatus", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				return change(store.find("orders", "orderId", json.getString("orderId")), 3, "确认收货成功", "订单未支付，不能确认", 2);
			}
		});
		// {content, orderId, start: the rating} -> one comment per product of a finished order not
		// yet commented on; the order's iscoment becomes 1.
		server.wap("addComment", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject order = store.find("orders", "orderId", json.getString("orderId"));
				if (order == null || order.getIntValue("state") != 3 || order.getIntValue("iscoment") == 1) {
					return result(0, "该订单不能评论");
				}
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				for (Object o : order.getJSONArray("productList")) {
					JSONObject c = new JSONObject();
					c.put("commentId", String.valueOf(store.nextId("comments", "commentId")));
					c.put("productId", ((JSONObject) o).getString("productId"));
					c.put("shopId", order.getString("shopId"));
					c.put("memberId", order.getString("memberId"));
					c.put("mobile", order.getString("mobile"));
					c.put("score", Float.parseFloat(json.getString("start")));
					c.put("content", json.getString("content"));
					c.put("time", time);
					c.put("orderId", order.getIntValue("orderId"));
					store.list("comments").add(c);
				}
				order.put("iscoment", 1);
				return result(1, "评论成功");
			}
		});
	}

	/** Moves an order that is in one of the states from to state to. */
	private static JSONObject change(JSONObject order, int to, String done, String refused, Integer... from) {
		if (order == null || !Arrays.asList(from).contains(order.getIntValue("state"))) {
			return result(0, refused);
		}
		order.put("state", to);
		return result(1, done);
	}

	/** {status, result} as the order screens read it. */
	private static JSONObject result(int status, String text) {
		JSONObject reply = StubServer.status(status, text);
		reply.put("result", text);
		return reply;
	}

	private static int size(JSONObject json) {
		return json.getIntValue("pageSize") > 0 ? json.getIntValue("pageSize") : 10;
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
