// Stand-in for the app's back end: account requests (SMS codes, sign-up, passwords, sign-in).
package com.example.stubserver;

import java.util.Random;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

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
	}
}
