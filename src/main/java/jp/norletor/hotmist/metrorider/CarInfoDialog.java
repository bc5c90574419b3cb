/*
 * Draws a train's cars as three scrolling columns: connections to other lines with their minutes
 * on the left, car numbers in the middle, and exits on the right. All of them are read from
 * info.carinfos for the bundle's "line" key. carOrder gives the walking step for each key, so cars
 * are listed from last to first (-1) or first to last (1). Neighbouring cars with equal connection
 * or exit lists are merged into one block whose height is maxheight times the run length, and
 * maxheight grows until every block fits, so the columns line up car by car.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.norletor.hotmist.metrorider.StationInfo.CarInfo.ConnInfo;

public class CarInfoDialog extends AsyncDialog {
	static float sp;
	/**
	 * Maps a line key to the step used when walking the cars: -1 starts at the last car.
	 */
	private static HashMap<String, Integer> carOrder;
	static {
		carOrder = new HashMap<String, Integer>();
		carOrder.put("GinzaA", -1);
		carOrder.put("GinzaB", 1);
		carOrder.put("MarunouchiA", -1);
		carOrder.put("MarunouchiB", 1);
		carOrder.put("HibiyaA", 1);
		carOrder.put("HibiyaB", -1);
		carOrder.put("TozaiA", -1);
		carOrder.put("TozaiB", 1);
		carOrder.put("ChiyodaA", -1);
		carOrder.put("ChiyodaB", 1);
		carOrder.put("YurakuchoA", 1);
		carOrder.put("YurakuchoB", -1);
		carOrder.put("HanzomonA", -1);
		carOrder.put("HanzomonB", 1);
		carOrder.put("NambokuA", -1);
		carOrder.put("NambokuB", 1);
		carOrder.put("FukutoshinA", 1);
		carOrder.put("FukutoshinB", -1);
	}

	@Override
	protected View inflate(StationInfo info, Bundle bundle) {
		Context context = this.getActivity();
		sp = context.getResources().getDisplayMetrics().scaledDensity;

		ScrollView sc = new ScrollView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout con = new LinearLayout(context);
		con.setOrientation(LinearLayout.VERTICAL);
		LinearLayout car = new LinearLayout(context);
		car.setOrientation(LinearLayout.VERTICAL);
		LinearLayout ext = new LinearLayout(context);
		ext.setOrientation(LinearLayout.VERTICAL);

		int dir = carOrder.get(bundle.getString("line"));
		ArrayList<ArrayList<ConnInfo>> conn = info.carinfos.get(
				bundle.getString("line")).conn;
		ArrayList<View> cview = new ArrayList<View>();

		// Row height per car, at least 66 sp, raised by the two passes below.
		int maxheight = (int) (66 * sp);
		int start, finish;
		int last;
		// last starts one step before the first index, so |i - last| counts the cars in each run.
		// With four cars, dir 1 and lists X, X, Y, Z, index 0 is skipped, index 1 closes a run of
		// 2, and indexes 2 and 3 each close a run of 1.
		last = (dir == -1 ? conn.size() : -1);
		start = (dir == -1 ? conn.size() - 1 : 0);
		finish = conn.size();
		// consecutive cars with the same connections share one block
		for (int i = start; i < finish && i >= 0; i += dir) {
			// A block is emitted only at the last car of a run, when the next car in walking order
			// differs.
			if (i + dir < finish && i + dir >= 0
					&& conn.get(i).equals(conn.get(i + dir)))
				continue;
			LinearLayout l = new LinearLayout(context);
			l.setOrientation(LinearLayout.VERTICAL);
			l.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			for (ConnInfo pair : conn.get(i)) {
				TextView text = new TextView(context, null,
						android.R.attr.textAppearanceSmall);
				text.setText(NameMap.line.get(pair.name) + " " + pair.dur + "分");
				// Only names starting with "TokyoMetro." get an icon, taken from NameMap.mark.
				if (pair.name.startsWith("TokyoMetro.")) {
					Drawable d = context.getResources().getDrawable(
							NameMap.mark.get(pair.name));
					d.setBounds(0, 0, (int) (16 * sp), (int) (16 * sp));
					text.setCompoundDrawables(d, null, null, null);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.RIGHT;
				l.addView(text, lp);
			}
			if (conn.get(i).size() > 0)
				l.setBackgroundResource(R.drawable.bg_con);
			// measure(0, 0) passes UNSPECIFIED specs, giving the block's natural height.
			l.measure(0, 0);
			// Height needed per car: a 120 px block over a run of 2 needs 60 px.
			if (maxheight < l.getMeasuredHeight() / Math.abs(i - last))
				maxheight = l.getMeasuredHeight() / Math.abs(i - last);
			// The run length is kept in the tag to size the block later.
			l.setTag(Integer.valueOf(Math.abs(i - last)));
			cview.add(l);
			last = i;
		}

		last = (dir == -1 ? conn.size() : -1);
		ArrayList<ArrayList<String>> exit = info.carinfos.get(
				bundle.getString("line")).exit;
		ArrayList<View> eview = new ArrayList<View>();
		// Exits are walked with conn's size, so exit needs at least as many entries as conn.
		start = (dir == -1 ? conn.size() - 1 : 0);
		finish = conn.size();
		for (int i = start; i < finish && i >= 0; i += dir) {
			if (i + dir < finish && i + dir >= 0
					&& exit.get(i).equals(exit.get(i + dir)))
				continue;
			LinearLayout l = new LinearLayout(context);
			l.setOrientation(LinearLayout.VERTICAL);
			l.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			for (String str : exit.get(i)) {
				TextView text = new TextView(context, null,
						android.R.attr.textAppearanceSmall);
				text.setText(str);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				l.addView(text, lp);
			}
			if (exit.get(i).size() > 0)
				l.setBackgroundResource(R.drawable.bg_ext);
			l.measure(0, 0);
			if (maxheight < l.getMeasuredHeight() / Math.abs(i - last))
				maxheight = l.getMeasuredHeight() / Math.abs(i - last);
			l.setTag(Integer.valueOf(Math.abs(i - last)));
			eview.add(l);
			last = i;
		}

		// Blocks are added only after both passes, so every row uses the final maxheight.
		for (View v : cview) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					maxheight * ((Integer) v.getTag()).intValue());
			con.addView(v, lp);
		}

		start = (dir == -1 ? conn.size() - 1 : 0);
		finish = conn.size();
		for (int i = start; i < finish && i >= 0; i += dir) {
			TextView text = new TextView(context, null,
					android.R.attr.textAppearanceLarge);
			// Car numbers are 1-based and follow the same walking order.
			text.setText(String.valueOf(i + 1));
			text.setGravity(Gravity.CENTER);
			text.setBackgroundResource(R.drawable.bg_car);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, maxheight);
			car.addView(text, lp);
		}

		for (View v : eview) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					maxheight * ((Integer) v.getTag()).intValue());
			ext.addView(v, lp);
		}
		// Connections and exits share the free width equally; the car column is fixed at 44 sp.
		layout.addView(con, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(car, new LinearLayout.LayoutParams((int) (44 * sp),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(ext, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		sc.addView(layout);

		return sc;
	}
}
