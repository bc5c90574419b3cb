/*
 * Caps a ScrollView's height. setMaxHeight stores the cap and asks for a new layout, and onMeasure
 * then rewrites the height spec to AT_MOST the cap before ScrollView measures as usual.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scrolling container that is never taller than the height given to setMaxHeight.
 */
public class MaxHeightView extends ScrollView {
	/**
	 * A negative value turns the cap off, which leaves measuring exactly as ScrollView does it.
	 */
	private int maxHeight = -1;

	public MaxHeightView(Context context) {
		super(context);
	}

	public MaxHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight >= 0) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			// An UNSPECIFIED parent gives no usable size, so the cap alone is the limit. Otherwise
			// the smaller value wins: a parent size of 800 with a cap of 500 gives AT_MOST 500.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight),
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
