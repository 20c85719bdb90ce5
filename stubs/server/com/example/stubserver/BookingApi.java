// Stand-in for the app's back end: table booking requests (reservations).
package com.example.stubserver;

public class BookingApi {

	static void register(final StubServer server) {
	}
}
