package com.jalrelia.yidian.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.RoundedDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YdRoundedImageViewTest {

	private static Bitmap drawn(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(out));
		return out;
	}

	@Test
	public void bitmapIsDrawnWithTheCornerRadiusThenAsAnOval() {
		Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		YdRoundedImageView view = new YdRoundedImageView(RuntimeEnvironment.getApplication());
		view.setCornerRadius(10f);
		view.setImageBitmap(red);

		RoundedDrawable drawable = (RoundedDrawable) view.getDrawable();
		assertEquals(10f, drawable.cornerRadius, 0f);
		Bitmap rounded = drawn(view);
		assertEquals(Color.RED, rounded.getPixel(50, 50));
		assertEquals(Color.RED, rounded.getPixel(12, 12));
		assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));

		view.setOval(true);
		assertTrue(drawable.oval);
		Bitmap oval = drawn(view);
		assertEquals(Color.RED, oval.getPixel(50, 50));
		assertEquals(0, Color.alpha(oval.getPixel(12, 12)));
	}
}
