/*
 * Builds the rows of a vertical diagram of one metro line in one direction for a list, showing
 * stations, the trains at or between them, and each station's connections. Rows alternate between
 * station rows and track rows, framed by a header and a footer that name the selected train's
 * origin and destination when those lie off this line. Clicking a train selects it and dims
 * station names and track segments where that train has no time; clicking a station name selects
 * that station instead, and the arrow button opens a menu of station dialogs. Long clicks pair a
 * train with a station to start AlarmActivity for an arrival alert. When LineInfo.generate yields
 * no data, the adapter reports itself empty until Initialize supplies it, then runs any callback
 * queued through setPostInit.
 */
package jp.norletor.hotmist.metrorider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import jp.norletor.hotmist.metrorider.LineInfo.Train;

/**
 * Acts as the click and long-click listener for every train, station name and menu button it
 * creates, telling them apart by view class and by the high byte of the view id.
 */
public class LineAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener{
	/**
	 * Null when generate returned null; Initialize supplies it later, and until then getCount
	 * reports 0 rows so no row is built.
	 */
	private volatile LineInfo info;
	private Context context;
	/**
	 * lineidx / 2 picks the line in LINE_LIST, MARK_LIST and LineInfo.lines, and lineidx % 2 picks
	 * the direction; linedraw is that line's track drawable.
	 */
	private int lineidx, linedraw;
	/**
	 * Scaled density; every pixel size below is a scaled-unit size multiplied by this factor.
	 */
	private float sp;
	/**
	 * Index of the selected station, or -1 for none; through onClick, selecting a train resets it
	 * and selecting a station clears selected.
	 */
	private int selectidx;
	private Train selected;
	/**
	 * Names shown in the header and footer; null when no train is selected or the train starts or
	 * ends on this line, which hides those rows.
	 */
	private String firststa, laststa;
	private boolean initialized;
	/**
	 * Callback queued by setPostInit while uninitialized and run once by Initialize.
	 */
	private Runnable post;

	/**
	 * Indexed by lineidx / 2, the same index used for MARK_LIST and LineInfo.lines.
	 */
	private static final int[] LINE_LIST = {
			R.drawable.line_g, R.drawable.line_m, R.drawable.line_h,
			R.drawable.line_t, R.drawable.line_c, R.drawable.line_y,
			R.drawable.line_z,R.drawable.line_n,R.drawable.line_f,
			};
	/**
	 * Each entry is the mark of a line's first station; getView adds the station index to this
	 * resource id, so each line's marks need consecutive ids.
	 */
	private static final int[] MARK_LIST = {
			R.drawable.sta_g01, R.drawable.sta_m01, R.drawable.sta_h01, 
			R.drawable.sta_t01, R.drawable.sta_c01, R.drawable.sta_y01, 
			R.drawable.sta_z01, R.drawable.sta_n01, R.drawable.sta_f01, 
			};

	// アラート用メッセージ
	private static final String[] invmessage = {"すでに到着済みです",
		"駅を経由しない列車です", // 経由しない
		"駅を通過する列車です", "着時刻が不明です"};

	//メニューリスト
	private static final String[] itemsWithAlert = {
		"駅時刻表", "乗り換え・出口案内", "出口・周辺地図", "到着通知設定",};
	/**
	 * Used when no train is selected, so the fourth choice, which needs a train, is absent while
	 * the first three item indexes stay the same.
	 */
	private static final String[] itemsNoAlert = {
		"駅時刻表", "乗り換え・出口案内", "出口・周辺地図",};

	/**
	 * generate receives this adapter; a null result leaves it uninitialized until Initialize is
	 * called.
	 */
	public LineAdapter(Context c, int index) {
		context = c;
		info = LineInfo.generate(index / 2, c, this);
		lineidx = index;
		linedraw = LINE_LIST[index / 2];
		firststa = laststa = null;
		sp = c.getResources().getDisplayMetrics().scaledDensity;
		selected = null;
		selectidx = -1;
		initialized = (info != null);
		post = null;
	}

