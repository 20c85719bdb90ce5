package ditu;

import android.os.Bundle;

/**
 * The map of a promotion's address: the address (the "address" extra) as the title over the map
 * around the device.
 */
public class ActionMap extends MyMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("address"));
	}
}
