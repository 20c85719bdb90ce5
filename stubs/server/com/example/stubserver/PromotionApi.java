// Stand-in for the app's back end: promotion requests (activities and sign-ups).
package com.example.stubserver;

public class PromotionApi {

	static void register(final StubServer server) {
	}
}
