/*
 * Activity that scans a QR code with the legacy Camera API and decodes each preview frame with
 * ZXing on the thread that delivers the frame. onResume opens the camera and onPause releases it,
 * while the surface callbacks track hasSurface. Preview starts from whichever of onResume or
 * surfaceCreated runs second, because each checks the other's state. The first decoded text sets
 * handled so later frames are skipped. onResult then returns the text or forwards it, and finishes
 * the activity.
 */
package com.welmebex.payp.ui.utils;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.payease.ScanUI;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码: 相机预览帧用ZXing解码, 结果放在"result"里
 */
@SuppressWarnings("deprecation")
public class ScanQRUI extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = ScanQRUI.class.getName().toUpperCase();

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume starts the preview only when
	 * it is true, otherwise surfaceCreated does it later.
	 */
	private boolean hasSurface;
	// 已经拿到结果, 后面的帧不再处理
	private boolean handled;

	/**
	 * One reader is shared by all frames; decode resets it in finally so no state carries over
	 * from one frame to the next.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
			DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_pm_scan);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		// TRY_HARDER trades speed for accuracy on every frame, and CHARACTER_SET makes ZXing read
		// the payload bytes as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume so that scanning works again after the user comes back to the
		// activity.
		handled = false;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera failed", e);
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		// Registered before the preview starts so that frames reach onPreviewFrame from the first
		// one.
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	/**
	 * 开始预览
	 */
	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			// Rotates only the on-screen preview for portrait; the frame bytes handed to
			// onPreviewFrame stay in sensor orientation, which the QR reader handles.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "start preview failed", e);
		}
	}

	/**
	 * 释放相机
	 */
	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera, and
			// the field is nulled so startPreview and onPreviewFrame return early afterwards.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 每一帧(NV21)直接在当前线程解码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (handled || data == null) {
			return;
		}
		// Prefers the camera the callback passes in and falls back to the field.
		Camera c = cam != null ? cam : camera;
		if (c == null) {
			return;
		}
		Camera.Size size = c.getParameters().getPreviewSize();
		if (size == null) {
			return;
		}
		String text = decode(data, size.width, size.height);
		if (text != null) {
			handled = true;
			onResult(text);
		}
	}

	/**
	 * 用Y分量解码二维码, 失败返回null
	 */
	private String decode(byte[] data, int width, int height) {
		// An NV21 frame starts with width*height luminance bytes, which is all the decoder reads;
		// a 640x480 frame therefore needs at least 307200 bytes.
		if (width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		try {
			// The crop covers the whole frame from (0,0) at full width and height, and false means
			// the image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = reader.decode(bitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			// No code found, or a checksum or format failure: return null and let the next frame
			// try again.
			return null;
		} catch (IllegalArgumentException e) {
			// Treated as no result as well, so bad frame dimensions never stop the scan.
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * 处理扫描结果
	 */
	private void onResult(String text) {
		Log.d(TAG, "scan result: " + text);
		// getCallingActivity is non-null only when this activity was started for a result.
		if (getCallingActivity() != null) {
			// 返回给调用者
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		} else if ("scan".equals(getIntent().getStringExtra("type"))) {
			// 主页扫一扫, 进入ScanUI
			Intent intent = new Intent(this, ScanUI.class);
			intent.putExtra("result", text);
			startActivity(intent);
		}
		// When neither branch applies, the text is only logged, and the activity still releases
		// the camera and closes.
		releaseCamera();
		finish();
	}
}
