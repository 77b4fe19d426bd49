/*
 * 桩服务器：二维码与修改密码（URL_CREATEQR、二维码图片、URL_USERNAME_BYQRCODE、URL_MODIFY_PWD）。
 * 每个用户有自己的二维码内容 Store.User.qrCode；生成二维码时给出其 PNG 图片（ZXing）的地址，
 * 应用用 POST 取图；此后该地址也是登录与用户信息应答里的头像 picUrl。
 * rs：1 成功，2 参数错误（新密码不足 6 位或两次不一致），3 请求无效（md5 不符），4 没有该用户（或账户类型不符），
 * 6 原密码错误。
 * 修改密码的请求（userId、oldPass、newPass、reNewPass、pwdType）：pwdType 2 改支付密码，其余改登录密码。
 */
package com.welmebex.payp.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmebex.payp.stub.Store.User;

import net.sf.json.JSONObject;

class QrApi {

	/** 二维码图片的边长（像素） */
	static final int SIZE = 200;

	static void register(final PayServer s) {
		s.on("/qr/create", ex -> {
			Map<String, String> f = ex.form();
			User u = s.store.userById(f.get("userId"));
			if (u == null || !u.loginFlag.equals(f.get("qrCodeType"))) {
				ex.xml(PayServer.items("rs", "4", "desc", "没有该用户"));
			} else {
				// 图片地址指向本服务器收到请求时用的主机与端口
				String url = "http://" + ex.http.getRequestHeaders().getFirst("Host") + "/qr/image?code="
						+ URLEncoder.encode(u.qrCode, StandardCharsets.UTF_8);
				u.picUrl = url;
				ex.xml(PayServer.items("rs", "1", "desc", "成功", "url", url));
			}
		});
		s.on("/qr/image", ex -> {
			String code = ex.form().get("code");
			if (code == null || s.store.userByQrCode(code) == null) {
				ex.http.sendResponseHeaders(404, -1);
			} else {
				ex.send("image/png", png(code));
			}
		});
		s.on("/qr/userByCode", ex -> {
			User u = s.store.userByQrCode(String.valueOf(ex.form().get("qrCode")));
			ex.xml(u == null ? PayServer.items("rs", "4", "desc", "没有该用户")
					: PayServer.items("rs", "1", "desc", "成功", "userName", u.userName, "userId", u.userId, "userFlag", u.loginFlag,
							"status", u.status));
		});
		s.on("/user/modifyPwd", ex -> {
			JSONObject j = ex.secure();
			String rs, desc;
			synchronized (s.store) {
				User u = j == null ? null : s.store.userById(j.optString("userId"));
				String pwd = j == null ? "" : j.optString("newPass");
				boolean pay = j != null && "2".equals(j.optString("pwdType"));
				if (j == null) {
					rs = "3";
					desc = "请求无效";
				} else if (u == null) {
					rs = "4";
					desc = "没有该用户";
				} else if (!(pay ? u.payPass : u.loginPass).equals(j.optString("oldPass"))) {
					rs = "6";
					desc = "原密码错误";
				} else if (pwd.length() < 6 || !pwd.equals(j.optString("reNewPass"))) {
					rs = "2";
					desc = "新密码不足 6 位或两次不一致";
				} else {
					if (pay) {
						u.payPass = pwd;
					} else {
						u.loginPass = pwd;
					}
					rs = "1";
					desc = "成功";
				}
			}
			ex.xml(PayServer.items("rs", rs, "desc", desc));
		});
	}

	/** 二维码内容的 PNG 图片：黑色模块，白色底 */
	static byte[] png(String code) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, SIZE, SIZE);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
