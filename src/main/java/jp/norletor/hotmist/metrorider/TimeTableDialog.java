/*
 * Builds a station timetable dialog: three rows of toggle buttons pick the line, direction and day
 * type, and a scrollable table below lists departures grouped by hour, followed by a legend.
 * inflate creates the three groups and their listeners, and the initial setChecked calls cascade
 * from the line to inflateDir to the direction to inflateSub. inflateSub draws nothing until main
 * exists, so it is the day buttons' initial check that first draws the table. curline, curdir and
 * curday hold the selection that all three listeners share. getDay picks the default day type from
 * a static holiday set that is rebuilt whenever the year changes, and departures before the
 * current time are greyed out.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TreeSet;

public class TimeTableDialog extends AsyncDialog {
	/**
	 * Labels for weekday, Saturday and holiday; a button's index here is the day index used by
	 * getDay and curday, and the third subscript of a timetable lookup.
	 */
	static final String[] daystr = {"平日", "土曜日", "休日"};
	/**
	 * Note marks: bit i of a train's note and entry i of the timetable's note list both use
	 * notestr[i].
	 */
	static final String[] notestr = {"▲", "■", "◆", "○", "△", "□", "◇"};
	
	StationInfo info;
	LinearLayout main;
	RadioGroup dirs;
	
	String curline, curdir;
	int curday;
	/**
	 * Scaled density of the display, set in inflate and multiplied into every pixel size in the
	 * dialog.
	 */
	static float sp;
	
	/**
	 * Year the holidays set was built for; -1 forces a build on the first getDay call.
	 */
	private static int year = -1;
	/**
	 * Holidays of that year as (zero-based month, day) pairs, matching Calendar.MONTH, while
	 * addHoliday itself takes one-based months.
	 */
	private static HashSet<Pair<Integer, Integer>> holidays = new HashSet<Pair<Integer, Integer>>();
	/**
	 * Adds a holiday, moving it forward a day at a time while it lands on a Sunday or on a day
	 * already in the set, so later calls see the earlier ones; e.g. if 29 April is a Sunday, 30
	 * April is stored instead.
	 */
	private static void addHoliday(int month, int day) {
		Calendar c = new GregorianCalendar(year, month - 1, day);
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
				holidays.contains(new Pair<Integer, Integer>(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))))
			c.add(Calendar.DAY_OF_MONTH, +1);
		holidays.add(new Pair<Integer, Integer>(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
	}
	/**
	 * Adds the holiday on the week-th occurrence of weekday day in the month; day 2 is
	 * Calendar.MONDAY, so addHolidayW(1, 2, 2) is the second Monday of January.
	 */
	private static void addHolidayW(int month, int week, int day) {
		Calendar c = new GregorianCalendar(year, month - 1, 1);
		c.set(Calendar.DAY_OF_WEEK_IN_MONTH, week);
		c.set(Calendar.DAY_OF_WEEK, day);
		addHoliday(c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}
	/**
	 * Returns the default index into daystr for now: 2 for a Sunday, a holiday, 1–3 January or
	 * 30–31 December, 1 for a Saturday, else 0.
	 */
	private static int getDay() {
		Calendar c = Calendar.getInstance();
		// Shifts the clock back three hours so that times before 3:00 count as the previous day,
		// the same offset inflateSub uses.
		c.add(Calendar.HOUR, -3);
		if (year != c.get(Calendar.YEAR)) {
			holidays.clear();
			year = c.get(Calendar.YEAR);
			// Holidays
			addHoliday(1, 1);
			addHolidayW(1, 2, 2);
			addHoliday(2, 11);
			if (year >= 2020) addHoliday(2, 23);
			// The day is 21 when the table entry picked by year % 4 is greater than year, else 20;
			// equinox below uses the same rule with another table.
			addHoliday(3, new int[]{ 1960, 1993, 2026, 2059 }[year % 4] > year ? 21 : 20);
			addHoliday(4, 29);
			addHoliday(5, 3);
			addHoliday(5, 4);
			addHoliday(5, 5);
			addHolidayW(7, 3, 2);
			if (year >= 2016) addHoliday(8, 11);
			addHolidayW(9, 3, 2);
			// Month 8 in the check below is September (zero-based); with equinox 23 it tests 21
			// September and, if that is a holiday, adds 22 September.
			int equinox = new int[]{ 2012, 2045, 2078, 2103 }[year % 4] > year ? 23 : 22;
			// A weekday between Respect for the Aged Day and the equinox is a holiday too, as in
			// 2015 and 2026.
			if (holidays.contains(new Pair<Integer, Integer>(8, equinox - 2)))
				addHoliday(9, equinox - 1);
			addHoliday(9, equinox);
			addHolidayW(10, 2, 2);
			addHoliday(11, 3);
			addHoliday(11, 23);
			if (year < 2019) addHoliday(12, 23);
		}
		// A date in the set or in the year-end break gives 2 whatever the weekday; otherwise the
		// weekday decides.
		return !holidays.contains(new Pair<Integer, Integer>(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))) &&
				!(c.get(Calendar.MONTH) == 0 && c.get(Calendar.DAY_OF_MONTH) <= 3) &&
				!(c.get(Calendar.MONTH) == 11 && c.get(Calendar.DAY_OF_MONTH) >= 30) ? 
				(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 1 : 
					c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 2 : 0) : 2;
	}
	
	@Override
	protected View inflate(final StationInfo info, final Bundle bundle) {
		this.info = info;
		
		final Context context = getActivity();
		sp = context.getResources().getDisplayMetrics().scaledDensity;
		
		// Drops the last character of the "line" extra to get a key of info.timetables; curdir
		// takes the "dir" extra and is replaced in inflateDir if the line lacks it.
		curline = bundle.getString("line").substring(0, bundle.getString("line").length() - 1);
		curdir = bundle.getString("dir");
		curday = getDay();
		
		LinearLayout ly = new LinearLayout(context);
		ly.setOrientation(LinearLayout.VERTICAL);
		
		RadioGroup lines = new RadioGroup(context);
		lines.setOrientation(LinearLayout.HORIZONTAL);
		// Switching line rebuilds the direction buttons, and their own check then redraws the
		// table.
		lines.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				curline = (String) group.findViewById(checkedId).getTag();
				inflateDir(context, curline);
			}
		});
		
		dirs = new RadioGroup(context);
		dirs.setOrientation(LinearLayout.HORIZONTAL);
		dirs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				curdir = (String) group.findViewById(checkedId).getTag();
				inflateSub(context, curline, curdir, curday);
			}
		});
		
		// Checking the button of curline fires the listener above at once; dirs already exists, so
		// inflateDir runs, but main is still null, so the direction check draws no table yet.
		for (String ln : info.timetables.keySet()) {
			RadioButton rb = new RadioButton(context, null, android.R.attr.buttonStyleToggle);
			rb.setText(NameMap.line.get("TokyoMetro." + ln));
			rb.setTag(ln);
			lines.addView(rb, new RadioGroup.LayoutParams(0, (int)(rb.getTextSize() + 24 * sp), 1.0f));
			if (curline.equals(ln))
				rb.setChecked(true);
		}
		ly.addView(lines, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ly.addView(dirs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		
		RadioGroup days = new RadioGroup(context);
		days.setOrientation(LinearLayout.HORIZONTAL);
		days.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				curday = (Integer) group.findViewById(checkedId).getTag();
				inflateSub(context, curline, curdir, curday);
			}
		});
		
		// Each button's tag is its index, 0 to 2, which is the day index; main exists by now, so
		// checking the button for curday draws the first table.
		for (String day : daystr) {
			RadioButton rb = new RadioButton(context, null, android.R.attr.buttonStyleToggle);
			rb.setText(day);
			int t = days.getChildCount();
			rb.setTag(t);
			days.addView(rb, new RadioGroup.LayoutParams(0, (int)(rb.getTextSize() + 24 * sp), 1.0f));
			if (t == curday)
				rb.setChecked(true);
		}
		
		ly.addView(days, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ly.addView(main, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		return ly;
	}
	
	private void inflateDir(Context context, String ln) {
		// Returns while dirs is not yet created.
		if (dirs == null)
			return;
		dirs.removeAllViews();
		
		// Directions of this line; each maps to the timetables
		// for weekday, Saturday and holiday (indexed as daystr).
		for (String s : info.timetables.get(ln).keySet()) {
			// Before the first button is added, a direction this line does not offer is replaced
			// by the line's first direction, so one of its buttons gets checked and redraws the
			// table.
			if (dirs.getChildCount() == 0 && !info.timetables.get(ln).containsKey(curdir))
				curdir = info.timetables.get(ln).keySet().iterator().next();
			RadioButton rb = new RadioButton(context, null, android.R.attr.buttonStyleToggle);
			rb.setPadding(-16, 0, -16, 0);
			rb.setHeight((int)(8 * sp));
			rb.setText(NameMap.ssta.get(s) + "方面");
			rb.setTag(s);
			dirs.addView(rb, new RadioGroup.LayoutParams(0, (int)(rb.getTextSize() + 24 * sp), 1.0f));
			if (curdir.equals(s))
				rb.setChecked(true);
		}
	}
	
	// Inflate the main table:
	private void inflateSub(final Context context, final String ln, String dir, int day) {
		// main is null during the cascade from inflate until it is created.
		if (main == null)
			return;
		
		// The day index selects one of the three timetables stored for the direction.
		StationInfo.TimeTable tt = info.timetables.get(ln).get(dir)[day];
		
		// Per-type color from NameMap.color, keyed by (line id, type); 0 means no color, and such
		// labels keep their default.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (String type : tt.types) {
			colors.add(NameMap.color.containsKey(new Pair<Integer, String>(NameMap.lineid.get(ln), type)) ? 
					NameMap.color.get(new Pair<Integer, String>(NameMap.lineid.get(ln), type)) : 0);
		}
		
		main.removeAllViews();
		
		final ScrollView sc = new ScrollView(context);
		final LinearLayout hours = new LinearLayout(context);
		hours.setOrientation(LinearLayout.VERTICAL);
		int lasth = -1;
		Calendar c = Calendar.getInstance();
		// Adding 28 - 7 = 21 and taking mod 24 shifts the hour by three, so 3:00 becomes 0 and
		// 2:00 becomes 23, and hours after midnight sort after the day's other hours. At 14:35,
		// target is 11 and targettime is 11*60+35 = 695.
		int target = (c.get(Calendar.HOUR_OF_DAY) + 28 - 7) % 24;	// Hour designed to view at the top.
		int targettime = ((c.get(Calendar.HOUR_OF_DAY) + 28 - 7) % 24) * 60 + c.get(Calendar.MINUTE);
		int targetrow = -1;
		// comps collects the distinct car counts shown, and hasOrigin and hasLast record whether
		// any ● or 終 mark appeared, for the legend.
		TreeSet<Integer> comps = new TreeSet<Integer>();
		boolean hasOrigin = false, hasLast = false;
		LinearLayout row = null;
		WrapLayout minutes = new WrapLayout(context);
		for (StationInfo.TimeTable.Time t : tt.times) {
			int hour = t.time / 60;
			// A new row starts at each change of hour, so times of one hour must be consecutive in
			// tt.times to share a row; the previous row is closed with its minutes and a 1sp grey
			// divider.
			if (hour != lasth) {
				lasth = hour;
				if (row != null) {
					row.addView(minutes, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
					hours.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				    View hr = new View(context);
				    hr.setBackgroundColor(0xffdfdfdf);
				    hours.addView(hr, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(1 * sp)));
				}
				// The first row whose shifted hour is at or after target is where the view
				// scrolls; it is recorded as the child index the row is about to take.
				if ((hour + 28 - 7) % 24 >= target && targetrow == -1) targetrow = hours.getChildCount();
				row = new LinearLayout(context);
				minutes = new WrapLayout(context);
				minutes.setPadding(0, (int) (2 * sp), 0, (int) (2 * sp));
				TextView tv = new TextView(context, null, android.R.attr.textAppearanceLarge);
				tv.setText(String.valueOf(hour));
				tv.setSingleLine();
				tv.setGravity(Gravity.CENTER);
				// Hours earlier than now in the shifted scale get grey hour labels.
				if ((hour + 28 - 7) % 24 < target) tv.setTextColor(0xff808080);
				row.addView(tv, new LinearLayout.LayoutParams((int)(32 * sp), LayoutParams.MATCH_PARENT));
			}
			int minute = t.time % 60;
			LabelView tv = new LabelView(context);
			tv.setTextSize((int)(18 * sp));
			tv.setText(String.format("%02d", minute));
			boolean gone = false;
			// Subtracting 180 minutes mod 1440 puts the departure in the same shifted scale as
			// targettime; e.g. 1:10 (70) becomes 1330, later than any daytime target.
			if (((t.time + 1440 - 180) % 1440) < targettime)
				gone = true;
			
			int color = colors.get(t.type);
			if (color != 0 || gone) {
				// Departed trains are dimmed: each channel becomes 128 plus half its value, so red
				// 0xffff0000 becomes 0xffff8080, and uncolored ones become plain grey.
				if (gone) {
					if (color == 0)
						color = 0xff808080;
					else
						color = (0x80808080 | ((color >> 1) & 0x7f7f7f7f));
				}
				tv.setColor(color);
			}
			// The small side label holds the destination mark, the car count and ● on its first
			// line, and the note marks and 終 on its second.
			String str = "";
			// Destination 0 is the default and gets no mark, which the legend lists as 無印.
			if (t.dest != 0) {
				str += NameMap.ista.get(tt.dests.get(t.dest)).second;
			}
			// The low four bits of misc are a car count, bit 0x10 marks a train starting here and
			// bit 0x20 the last train.
			if ((t.misc & 0xf) != 0) {
				str += String.valueOf(t.misc & 0xf);
				comps.add(t.misc & 0xf);
			}
			if ((t.misc & 0x10) != 0) {
				str += "●";
				hasOrigin = true;
			}
			str += "\n";
			// Appends notestr[i] for each set bit i of note, so note 5 gives ▲◆; the loop stops at
			// the first power of two above note, and at once when note is 0.
			for (int i = 0; ; i++) {
				if ((1 << i) > t.note) break;
				if ((1 << i & t.note) != 0)
					str += notestr[i];
			}
			if ((t.misc & 0x20) != 0) {
				str += "終";
				hasLast = true;
			}
			// A string holding only the newline means no marks, so the minute label stands alone;
			// otherwise it is paired with the small label, and continue skips the plain add below.
			if (str.equals("\n"))
				tv.setPadding((int)(3 * sp), 0, (int)(3 * sp), 0);
			else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				LinearLayout ly = new LinearLayout(context);
				ly.setOrientation(LinearLayout.HORIZONTAL);
				ly.addView(tv, lp);
				LabelView tvs = new LabelView(context);
				tvs.setTextSize((int)(9 * sp));
				tvs.setText(str);
				if (gone) tvs.setColor(0xff808080);
				ly.addView(tvs);
				ly.setPadding((int)(3 * sp), 0, (int)(1 * sp), 0);
				minutes.addView(ly);
				continue;
			}
			minutes.addView(tv);
		}
		// Closes the last hour's row, which the loop leaves open; no divider follows it.
		if (row != null) {
			row.addView(minutes, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			hours.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		sc.addView(hours);
		main.addView(sc, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		
		MaxHeightView mhv = new MaxHeightView(context);
		mhv.setMaxHeight((int)(14 * sp * 4.5f * 1.35f));
		
		LinearLayout mhvl = new LinearLayout(context);
		mhvl.setOrientation(LinearLayout.VERTICAL);
		
		// A tag for each timetable type:
		if (tt.types.size() > 1) {
			WrapLayout types = new WrapLayout(context);
			for (int i = 0; i < tt.types.size(); i++) {
				TextView tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
				tv.setPadding((int)(9 * sp), 0, 0, 0);
				tv.setText(NameMap.type.get(tt.types.get(i)));
				if (colors.get(i) != 0)
					tv.setTextColor(colors.get(i));
				types.addView(tv);
			}
			types.setPadding((int)(14 * sp * 2), 0, 0, 0);
			mhvl.addView(types);
		}
		
		// Destinations (Last stops) of this line and its direction:
		if (tt.dests.size() > 0) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
			tv.setText("行先");
			ll.addView(tv);
			
			WrapLayout dests = new WrapLayout(context);
			for (String s : tt.dests) {
				tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
				tv.setPadding((int)(9 * sp), 0, 0, 0);
				// The first destination is labelled 無印 because trains with dest 0 carry no mark;
				// the others show their mark from NameMap.ista.
				tv.setText((dests.getChildCount() == 0 ? "無印" : NameMap.ista.get(s).second) + "：" + NameMap.ista.get(s).first + "行");
				dests.addView(tv);
			}
			ll.addView(dests);
			mhvl.addView(ll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// Notes for each timetable entry:
		if (tt.notes.size() > 0 || comps.size() > 0 || hasOrigin || hasLast) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
			tv.setText("記事");
			ll.addView(tv);
			
			WrapLayout notes = new WrapLayout(context);
			// comps is a TreeSet, so car counts are listed in ascending order.
			for (int i : comps) {
				tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
				tv.setPadding((int)(9 * sp), 0, 0, 0);
				tv.setText(i + "：" + i + "両編成");
				notes.addView(tv);
			}
			if (hasOrigin) {
				tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
				tv.setPadding((int)(9 * sp), 0, 0, 0);
				tv.setText("●：当駅始発");
				notes.addView(tv);
			}
			if (hasLast) {
				tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
				tv.setPadding((int)(9 * sp), 0, 0, 0);
				tv.setText("終：最終列車");
				notes.addView(tv);
			}
			for (int i = 0; i < tt.notes.size(); i++) {
				tv = new TextView(context, null, android.R.attr.textAppearanceSmall);
				tv.setPadding((int)(9 * sp), 0, 0, 0);
				// Entry i uses notestr[i], the same mark as bit i of a train's note.
				tv.setText(notestr[i] + "：" + tt.notes.get(i));
				notes.addView(tv);
			}
			ll.addView(notes);
			mhvl.addView(ll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		mhv.addView(mhvl);
		main.addView(mhv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		final int ftargetrow = targetrow;
		// Scrolling is posted so it runs after layout, when the row's top is known; getChildAt
		// gives null when no row reached the target, and then nothing scrolls.
		hours.post(new Runnable() {
		    public void run() {
		    	View targetView = hours.getChildAt(ftargetrow);
		    	if (targetView != null)
		    		sc.scrollTo(0, targetView.getTop());
		    }
		});
	}
}
