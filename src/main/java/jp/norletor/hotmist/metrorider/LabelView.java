/*
 * Draws several lines of text, split on newlines, and sizes itself to the widest line and the line
 * count. setText and setTextSize recompute the cached metrics in updateSpec, then request a new
 * layout and a redraw. setColor only redraws, since colour does not change the size.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LabelView extends View {
	private int mTextColor = Color.BLACK;
	private Paint mTextPaint;

	private int mTextSize;
	private int mLineHeight;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mAscent;

	private String[] mListLineText;

	public LabelView(Context context) {
		super(context);
		// Starts with no lines, so measuring and drawing before setText give an empty view.
		mListLineText = new String[0];

		initLabelView();
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListLineText = new String[0];

		initLabelView();
	}

	private final void initLabelView() {
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		// Default size is 16 times the display density in pixels; mTextSize stays 0 until
		// setTextSize is called.
		mTextPaint.setTextSize(16 * this.getResources().getDisplayMetrics().density);
		mTextPaint.setColor(Color.BLACK);
	}

	public void setText(String textString) {
		mListLineText = textString.split("\n");

		updateSpec();
		requestLayout();
		invalidate();
	}

	/**
	 * size is in pixels and goes straight to the Paint.
	 */
	public void setTextSize(int size) {
		if (mTextSize != size) {
			mTextSize = size;
			mTextPaint.setTextSize(size);
			updateSpec();
			requestLayout();
			invalidate();
		}
	}

	public void setColor(int color) {
		if (mTextColor != color) {
			mTextColor = color;
			mTextPaint.setColor(color);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY uses the given size; otherwise the text width plus padding, capped by the spec under
	 * AT_MOST.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = mWidth + this.getPaddingLeft() + this.getPaddingRight();
		}

		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = mHeight + this.getPaddingTop() + this.getPaddingBottom();
		}

		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mListLineText != null) {
			int lineCount = mListLineText.length;
			// ascent is negative, so the first baseline sits its depth below the top padding:
			// ascent -15 and padding 4 put it at 19.
			int baseTop = (-mAscent + this.getPaddingTop());
			for (int i = 0; i < lineCount; ++i) {
				canvas.drawText(mListLineText[i], this.getPaddingLeft(),
						baseTop + mLineHeight * i, mTextPaint);
			}
		}
	}

	private void updateSpec() {
		int tmpWidth;

		mWidth = 0;
		// Empty lines add no width but still count toward the height.
		for (String line : mListLineText) {
			if (line.length() == 0)
				continue;
			tmpWidth = (int) mTextPaint.measureText(line);
			if (mWidth < tmpWidth) {
				mWidth = tmpWidth;
			}
		}
		mAscent = (int) mTextPaint.ascent();
		// Line height is ascent depth plus descent, e.g. 15 + 4 = 19, so three lines need 57 px.
		mLineHeight = (int) (-mTextPaint.ascent() + mTextPaint.descent());
		mHeight = mLineHeight * mListLineText.length;
	}
}
