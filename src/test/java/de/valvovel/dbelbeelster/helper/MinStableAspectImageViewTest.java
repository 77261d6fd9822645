/*
 * Measures a MinStableAspectImageView that holds a 100 by 50 drawable, once under a tight height
 * limit and once under a loose one.
 */
package de.valvovel.dbelbeelster.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinStableAspectImageViewTest {

	@Test
	public void keepsTheAspectRatioButNeverGoesBelowTheOfferedHeight() {
		MinStableAspectImageView view = new MinStableAspectImageView(RuntimeEnvironment.getApplication());
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(100);
		drawable.setIntrinsicHeight(50);
		view.setImageDrawable(drawable);
		measure(view, 400, 100);
		assertEquals(400, view.getMeasuredWidth());
		assertEquals(200, view.getMeasuredHeight());
		measure(view, 400, 300);
		assertEquals(300, view.getMeasuredHeight());
	}

	/**
	 * The width is always EXACTLY and the height AT_MOST, which are the modes the assertions above
	 * rely on.
	 */
	private static void measure(MinStableAspectImageView view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}
}
