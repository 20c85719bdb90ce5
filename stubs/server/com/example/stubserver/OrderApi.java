// Stand-in for the app's back end: ordering and group-buy requests (menus, orders, deals, deal comments).
package com.example.stubserver;

public class OrderApi {

	static void register(final StubServer server) {
	}
}
