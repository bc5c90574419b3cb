/*
 * Builds one train marker: a vertical box filled with a shape that is square at the top and
 * pointed at the bottom, holding optional white text rows for number, type, destination, delay and
 * arrival at a target station. Each static show flag decides whether its row appears: 0 never, 1
 * only for the focused train, 2 or more for every train. The constructor adds the rows and picks
 * the fill colour, onSizeChanged builds the outline for the current size, and onDraw fills it
 * behind the text. The static flags are read only when a marker is built, so they must be set
 * before construction.
 */
package jp.norletor.hotmist.metrorider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("ViewConstructor")
public class TrainLayout extends LinearLayout
{
	private LineInfo.Train train;
	private Paint paint;
	private Path path;

	private static float sp = 0.0f;

	public TrainLayout(Context context, LineInfo.Train train, int line, LineInfo.Train focus, int target)
	{
		super(context);
		// Cached once from the first context that is seen.
		if(sp == 0.0f) sp = context.getResources().getDisplayMetrics().scaledDensity;
		// The 12sp bottom padding leaves room for the point, and the 3sp side padding matches the
		// outline's inset.
		setPadding((int)(3 * sp), 0, (int)(3 * sp), (int)(12 * sp));
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// LinearLayout skips onDraw by default, and the filled outline needs onDraw to run.
		setWillNotDraw(false);

		if(shownum > (focus == train ? 0 : 1)) {
			TextView number = new TextView(context, null, android.R.attr.textAppearanceSmall);
			number.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			number.setText(train.getNumber());
			number.setTextColor(0xFFFFFFFF);
			addView(number, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// No type row for "Local" trains when showlocal is nonzero, or when the type is the
		// literal "null".
		if(showtype > (focus == train ? 0 : 1) &&
				(!train.getType().equals("Local") || showlocal == 0) &&
				!train.getType().equals("null")) {
			TextView type = new TextView(context, null, android.R.attr.textAppearanceSmall);
			type.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			type.setText(NameMap.type.get(train.getType()));
			type.setTextColor(0xFFFFFFFF);
			addView(type, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if(showdest > (focus == train ? 0 : 1)) {
			TextView to = new TextView(context, null, android.R.attr.textAppearanceSmall);
			to.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// "TokyoMetro."-prefixed ids are looked up in ssta by their last dot segment; other
			// ids are looked up in osta whole; "null" gives empty text.
			to.setText(train.getTo().equals("null") ? "" : (train.getTo().startsWith("TokyoMetro.") ?
					NameMap.ssta.get(train.getTo().substring(train.getTo().lastIndexOf('.') + 1)) :
					NameMap.osta.get(train.getTo())));
			to.setTextColor(0xFFFFFFFF);
			addView(to, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if(showdelay > (focus == train ? 0 : 1) && train.getDelay() > 0) {
			TextView delay = new TextView(context, null, android.R.attr.textAppearanceSmall);
			delay.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// The delay is in seconds and shown as whole minutes, so 150 shows 2分. Trains with no
			// delay get no row.
			delay.setText("遅れ" + train.getDelay() / 60 + "分");
			delay.setTextColor(0xFFFFFFFF);
			addView(delay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// Without a focus every train counts as focused, so it gets full colour. The show checks
		// above already ran with the original focus.
		if(focus == null) focus = train;
		if(target != -1) {
			// A train with no usable time at the target loses focus and is drawn dimmed.
			if(train.getTime(target) == LineInfo.Train.INVALTIME || train.getTime(target) == LineInfo.Train.NOBTIME) {
				focus = null;
			} else {
				// Adds an arrival row only if the train has not passed the target; positions use
				// twice the station index. Odd lines need target*2 above the position and even
				// lines below it; with target 5, position 8 and an odd line, (10-8)*1 = 2 > 0, so
				// the row is shown.
				if((target * 2 - train.getPosition()) * (line % 2 * 2 - 1) > 0) {
					TextView eta = new TextView(context, null, android.R.attr.textAppearanceSmall);
					eta.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					if(train.getTime(target) == LineInfo.Train.DEPBTIME) {
						eta.setText("不明");
					} else {
						// Minutes after midnight plus the delay minutes, wrapped to one day. Mode
						// 0 uses hour%12, so 13:05 shows "1:05".
						int time = (train.getTime(target) + train.getDelay() / 60) % 1440;
						switch(timemode) {
							case 0:
								eta.setText(String.format("%d:%02d", time / 60 % 12, time % 60));
								break;
							case 1:
								eta.setText(String.format("%d:%02d", time / 60, time % 60));
								break;
							default:
								Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
								// Counts from the current Japan clock. Adding a day when the gap
								// is below -720 covers midnight: arrival 5 at current 1435 gives
								// -1430, then 10. Negative gaps show 0.
								int cur = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
								int dif = train.getTime(target) + train.getDelay() / 60 - cur;
								if(dif < -720) dif += 1440;
								eta.setText("あと" + (dif > 0 ? dif : 0) + "分");
								break;
						}
					}
					eta.setTextColor(0xFFFFFFFF);
					addView(eta, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStyle(Paint.Style.FILL);
		// Colour is keyed by line/2, so both directions of a line share it, together with the
		// train type; a missing entry gives black.
		Integer obj = NameMap.color.get(new Pair<Integer, String>(line / 2, train.getType()));
		int color = obj == null ? 0xFF000000 : obj;
		// Dims a colour by mapping every byte b to 128 + b/2, so black 0xFF000000 becomes
		// 0xFF808080 and the alpha stays 0xFF.
		paint.setColor(focus == train ? color : ((color >> 1) & 0x7F7F7F7F) | 0x80808080);
		this.train = train;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Sides inset 3sp, running down to 12sp above the bottom and meeting at a point at the
		// bottom centre.
		path = new Path();
		path.moveTo(3*sp, 0);
		path.lineTo(3*sp, h-12*sp);
		path.lineTo(w * 0.5f, h);
		path.lineTo(w-3*sp, h-12*sp);
		path.lineTo(w-3*sp, 0);
		path.close();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The outline fills the background first; the child text views are drawn over it
		// afterwards.
		canvas.drawPath(path, paint);
		super.onDraw(canvas);
	}

	public LineInfo.Train getTrain() {
		return train;
	}

	/**
	 * Shared by all markers and read only in the constructor, so a change affects only markers
	 * built after it.
	 */
	static int timemode;
	static int showlocal;
	static int shownum;
	static int showdelay;
	static int showtype;
	static int showdest;
}
