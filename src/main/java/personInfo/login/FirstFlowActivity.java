/*
 * The first-run guide. It builds one stretched ImageView per drawable in guides, pages through
 * them with a ViewPager, and shows clickBtn only when the last page is selected. The button starts
 * MainActivity2 and then finishes this screen, so pressing back from the home screen does not
 * return to the guide.
 */
package personInfo.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.example.adapter.MyPagerAdapter;
import com.example.android_rentatia.MainActivity2;
import com.example.android_rentatia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide. It pages through guide1..guide4; the button on the last page opens the home
 * screen and finishes the guide.
 */
public class FirstFlowActivity extends Activity {

	private final int[] guides = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };
	private Button clickBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firstflow_activity);
		List<View> viewList = new ArrayList<View>();
		for (int guide : guides) {
			ImageView iv = new ImageView(this);
			// FIT_XY stretches each image to fill the page and ignores its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(guide);
			viewList.add(iv);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.main_vp_picPager);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		// The listener uses clickBtn, which is assigned further down. It works because
		// onPageSelected fires only on a later page change, after onCreate has finished. No
		// callback runs for the first page at start, so until the first swipe the button's
		// visibility comes from the layout.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the last page shows the button.
				clickBtn.setVisibility(position == guides.length - 1 ? View.VISIBLE
						: View.GONE);
			}
		});
		clickBtn = (Button) findViewById(R.id.clickBtn);
		clickBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstFlowActivity.this, MainActivity2.class));
				finish();
			}
		});
	}
}
