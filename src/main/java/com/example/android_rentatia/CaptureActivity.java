package com.example.android_rentatia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

/**
 * Scans a code with the camera: each preview frame is decoded off the main thread until one holds
 * a code; then it beeps, shows the text and opens a web address in the browser.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	Camera camera;
	private SurfaceHolder holder;
	private TextView txtResult;
	private MediaPlayer beep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		txtResult = (TextView) findViewById(R.id.txtResult);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		// Null when the sound cannot be loaded; the scan then stays silent.
		beep = MediaPlayer.create(this, R.raw.beep);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The surface outlives a pause, so the camera is opened again here.
		if (holder != null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (beep != null) {
			beep.release();
		}
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		openCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	private void openCamera() {
		// Asked once; onResume comes back here after the answer.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			txtResult.setText("无法打开相机");
		}
	}

	/**
	 * One frame in the preview format (NV21): its first width × height bytes are the luminance.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		new DecodeTask(size.width, size.height).execute(data);
	}

	class DecodeTask extends AsyncTask<byte[], Void, Result> {

		private int width, height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... data) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data[0], width, height,
					0, 0, width, height, false);
			try {
				return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (NotFoundException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result != null) {
				handleDecode(result.getText());
			} else if (camera != null) {
				// No code in this frame: decode the next one.
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	}

	private void handleDecode(String text) {
		if (beep != null) {
			beep.start();
		}
		txtResult.setText(text);
		if (URLUtil.isNetworkUrl(text)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
		}
	}
}
