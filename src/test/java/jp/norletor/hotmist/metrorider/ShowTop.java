/*
 * Renders the top screen without a device: it sizes the decor view from the configured qualifiers,
 * measures and lays it out by hand, prints the visible texts in screen order and draws the decor
 * into a bitmap.
 */
package jp.norletor.hotmist.metrorider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches TopActivity with the stand-in of stubs/ at the real clock,
 * waits for the first status reply, prints the screen's texts top to bottom and saves a screenshot
 * as target/top-screen.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowTop {
	@Test
	public void show() throws Exception {
		Stub.start(null);
		TopActivity a = Robolectric.buildActivity(TopActivity.class).setup().get();
		TextView mod = (TextView) a.findViewById(R.id.lastMod);
		Stub.waitFor(() -> mod.getText().length() > 0);
		View decor = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		// Measuring EXACTLY at the display size and laying out at the origin fixes each view's
		// place before locations are read and the bitmap is drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		List<TextView> views = new ArrayList<>();
		collect(decor, views);
		// Sorts by screen y, then by x, so the texts print top to bottom and left to right.
		views.sort(Comparator.comparingInt((TextView v) -> onScreen(v)[1]).thenComparingInt(v -> onScreen(v)[0]));
		for (TextView v : views)
			if (v.isShown() && v.getText().length() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect())) System.out.println(v.getText());
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// FileOutputStream does not create directories, so the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/top-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/top-screen.png");
	}

	/**
	 * Walks depth first and collects every TextView, including those nested inside groups.
	 */
	static void collect(View v, List<TextView> out) {
		if (v instanceof TextView) out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	static int[] onScreen(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy;
	}
}
