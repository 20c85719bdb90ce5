// Stand-in for the app's back end: shop page requests (shop details, products, bookmarks, nearby shops).
package com.example.stubserver;

public class ShopApi {

	static void register(final StubServer server) {
	}
}
