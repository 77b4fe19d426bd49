/*
 * Drives one end-to-end run in Robolectric. The StubServerRule rule supplies the server for the
 * activity's startup requests, and the first toast serves as the sign that the update check
 * answered. No real window lays the views out, so the decor view is then measured, laid out and
 * drawn by hand. collect walks the view tree depth-first to gather the visible texts.
 */
package com.welmebex.payp;

import static com.welmebex.payp.StubServerRule.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmebex.payp.ui.login.LoginTabsUI;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: `mvn -B test -Dtest=Launch` starts the stub server, opens the launcher activity, waits for
 * the update check, prints the screen's texts and the latest toast, and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(LoginTabsUI.class).setup().get();
		// Continues only once some toast text exists; if startup never shows a toast, the run does
		// not get past this point as written.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		View root = activity.getWindow().getDecorView();
		// The exact 480x800 specs match the bitmap created below, so the drawing fills it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen texts:" + texts);
		System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/launch.png");
		// try-with-resources closes the file even if compress fails; the target directory must
		// already exist, as it does in a Maven build.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void collect(View v, StringBuilder texts) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add nothing; each text is appended as [text] in tree order, parents
		// before children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
