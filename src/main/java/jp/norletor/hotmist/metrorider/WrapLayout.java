/*
 * Lays out children left to right and wraps them into rows like text. Before each measure pass it
 * measures every child at natural size and rewrites its RelativeLayout rules: a child goes to the
 * right of the previous one, or starts a new row below and aligned with the previous row's first
 * child. Since the rules refer to views by id, addView gives an id to any child that lacks one.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class WrapLayout extends RelativeLayout
{
	/**
	 * Counter for assigned ids; the first is 0x40000001, and each later one is one higher.
	 */
	private int curid = 0x40000000;

	public WrapLayout(Context context)
	{
		super(context);
	}

	public WrapLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WrapLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void addView(View child)
	{
		// Only children added through this one-argument overload get an id here.
		if(child.getId() == View.NO_ID) child.setId(++curid);
		super.addView(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int childCount = getChildCount();
		// With no child or only one there is nothing to wrap.
		if(childCount > 1) {
			int max = MeasureSpec.getSize(widthMeasureSpec);
			// A zero width leaves no room to wrap against, so the existing rules are kept.
			if(max == 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			int rowStart = getChildAt(0).getId();
			int prev = rowStart;
			int currentTotal = 0;
			// currentTotal is the running width of the row including this child, and the child
			// fits only while it stays strictly below max. With max 300 and widths 100, 120, 90,
			// the totals are 100 and 220, then 310, so the third child starts a row and the total
			// resets to 90. Setting the opposite rules to 0 clears anchors left over from a pass
			// at another width.
			for(int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int width = child.getMeasuredWidth();
				currentTotal += width;
				if(i != 0) {
					LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();
					if(max > currentTotal) {
						layoutParams.addRule(ALIGN_TOP, prev);
						layoutParams.addRule(RIGHT_OF, prev);
						layoutParams.addRule(BELOW, 0);
						layoutParams.addRule(ALIGN_LEFT, 0);
					} else {
						layoutParams.addRule(ALIGN_TOP, 0);
						layoutParams.addRule(RIGHT_OF, 0);
						layoutParams.addRule(BELOW, rowStart);
						layoutParams.addRule(ALIGN_LEFT, rowStart);
						rowStart = child.getId();
						currentTotal = width;
					}
					prev = child.getId();
				}
			}
		}
		// The parent measure then positions the children using the rules just set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
