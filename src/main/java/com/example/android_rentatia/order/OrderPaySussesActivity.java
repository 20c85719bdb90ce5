/*
 * Shows the paid order's code as text and draws it as a 600 × 160 CODE_128 barcode. It does this
 * by copying the encoded bit matrix into a black-and-white pixel array.
 */
package com.example.android_rentatia.order;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 支付成功: shows the paid order's code (extra "code") as text and as a barcode to show in the shop.
 */
public class OrderPaySussesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_susses_activity);
		initCommen();
		setTitleText("支付成功");
		String code = getIntent().getStringExtra("code");
		((TextView) findViewById(R.id.order_code)).setText(code);
		try {
			// If encoding throws WriterException, the image stays empty while the code text above
			// is already set.
			BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 160);
			int w = matrix.getWidth(), h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int i = 0; i < pixels.length; i++) {
				// Pixels are in row-major order: with w = 600, index 1205 is column 5 of row 2.
				pixels[i] = matrix.get(i % w, i / w) ? Color.BLACK : Color.WHITE;
			}
			((ImageView) findViewById(R.id.img_barcode)).setImageBitmap(Bitmap.createBitmap(pixels, w, h,
					Bitmap.Config.RGB_565));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
