// Stand-in for the app's back end: personal centre requests (profile, avatar, bookmarks, comments, orders, payment).
package com.example.stubserver;

public class PersonApi {

	static void register(final StubServer server) {
	}
}
