/*
 * Draws a 120x48 captcha image. createBitmap picks four random letters or digits, stores them as
 * the current code, paints each in a random color at a jittered position, and then adds four
 * random lines. getCode returns the text of the latest image, so it is null before the first
 * createBitmap and changes with every new image. getInstance shares one instance, although the
 * public constructor also allows separate ones.
 */
package com.welmebex.payp.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 验证码图片生成
 */
public class VerifyCode {

	// 可选字符(数字和字母)
	private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	// 验证码位数
	private static final int CODE_LENGTH = 4;
	// 干扰线条数
	private static final int LINE_COUNT = 4;
	// 图片宽高
	private static final int WIDTH = 120;
	private static final int HEIGHT = 48;
	// 字体大小
	private static final int FONT_SIZE = 32;
	// 可选颜色
	private static final int[] COLORS = { Color.BLACK, Color.BLUE, Color.RED,
			Color.DKGRAY, Color.MAGENTA };

	private static VerifyCode instance;

	private final Random random = new Random();
	// 最近一次生成的验证码
	private String code;

	public VerifyCode() {
	}

	/**
	 * 单例
	 */
	public static synchronized VerifyCode getInstance() {
		if (instance == null) {
			instance = new VerifyCode();
		}
		return instance;
	}

	/**
	 * 生成新的验证码图片
	 */
	public Bitmap createBitmap() {
		code = createCode();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		// 画字符
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// The width is split into five slots of 24 pixels, so character i starts at 12 + 24*i plus
		// up to 11 more pixels; the last one starts between 84 and 95.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			float x = step / 2 + i * step + random.nextInt(step / 2);
			// The baseline falls between 32 and 47, so the 32-pixel glyphs stay inside the
			// 48-pixel height.
			float y = FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}

		// 画干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * 最近一次生成的验证码
	 */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	private int randomColor() {
		return COLORS[random.nextInt(COLORS.length)];
	}
}
