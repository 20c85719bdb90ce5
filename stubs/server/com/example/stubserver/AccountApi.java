// Stand-in for the app's back end: account requests (SMS codes, sign-up, passwords, sign-in), and
// a plain stand-in for the Weibo and QQ sign-in sites' token calls (a token minted for any code).
package com.example.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

public class AccountApi {

	private static final Random RANDOM = new Random();

	static void register(final StubServer server) {
		// {mobilePhone} -> a new 6-digit code kept for that phone (Store.code) and "sent" to stdout.
		server.wap("registerCode", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String mobile = json.getString("mobilePhone");
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return StubServer.status(0, "请输入正确的手机号码");
				}
				JSONObject row = server.store.find("codes", "mobile", mobile);
				if (row == null) {
					row = new JSONObject();
					row.put("mobile", mobile);
					server.store.list("codes").add(row);
				}
				row.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
				System.out.println("SMS to " + mobile + ": 验证码 " + row.getString("code"));
				return StubServer.status(1, "验证码已发送");
			}
		});
		// {mobile, password} -> user_info when they match a user.
		server.wap("login", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject user = server.store.find("users", "mobile", json.getString("mobile"));
				if (user == null || !user.getString("password").equals(json.getString("password"))) {
					return StubServer.status(0, "手机号码或密码错误");
				}
				return userInfo(user);
			}
		});
		// {mobile, password, code} -> a new user when the code is the one sent to the phone.
		server.wap("register", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String mobile = json.getString("mobile");
				if (!codeMatches(server, mobile, json)) {
					return StubServer.status(0, "验证码错误");
				}
				if (server.store.find("users", "mobile", mobile) != null) {
					return StubServer.status(0, "该手机号码已注册");
				}
				JSONObject user = newUser(server);
				user.put("mobile", mobile);
				user.put("password", json.getString("password"));
				return StubServer.status(1, "注册成功");
			}
		});
		// {mobile, password, code} -> the user's new password when the code is the one sent; over
		// HTTPS only, as the new password travels in it.
		server.wap("retrievePassword", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				if (!(exchange instanceof HttpsExchange)) {
					return StubServer.status(0, "请使用HTTPS");
				}
				JSONObject user = server.store.find("users", "mobile", json.getString("mobile"));
				if (user == null) {
					return StubServer.status(0, "该手机号码未注册");
				}
				if (!codeMatches(server, json.getString("mobile"), json)) {
					return StubServer.status(0, "验证码错误");
				}
				user.put("password", json.getString("password"));
				return StubServer.status(1, "密码已重置");
			}
		});
		// {memberId, oldpassword, newpassword} -> the new password when the old one matches.
		server.wap("updatepassword", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				JSONObject user = server.store.find("users", "id", json.getString("memberId"));
				if (user == null || !user.getString("password").equals(json.getString("oldpassword"))) {
					return StubServer.status(0, "旧密码错误");
				}
				user.put("password", json.getString("newpassword"));
				return StubServer.status(1, "密码已修改");
			}
		});
		// {memberId, newMobile, code} -> the user's new mobile when the code is the one sent to it;
		// the reply's text is in "result".
		server.wap("updatemobile", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String mobile = json.getString("newMobile");
				JSONObject user = server.store.find("users", "id", json.getString("memberId"));
				JSONObject reply = new JSONObject();
				reply.put("status", 0);
				if (user == null || !codeMatches(server, mobile, json)) {
					reply.put("result", "验证码错误");
				} else if (server.store.find("users", "mobile", mobile) != null) {
					reply.put("result", "该手机号码已被绑定");
				} else {
					user.put("mobile", mobile);
					reply.put("status", 1);
					reply.put("result", "绑定成功");
				}
				return reply;
			}
		});
		// {access_token, uid} from Weibo, and {access_token, uid: openid, ...} from QQ -> the user
		// signed in with that account (users row with "uid" = site + uid), made on its first sign-in.
		server.wap("sinaLogin", siteLogin(server, "sina:"));
		server.wap("qqLogin", siteLogin(server, "qq:"));
		// Weibo: POST ...?code= -> {access_token, expires_in, uid}, the uid standing for the code.
		server.path("/oauth2/access_token", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) throws UnsupportedEncodingException {
				JSONObject reply = new JSONObject();
				reply.put("access_token", UUID.randomUUID().toString().replace("-", ""));
				reply.put("expires_in", "157679999");
				reply.put("uid", String.valueOf(query(exchange, "code").hashCode() & 0x7fffffff));
				return reply;
			}
		});
		// QQ: GET ...?code= -> access_token=...&expires_in=... as form text; the token starts with
		// the account the code stands for (hex digits, then "Q").
		server.path("/oauth2.0/token", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) throws UnsupportedEncodingException {
				return "access_token=" + Integer.toHexString(query(exchange, "code").hashCode()) + "Q"
						+ UUID.randomUUID().toString().replace("-", "") + "&expires_in=7776000";
			}
		});
		// QQ: GET ?access_token= -> callback( {"openid"} ); the openid of the token's account.
		server.path("/oauth2.0/me", new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) throws UnsupportedEncodingException {
				String token = query(exchange, "access_token");
				JSONObject me = new JSONObject();
				me.put("openid", token.substring(0, Math.max(0, token.indexOf('Q'))).toUpperCase());
				return "callback( " + me.toJSONString() + " );";
			}
		});
	}

	private static StubServer.Handler siteLogin(final StubServer server, final String site) {
		return new StubServer.Handler() {
			@Override
			public Object handle(JSONObject json, HttpExchange exchange) {
				String uid = json.getString("uid");
				if (json.getString("access_token") == null || uid == null || uid.length() == 0) {
					return StubServer.status(0, "授权失败，请重新登录");
				}
				JSONObject user = server.store.find("users", "uid", site + uid);
				if (user == null) {
					user = newUser(server);
					user.put("uid", site + uid);
				}
				return userInfo(user);
			}
		};
	}

	/** True when the request's code is the last one sent to the phone. */
	private static boolean codeMatches(StubServer server, String mobile, JSONObject json) {
		String code = server.store.code(mobile);
		return code != null && code.equals(json.getString("code"));
	}

	/** A new users row with the next id and empty profile fields. */
	private static JSONObject newUser(StubServer server) {
		JSONObject user = new JSONObject();
		user.put("id", String.valueOf(server.store.nextId("users", "id")));
		for (String key : new String[] { "mobile", "password", "name", "sexName", "age", "signature", "address",
				"headUrl", "card" }) {
			user.put(key, "");
		}
		server.store.list("users").add(user);
		return user;
	}

	/** {status: 1, user_info: the user without its password}. */
	private static JSONObject userInfo(JSONObject user) {
		JSONObject info = (JSONObject) user.clone();
		info.remove("password");
		JSONObject reply = StubServer.status(1, "登录成功");
		reply.put("user_info", info);
		return reply;
	}

	/** One query parameter of the request, decoded; "" when absent. */
	private static String query(HttpExchange exchange, String key) throws UnsupportedEncodingException {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
			}
		}
		return "";
	}
}
