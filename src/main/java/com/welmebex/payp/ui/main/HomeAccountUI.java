/*
 * Shows the user's account screen: name, balances and a picture, read from a private preferences
 * store that a background request refreshes. loadUserInfo posts the stored user id, parses the
 * reply and writes the fields back into the store, then setValues paints them from there. A stored
 * picture URL is handed to loadImage. The same loader is used for the QR code that checkQR
 * requests. Whichever bitmap arrives first sets isCreated, and from then on the create button
 * saves that bitmap as a PNG instead. The other button opens the password screen with the user id.
 */
package com.welmebex.payp.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.CreateQRCodeRel;
import com.welmebex.payp.domain.LoginRel;
import com.welmebex.payp.domain.UserInfo;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.ac.ChangePwdUI;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.CreateQRCodeRelParser;
import com.welmebex.payp.xmlparser.LoginRelParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 账户信息
 */
public class HomeAccountUI extends BaseActivity {
	private static final String TAG = HomeAccountUI.class.getName().toUpperCase();
	/**
	 * Written on a background thread and read in onPostExecute; it is never cleared before a new
	 * request, so after one success a later failed request still finds it non-null.
	 */
	protected LoginRel userInfoById;
	private TextView tvTitle;
	private Button btnCreateQR;
	private ImageView ivUserIcon;
	private Button btnNextStep;
	private TextView tvUserName;
	private TextView tvAccountBalance;
	private TextView tvAvaliableBalance;
	private TextView tvFrozenAmount;
	private String username;
	private String userType;
	private String userId;
	/**
	 * Set only after loadImage has put a bitmap in ivUserIcon's background; it switches the create
	 * button to saving and makes further loadImage calls do nothing.
	 */
	private boolean isCreated = false;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_account);
		initView();
		// Must be opened before initValues, which reads stored keys straight away.
		sp = getSharedPreferences("parase", Context.MODE_PRIVATE);
		setViewEvent();
		initValues();
		ViewTools.log(TAG, "onCreate");
	}

	private void initValues() {
		tvTitle.setText(getString(R.string.myAccount));
		// username and userId both come from the "uid" key, so checkQR and loadUserInfo send the
		// same value.
		username = sp.getString("uid", "");
		userType = sp.getString("type", "");
		userId = sp.getString("uid", "");
		// 加载用户信息
		loadUserInfo();
	}

	private void setValues() {
		// These keys are filled by loadUserInfo; before that the defaults are empty, so a balance
		// shows as just "元", while a stored fmoney of "12.50" shows as "12.50元".
		tvUserName.setText(sp.getString("usernames", ""));
		tvAvaliableBalance.setText(sp.getString("fmoney", "") + "元");
		tvFrozenAmount.setText(sp.getString("fomoney", "") + "元");
		tvAccountBalance.setText(sp.getString("mleft", "") + "元");
		// The picture is only requested when a non-empty URL has been stored.
		if (!"".equals(sp.getString("picurl", ""))) {
			loadImage(sp.getString("picurl", ""));
		}
	}

	private void loadUserInfo() {
		new AsyncTask<Void, Void, Void>() {
			private Dialog dialog;
			private Map<String, String> map;

			@Override
			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("userId", userId);
				// The endpoint address travels in the same map as the request parameters, under
				// the key named by the URL_URL resource.
				map.put(getString(R.string.URL_URL), getString(R.string.URL_USERINFO_BYID));
				dialog = DialogUtils.getProgessDialog(HomeAccountUI.this, "数据加载中...");
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getPostJsonHttpsResponse(map);
					// Only a 200 reply is parsed; a null response or any other status leaves
					// userInfoById unchanged.
					if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						HttpEntity entity = response.getEntity();
						InputStream in = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						userInfoById = LoginRelParser.parser(in, charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if (userInfoById == null) {
					toast("服务器连接失败!");
				} else {
					log(userInfoById.toString());
					// Only result code "1" stores and repaints; any other code leaves the screen
					// as it was, with no message.
					if ("1".equals(userInfoById.getItems().getRs())) {
						UserInfo userInfo = userInfoById.getUserInfo();
						Editor edit = sp.edit();
						edit.putString("uid", userInfo.getUserId());
						edit.putString("ststus", userInfo.getStatus());
						edit.putString("mleft", userInfo.getMleft());
						edit.putString("fomoney", userInfo.getMfreeze());
						edit.putString("fmoney", userInfo.getMfree());
						edit.putString("usernames", userInfo.getUserName());
						edit.putString("picurl", userInfo.getPicUrl());
						// commit writes synchronously, so setValues on the next line reads the new
						// values back from sp.
						edit.commit();
						setValues();
					}
				}
			}

		}.execute((Void)null);
	}

	/**
	 * 设置view点击事件
	 */
	private void setViewEvent() {
		btnCreateQR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One button, two roles: request a QR code until a bitmap is shown, then save that
				// bitmap.
				if (!isCreated) {
					checkQR();
				} else {
					saveToSDCard();
				}
			}
		});
		btnNextStep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeAccountUI.this, ChangePwdUI.class);
				// ChangePwdUI receives the stored uid under the "userId" extra.
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});
	}

	/**
	 * 保存到SD卡
	 */
	protected void saveToSDCard() {
		String sdCardState = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is written and no message appears.
		if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
			// The result is the external storage root followed by DCIM/Camera; mkdirs creates any
			// missing folders on the way.
			String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
			try {
				File filePath = new File(path);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				// The name is "payease" plus the current time in milliseconds, so each save gets
				// its own file.
				File file = new File(path + File.separator + "payease" + System.currentTimeMillis() + ".PNG");
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				Drawable drawable = ivUserIcon.getBackground();
				// The cast holds because this path only runs once isCreated is true, and loadImage
				// sets a BitmapDrawable before setting that flag.
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
				log("Environment.DIRECTORY_DCIM" + path);
				toast("图片保存至 " + path + "  文件夹下", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接口-创建二维码
	 */
	protected void checkQR() {
		new AsyncTask<Void, Void, Void>() {
			private Map<String, String> map;
			private CreateQRCodeRel codeRel;
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				map = new HashMap<String, String>();
				// The QR request sends the uid as userId and the stored type as qrCodeType.
				map.put("userId", username);
				map.put("qrCodeType", userType);
				map.put(getString(R.string.URL_URL), getString(R.string.URL_CREATEQR));
				dialog = DialogUtils.getProgessDialog(HomeAccountUI.this, "正在努力创建您的二维码");
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getPostJsonHttpsResponse(map);
					if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						HttpEntity entity = response.getEntity();
						InputStream in = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						// Any exception is only printed; codeRel then stays null and the
						// connection-failure toast is shown.
						codeRel = CreateQRCodeRelParser.parser(in, charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if (codeRel == null) {
					toast("服务器连接失败");
				} else {
					log(codeRel.toString());
					// Each known result code maps to its own message; any other code, including a
					// null rs (equalsIgnoreCase(null) is false), ends in the unknown-error toast.
					if ("1".equalsIgnoreCase(codeRel.getRs())) {
						// Backslashes in the returned address become forward slashes, so
						// "img\qr\a.png" turns into "img/qr/a.png".
						loadImage(codeRel.getUrl().replace("\\", "/"));
					} else if ("2".equalsIgnoreCase(codeRel.getRs())) {
						toast("参数格式错误");
					} else if ("3".equalsIgnoreCase(codeRel.getRs())) {
						toast("解密失败");
					} else if ("4".equalsIgnoreCase(codeRel.getRs())) {
						toast("没有该用户");
					} else if ("255".equalsIgnoreCase(codeRel.getRs())) {
						toast("系统异常");
					} else {
						toast("未知异常");
					}
				}
			}
		}.execute((Void)null);
	}

	/**
	 * 加载图片
	 */
	protected void loadImage(final String url) {
		// Once a bitmap has been shown, later calls do nothing, whether they come from setValues
		// or from checkQR.
		if (!isCreated) {
			new AsyncTask<Void, Void, Void>() {
				private Bitmap bitmap;

				@Override
				protected void onPreExecute() {
					// The button is disabled while the download runs, so a second tap cannot start
					// another request.
					btnCreateQR.setText(getString(R.string.isCreateQR));
					btnCreateQR.setEnabled(false);
				}

				@Override
				protected Void doInBackground(Void... params) {
					HttpClient httpClient = new DefaultHttpClient();
					// A fresh client fetches the image with a POST to the given address.
					HttpPost post = new HttpPost(url);
					try {
						HttpResponse response = httpClient.execute(post);
						if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							InputStream in = response.getEntity().getContent();
							// decodeStream returns null for data it cannot decode, which leads to
							// the failure branch below.
							bitmap = BitmapFactory.decodeStream(in);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The client is used once; shutting it down closes its connection.
						httpClient.getConnectionManager().shutdown();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// On failure the create label comes back and isCreated stays false, so the
					// user can try again.
					if (bitmap != null) {
						isCreated = true;
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						ivUserIcon.setBackgroundDrawable(drawable);
						btnCreateQR.setText(getString(R.string.saveToSDCard));
						btnCreateQR.setEnabled(true);
					} else {
						btnCreateQR.setText(getString(R.string.createQR));
						btnCreateQR.setEnabled(true);
					}
				}
			}.execute((Void)null);
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnCreateQR = (Button) findViewById(R.id.btnCreateQR);
		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvAccountBalance = (TextView) findViewById(R.id.tvAccountBalance);
		tvAvaliableBalance = (TextView) findViewById(R.id.tvAvaliableBalance);
		tvFrozenAmount = (TextView) findViewById(R.id.tvFrozenAmount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key and does not call the superclass, so this screen does no key
		// handling of its own.
		return false;
	}

	/**
	 * 短暂显示Toast提示
	 * 
	 * @param text
	 */
	protected void toast(String text) {
		// Short-duration toast; the two-argument form lets a caller choose a long one, as
		// saveToSDCard does.
		toast(text, false);
	}

	protected void log(String msg) {
		ViewTools.log(TAG, msg);
	}

	private void toast(String text, boolean isLong) {
		ViewTools.toast(this, text, isLong);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ViewTools.log(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate's own call and on every return to the screen, for example back from
		// ChangePwdUI, so balances are fetched again each time.
		loadUserInfo();
		ViewTools.log(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ViewTools.log(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewTools.log(TAG, "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ViewTools.log(TAG, "onPause");
	}
}