	/**
	 * Installs the data, redraws the list, then runs the queued callback once and clears it so a
	 * later Initialize does not repeat it.
	 */
	public void Initialize(LineInfo i) {
		info = i;
		initialized = true;
		notifyDataSetChanged();
		if(post != null)
			post.run();
		post = null;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per row kind from getItemViewType, so a recycled row always has the child
		// layout getView expects for its type.
		return 4;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows are never selectable as list items; all interaction goes through listeners on the child
	 * views.
	 */
	@Override
	public boolean isEnabled (int position) {
		return false;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header (0), the last position the footer (3), odd positions station
		// rows (1) and other even positions track rows (2). With 3 stations: 0 header, 1 station,
		// 2 track, 3 station, 4 track, 5 station, 6 track, 7 footer.
		return ((position == 0) ? 0 : (
				(position == getCount() - 1) ? 3 : 2 - position % 2));
	}

	@Override
	public boolean isEmpty() {
		return !initialized;
	}

	@Override
	public int getCount() {
		// One station row and one track row per station, plus header and footer.
		return (initialized ? info.getCount() * 2 + 2 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A station row and the track row after it share an index, and direction 0 counts down
		// from the last station. With 3 stations, positions 1 and 2 give index 2 in direction 0
		// and 0 in direction 1; positions 5 and 6 give 0 and 2.
		int index = (lineidx % 2 == 0 ? (info.getCount() - (position - 1) / 2 - 1) : ((position - 1) / 2));
		int type = getItemViewType(position);
		// A non-null convertView was built earlier for the same view type, so its children are
		// reused by slot; layout and listeners are set only when change is true.
		boolean change = (convertView == null);
		LinearLayout row =
				(change ? new LinearLayout(context) : (LinearLayout) convertView);
		switch(type) {
		case 0: case 3: //始発終着行
		{
			String sta = (type == 0 ? firststa : laststa);
			if(change) row.setOrientation(LinearLayout.VERTICAL);
			LinearLayout namerow = (change ?
					new LinearLayout(context) : (LinearLayout)row.getChildAt(type / 3));
			LinearLayout nbarrow = (change ?
					new LinearLayout(context) : (LinearLayout)row.getChildAt(1 - type / 3));
			LinearLayout nbar = (change ?
					new LinearLayout(context) : (LinearLayout)nbarrow.getChildAt(0));
			if(change)
				nbar.setOrientation(LinearLayout.VERTICAL);
			// 線路図描画部
			for(int i = 0;i < 5; i++) {
				View view = (change ? new View(context) : nbar.getChildAt(i));
				if(i % 2 == 1)
					view.setBackgroundResource(linedraw);
				if(change)
					nbar.addView(view, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, (int) ((i % 2 == 1 ? 9 : 5) * sp)));
			}
			View dot = (change ? new View(context) : namerow.getChildAt(0));
			dot.setBackgroundResource(linedraw);
			TextView name = (change ?
					new TextView(context, null,
							android.R.attr.textAppearanceLarge) : (TextView)namerow.getChildAt(1));
			if(sta != null)
				name.setText(sta);

			if(change) {
				name.setPadding((int) (33 * sp), 0, 0, 0);
				namerow.setOrientation(LinearLayout.HORIZONTAL);
				namerow.addView(dot, new LinearLayout.LayoutParams((int) (44 * sp), LayoutParams.FILL_PARENT));
				namerow.addView(name, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				namerow.setPadding((int) (66 * sp), 0, 0, 0);
				nbarrow.setOrientation(LinearLayout.HORIZONTAL);
				nbarrow.addView(nbar, new LinearLayout.LayoutParams((int) (44 * sp), (int) (33 * sp)));
				nbarrow.setPadding((int) (66 * sp), 0, 0, 0);
				row.addView((type == 0 ? namerow : nbarrow), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				row.addView((type == 0 ? nbarrow : namerow), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Without an off-line terminus both parts collapse, so the header or footer takes no
			// space.
			namerow.setVisibility(sta != null ? View.VISIBLE : View.GONE);
			nbarrow.setVisibility(sta != null ? View.VISIBLE : View.GONE);
			break;
		}
		case 1:	//駅情報行
		{
			if(change) {
				row.setMinimumHeight((int) (33 * sp));
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
			}
			// Train views are rebuilt on every call, so a recycled group is emptied first to drop
			// the previous row's trains.
			LinearLayout traingr = (change ? 
					new LinearLayout(context) : (LinearLayout)row.getChildAt(0));
			if(change) {
				traingr.setOrientation(LinearLayout.VERTICAL);
				traingr.setGravity(Gravity.CENTER);
			} else traingr.removeAllViews();
			//駅にいる列車の表示
			if(info.getTrains(lineidx % 2, index, 0) != null)
			for(Train t : info.getTrains(lineidx % 2, index, 0)) {
				TrainLayout tl = new TrainLayout(context, t, lineidx, selected, selectidx);
				tl.setOnClickListener(this);
				tl.setOnLongClickListener(this);
				traingr.addView(tl);
			}
			FrameLayout traname = (change ?
					new FrameLayout(context) : (FrameLayout)row.getChildAt(1));
			// 線路と選択列車の時刻表示
			View time =	(change ?
					new View(context) : traname.getChildAt(0));
			// The track behind the time uses line_0 when the selected train has INVALTIME at this
			// station, otherwise the line's drawable.
			time.setBackgroundResource(this.selected != null &&
				this.selected.getTime(index) == Train.INVALTIME ? R.drawable.line_0 : this.linedraw);
			TimeView timetext = (change ? new TimeView(this.context) :	(TimeView)traname.getChildAt(1));
			timetext.setTime(this.selected, index);
			// 駅情報表示
			TextView name =
					(change ?
							new TextView(context, null,
									android.R.attr.textAppearanceLarge) : (TextView)row.getChildAt(2));
			if (change) {
				name.setOnClickListener(this);
				name.setOnLongClickListener(this);
			}
			name.setText(NameMap.ssta.get(info.getName(index)));
			Drawable d = context.getResources().getDrawable(MARK_LIST[lineidx / 2] + index);
			d.setBounds(0, 0, (int)(33 * sp), (int)(33 * sp));
			name.setCompoundDrawables(d, null, null, null);
			// The id carries the station index under the 0x40 high byte so the click handlers can
			// recover it; station 5 gets 0x40000005.
			name.setId(0x40000000 + index);
			// Full black when no station or this station is selected and the selected train, if
			// any, has neither INVALTIME nor NOBTIME here; otherwise half-transparent black.
			name.setTextColor((selectidx == index || selectidx == -1) &&
					(this.selected == null || (this.selected.getTime(index) != Train.INVALTIME
							&& this.selected.getTime(index) != Train.NOBTIME)) ? 0xFF000000 : 0x80000000);
			// メニュー呼び出しボタン
			ImageView button = (change ? 
					new ImageView(context) : (ImageView)row.getChildAt(3));
			if(change) {
				button.setOnClickListener(this);
				button.setOnLongClickListener(this);
				button.setImageDrawable(context.getResources().getDrawable(android.R.drawable.arrow_down_float));
				button.setPadding((int) (5.5f * sp), 0, (int) (5.5f * sp), 0);
			}
			// The 0x41 high byte marks the menu button and keeps it apart from the station name's
			// 0x40 ids.
			button.setId(0x41000000 + index);
			
			if(change) {
				traname.addView(time, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				traname.addView(timetext,
						new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				row.addView(traingr, new LinearLayout.LayoutParams((int) (66 * sp), LayoutParams.WRAP_CONTENT));
				row.addView(traname, new LinearLayout.LayoutParams((int) (44 * sp), LayoutParams.FILL_PARENT));
				row.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				row.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			}
			break;
		}
		case 2: //線路図
		{
			if(change) {
				row.setMinimumHeight((int) (33 * sp));
				row.setOrientation(LinearLayout.HORIZONTAL);
			}
			LinearLayout traingr = (change ?
					new LinearLayout(context) : (LinearLayout)row.getChildAt(0));
			if(change) {
				traingr.setOrientation(LinearLayout.VERTICAL);
				traingr.setGravity(Gravity.CENTER);
			} else traingr.removeAllViews();
			// The offset is -1 in direction 0 and +1 in direction 1, the same step used below to
			// reach the neighbouring station's time.
			if(info.getTrains(lineidx % 2, index, (2 * (lineidx % 2) - 1)) != null)
			for(Train t : info.getTrains(lineidx % 2, index, (2 * (lineidx % 2) - 1))) {
				TrainLayout tl = new TrainLayout(context, t, lineidx, selected, selectidx);
				tl.setOnClickListener(this);
				tl.setOnLongClickListener(this);
				traingr.addView(tl);
			}
			View line = (change ? new View(context) : row.getChildAt(1));
			// The last track row (position count*2) leads to the footer: it is drawn only when an
			// off-line terminus is shown, and its neighbour index would be -1 or count, so only
			// this station's time is checked. Other rows use line_0 when the selected train lacks
			// a time at either end. A fixed case for lineidx / 2 == 1 keeps the segment at index 5
			// - direction drawn when the train has a time at station 4 but not at 5.
			line.setBackgroundResource(
					position == info.getCount() * 2 ?
							(laststa != null ? (this.selected.getTime(index) != Train.INVALTIME ?
									linedraw : R.drawable.line_0) : 0) :
							(this.selected != null &&
							(lineidx / 2) == 1 && index == (5 - (lineidx % 2)) && this.selected.getTime(4) != Train.INVALTIME && this.selected.getTime(5) == Train.INVALTIME) ? 
							linedraw : (this.selected != null &&
									(this.selected.getTime(index) == Train.INVALTIME || 
											this.selected.getTime((lineidx % 2) * 2 + index - 1) == Train.INVALTIME) ? 
									R.drawable.line_0 : linedraw));
			LinearLayout extender = (change ?
					new LinearLayout(context) : (LinearLayout)row.getChildAt(2));
			if(change) extender.setOrientation(LinearLayout.VERTICAL);
			LinearLayout connection = (change ?
					new LinearLayout(context) : (LinearLayout)extender.getChildAt(0));
			if(change) connection.setOrientation(LinearLayout.HORIZONTAL);
			TextView conntext = (change ?
					new TextView(context, null,
							android.R.attr.textAppearanceSmall) : (TextView)connection.getChildAt(0));
			if(change) {
				conntext.setText("乗換:");
				connection.addView(conntext, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			// A recycled row still holds the previous station's connection list in slot 1, so it
			// is removed before a new one may be added.
			if(!change && connection.getChildCount() > 1) connection.removeViewAt(1);
			if(info.getConnections(index).length > 0) {
				WrapLayout list = new WrapLayout(context);
				// Same dimming rule as the station name in station rows.
				boolean selcolor = ((selectidx == index || selectidx == -1) && 
						(this.selected == null || (this.selected.getTime(index) != Train.INVALTIME && 
								this.selected.getTime(index) != Train.NOBTIME)));
				conntext.setTextColor(selcolor ? 0xFF000000 : 0x80000000);
				for(String c : info.getConnections(index)) {
					TextView cc = new TextView(context, null, android.R.attr.textAppearanceSmall);
					cc.setText(NameMap.line.get(c));
					cc.setPadding((int) (9 * sp), 0, 0, 0);
					// Only metro lines get a mark from NameMap.mark; other operators show text
					// alone.
					if(c.startsWith("TokyoMetro.")) {
						Drawable cd = context.getResources().getDrawable(NameMap.mark.get(c));
						cd.setBounds(0, 0, (int)(16 * sp), (int)(16 * sp));
						cc.setCompoundDrawables(cd, null, null, null);
					}
					cc.setTextColor(selcolor ? 0xFF000000 : 0x80000000);
					list.addView(cc);
				}
				connection.addView(list,
						new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			connection.setVisibility(info.getConnections(index).length > 0 ? View.VISIBLE : View.GONE);
			if(change) {
				extender.addView(connection,
						new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams lp =
						new LinearLayout.LayoutParams((int) (66 * sp), LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				row.addView(traingr, lp);
				row.addView(line, new LinearLayout.LayoutParams((int) (44 * sp), LayoutParams.FILL_PARENT));
				row.addView(extender, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			break;
		}
		}
		return row;
	}

	/**
	 * Reloads this line and direction; on success the selected train is looked up again by number
	 * so it refers to the new data, and if it is gone the terminus labels are cleared. Returns
	 * false, leaving the selection untouched, when the load fails.
	 */
	public boolean loadData() { 
		if(info.loadData(lineidx))  {
			if(selected != null) {
				selected = info.findTrain(selected.getNumber());
				if(selected == null) firststa = laststa = null;
			}
			return true;
		} return false;
	}

	public Date getLastMod() {
		return info.getLastMod();
	}

	public String getStatus() {
		return info.getStatus();
	}

	@Override
	public void onClick(View v) {
		if(v instanceof TrainLayout) {
			Train t = ((TrainLayout)v).getTrain();
			// Clicking the selected train again deselects it.
			if(selected == t) {
				firststa = laststa = null;
				selected = null;
			} else {
				// Null when the train starts on this line, the short name keyed by the last dotted
				// segment for another metro station, and the other-operator name otherwise;
				// laststa follows the same rule for the destination.
				firststa = (t.getFrom().startsWith("TokyoMetro." + LineInfo.lines[lineidx / 2]) ? null :
							t.getFrom().startsWith("TokyoMetro.") ? NameMap.ssta.get(t.getFrom().substring(t.getFrom().lastIndexOf('.') + 1)) : 
									NameMap.osta.get(t.getFrom()));
				laststa = (t.getTo().startsWith("TokyoMetro." + LineInfo.lines[lineidx / 2]) ? null :
							t.getTo().startsWith("TokyoMetro.") ? NameMap.ssta.get(t.getTo().substring(t.getTo().lastIndexOf('.') + 1)) : 
									NameMap.osta.get(t.getTo()));
				selected = t;
				selectidx = -1;
			}
			notifyDataSetChanged();
		}
		// Clicking the selected station again clears it; choosing another station drops any
		// selected train.
		if(v instanceof TextView && (v.getId() & 0xFF000000) == 0x40000000) {
			int index = (v.getId() & 0x00FFFFFF);
			if(selectidx == index) selectidx = -1; else {
				firststa = laststa = null;
				selected = null;
				selectidx = index;
			}
			notifyDataSetChanged();
		}
		if(v instanceof ImageView && (v.getId() & 0xFF000000) == 0x41000000) {
			final int index = (v.getId() & 0x00FFFFFF);
			// The dialog's item index picks the action; item 3 exists only in itemsWithAlert, so
			// setAlert is reached from here only with a train selected.
			new AlertDialog.Builder(context)
			.setTitle(NameMap.ssta.get(info.getName(index)))
			.setItems((selected == null ? itemsNoAlert : itemsWithAlert), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch(item) {
					case 0: // 駅時刻表
						TimeTableDialog ttd = new TimeTableDialog();
						Bundle ttdb = new Bundle();
						ttdb.putString("station", info.getName(index));
						ttdb.putString("line", LineInfo.getLineName(lineidx));
						ttdb.putString("dir", LineInfo.getDirName(lineidx, index));
						ttdb.putString("title", NameMap.ssta.get(info.getName(index)) + "駅 時刻表");
						ttd.setArguments(ttdb);
						// The context must be a FragmentActivity to reach the support fragment
						// manager.
						ttd.show(((FragmentActivity) context).getSupportFragmentManager(), "trans_dialog");
						break;
					case 1: // 乗り換え・出口案内
						CarInfoDialog cid = new CarInfoDialog();
						Bundle cidb = new Bundle();
						cidb.putString("station", info.getName(index));
						cidb.putString("line", LineInfo.getLineName(lineidx));
						cidb.putString("title", NameMap.ssta.get(info.getName(index)) + "駅 乗り換え・出口案内");
						cid.setArguments(cidb);
						cid.show(((FragmentActivity) context).getSupportFragmentManager(), "trans_dialog");
						break;
					case 2: // 出口・周辺地図
						MapDialog md = new MapDialog ();
						Bundle mdb = new Bundle();
						mdb.putString("station", info.getName(index));
						mdb.putString("title", NameMap.ssta.get(info.getName(index)) + "駅 出口・周辺地図");
						md.setArguments(mdb);
						md.show(((FragmentActivity) context).getSupportFragmentManager(), "trans_dialog");
						break;
					case 3: // 到着通知設定
						setAlert(selected, index);
						break;
					}
				}
			}).show();
		}
	}
	@Override
	public boolean onLongClick(View v) {
		// Long-clicking a train while a station is selected sets an alert for that train there;
		// long-clicking a station name while a train is selected does the reverse. Any other case
		// returns false, leaving the event unconsumed.
		if(v instanceof TrainLayout && selectidx != -1) {
			setAlert(((TrainLayout) v).getTrain(), selectidx);
		} else if(v instanceof TextView && (v.getId() & 0xFF000000) == 0x40000000 &&
				selected != null) {
			setAlert(selected, (v.getId() & 0x00FFFFFF));
		} else return false;
		return true;
	}
	
	private void setAlert(Train t, int staidx) {
		int m = t.getTime(staidx);			
		// Starts AlarmActivity only when the time is non-negative and staidx * 2 minus the train's
		// position, times -1 in direction 0 or +1 in direction 1, is positive: direction 1, staidx
		// 3 and position 4 give 2 and pass, position 6 gives 0 and fails. A negative time shows
		// message -m, so codes -1 to -3 reach the last three messages; a failing non-negative time
		// shows the first.
		if(m >= 0 && ((staidx * 2 - t.getPosition()) * (2 * (lineidx % 2) - 1)) > 0) {
			Intent newintent = new Intent(context, AlarmActivity.class);
			newintent.putExtra("mode", "set");
			newintent.putExtra("number", t.getNumber());
			newintent.putExtra("line", LineInfo.lines[lineidx / 2]);
			newintent.putExtra("ota", t.getArrTime(staidx));
			// The delay divided by 60 is added and the sum wrapped by 1440; arrival 1435 with
			// delay 600 gives 1445 % 1440 = 5.
			newintent.putExtra("eta", (t.getArrTime(staidx) + t.getDelay() / 60) % 1440);
			newintent.putExtra("staidx", staidx);
			newintent.putExtra("dir", lineidx % 2);
			newintent.putExtra("title",
					NameMap.type.get(t.getType()) + " " +
					(t.getTo().startsWith("TokyoMetro.") ? 
						NameMap.ssta.get(t.getTo().substring(t.getTo().lastIndexOf('.') + 1)) : NameMap.osta.get(t.getTo())) + "行き");
			newintent.putExtra("staname", NameMap.ssta.get(info.getName(staidx)));
			context.startActivity(newintent);
		} else Toast.makeText(context, invmessage[m < 0 ? -m : 0], Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs p at once when data is present, otherwise queues it for Initialize; only the latest
	 * queued callback is kept.
	 */
	public void setPostInit(Runnable p) {
		if(initialized) {
			if(p != null) p.run();
		} else post = p;
	}
}
