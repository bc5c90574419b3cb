/*
 * Shows either a list of nine lines with their live service status, or forwards straight to
 * MainActivity when a line index was saved in preferences. The fragment keeps one repeating
 * Runnable on a Handler, and each run fetches rows through ReadData in an AsyncTask. The first two
 * rows are a token that is passed to the next ReadData and a timestamp; the remaining rows are
 * tab-separated key/status pairs that lineidx maps onto InfoAdapter rows. onResume reads the
 * refresh period and starts the loop, onPause removes it, and onDestroy nulls the Handler and
 * Runnable so that late results and reschedules are dropped.
 */
package jp.norletor.hotmist.metrorider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class TopActivity extends ActionBarActivity
{
	/**
	 * Scaled density, kept static so that the static InfoAdapter can size its icons. It is set in
	 * onCreate before the fragment builds any rows.
	 */
	private static float sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sp = getResources().getDisplayMetrics().scaledDensity;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 means no line was saved; a saved index opens MainActivity for that line and finishes
		// this activity.
		int lineidx = pref.getInt("lineidx", -1);
		if(lineidx != -1) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("lineidx", lineidx);
			startActivity(intent);
			finish();
		}
		super.setContentView(R.layout.activity_top);
		// Adds the fragment only on a fresh start, because on re-creation the fragment manager
		// restores the existing one and adding it again would make two copies.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.top, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;
		switch(item.getItemId()) {
			case R.id.action_settings:
				startActivityForResult(new Intent(this, SettingsActivity.class), 0);
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public static class PlaceholderFragment extends Fragment implements AdapterView.OnItemClickListener
	{
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// The hosting activity is kept so that onItemClick can start MainActivity and finish
			// it.
			activity = (Activity)inflater.getContext();
			View rootView = inflater.inflate(R.layout.fragment_top, container, false);
			final InfoAdapter adapter = new InfoAdapter(activity);
			ListView list = (ListView)rootView.findViewById(R.id.listInfo);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			final TextView mod = (TextView)rootView.findViewById(R.id.lastMod);
			final TextView state = (TextView)rootView.findViewById(R.id.refState);

			// The Handler outlives repeated onCreateView calls, and any queued earlier Runnable is
			// removed before it is replaced, so only one refresh loop runs.
			if(h == null) h = new Handler();
			if(r != null) h.removeCallbacks(r);
			r = new Runnable() {
				@Override
				public void run()
				{
					state.setText("更新中...");
					new AsyncTask<Void, Void, ArrayList<String>>() {
						@Override
						protected ArrayList<String> doInBackground(Void... params)
						{
							// Sends the current token (at first "Request") and reads lines until
							// null, dropping empty ones.
							ReadData rd = new ReadData(PlaceholderFragment.this.time, "Status dummy");
							ArrayList<String> datas = new ArrayList<String>();
							String line;
							while((line = rd.readLine()) != null) {
								if(line.length() > 0) datas.add(line);
							}
							// With fewer than two lines the reply can't be used, so an empty list
							// is returned and the shown statuses are left as they were. A bad
							// timestamp keeps the new token but clears lastmod, which makes the
							// label show "未取得".
							if(datas.size() >= 2) {
								PlaceholderFragment.this.time = datas.get(0);
								try {
									PlaceholderFragment.this.lastmod = fmt.parse(datas.get(1));
								} catch(ParseException e) {
									PlaceholderFragment.this.lastmod = null;
								}
								datas.remove(0);
								datas.remove(0);
							} else datas.clear();
							return datas;
						}

						@Override
						protected void onPostExecute(ArrayList<String> param)
						{
							// After onDestroy both fields are null, so a result that arrives late
							// never touches the destroyed views.
							if(h == null || r == null) return;
							for(String s : param) {
								// A row without a tab or with a key not in lineidx is skipped.
								int tab = s.indexOf('\t');
								Integer idx = tab < 0 ? null : lineidx.get(s.substring(0, tab));
								if(idx == null) continue;
								adapter.setStatus(idx, s.substring(tab + 1));
							}
							// The list is only redrawn when rows arrived.
							if(param.size() > 0) adapter.notifyDataSetChanged();
							state.setText("");
							// The age is the difference in epoch milliseconds divided by 1000; a
							// timestamp 30 s old shows "(30秒前)".
							mod.setText(lastmod == null ? "未取得" :
									"最終更新: " + timeFmt.format(lastmod) + " (" + (new Date().getTime() - lastmod.getTime()) / 1000 + "秒前)");
						}
					}.execute();
					// Reschedules as soon as the task is launched rather than when it finishes, so
					// the period is delay seconds however long the fetch takes; 60 gives 60000 ms.
					if(h != null && r != null) h.postDelayed(r, delay * 1000);
				}
			};
			return rootView;
		}

		@Override
		public void onPause()
		{
			// Stops the refresh loop while the fragment is not visible.
			if(h != null && r != null) h.removeCallbacks(r);
			super.onPause();
		}

		@Override
		public void onResume()
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Refresh period in seconds, 60 by default. The timeout is static on ReadData, so it
			// applies to every read.
			delay = SettingsActivity.getPref(pref, "status_freq", 60);
			ReadData.timeout = SettingsActivity.getPref(pref, "timeout", 5000);
			super.onResume();
			// post runs the Runnable at once, so each resume triggers an immediate fetch that then
			// repeats on its own.
			if(h != null && r != null) h.post(r);
		}

		@Override
		public void onDestroy()
		{
			// Clearing both fields makes the null checks in run and onPostExecute fail, which ends
			// the loop.
			r = null;
			h = null;
			super.onDestroy();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(this.activity, MainActivity.class);
			// MainActivity line indices are two per line (e.g. row 3 maps to 6), one per
			// direction.
			intent.putExtra("lineidx", position * 2);
			activity.startActivity(intent);
			// Finishing removes the list from the back stack.
			activity.finish();
		}


		int delay;
		Handler h = null;
		Runnable r = null;
		/**
		 * Token for the first request; after each usable reply it is replaced by that reply's
		 * first row.
		 */
		String time = "Request";
		Date lastmod;
		private Activity activity;

		/**
		 * Parses the timestamp row as Japan time, because the static block sets its zone to GMT+9.
		 * timeFmt keeps the device zone for display.
		 */
		@SuppressLint("SimpleDateFormat")
		static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		@SuppressLint("SimpleDateFormat")
		static final SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm:ss");

		/**
		 * Maps each key in the reply to a row position. The values 0–8 must follow the order of
		 * InfoAdapter's MARK_LIST and NAME_LIST.
		 */
		static final HashMap<String, Integer> lineidx = new HashMap<String, Integer>();
		static {
			fmt.setTimeZone(TimeZone.getTimeZone("GMT+9"));
			lineidx.put("Ginza", 0);
			lineidx.put("Marunouchi", 1);
			lineidx.put("Hibiya", 2);
			lineidx.put("Tozai", 3);
			lineidx.put("Chiyoda", 4);
			lineidx.put("Yurakucho", 5);
			lineidx.put("Hanzomon", 6);
			lineidx.put("Namboku", 7);
			lineidx.put("Fukutoshin", 8);
		}
	}

	public static class InfoAdapter extends ArrayAdapter<String>
	{
		/**
		 * Both arrays are indexed by row position and must stay in the same order as lineidx.
		 */
		private static final int[] MARK_LIST = {
				R.drawable.mark_g, R.drawable.mark_m, R.drawable.mark_h, R.drawable.mark_t,
				R.drawable.mark_c, R.drawable.mark_y, R.drawable.mark_z, R.drawable.mark_n,
				R.drawable.mark_f
		};
		private static final String[] NAME_LIST = {
				"銀座線", "丸ノ内線", "日比谷線", "東西線", "千代田線", "有楽町線", "半蔵門線", "南北線", "副都心線"
		};
		private Activity activity;
		private String[] statuses;

		public InfoAdapter(Activity activity)
		{
			super(activity, android.R.layout.simple_list_item_2, NAME_LIST);
			this.activity = activity;
			// Holds one status per line, each "未取得" until the first fetch fills it.
			statuses = new String[9];
			for(int i = 0; i < 9; i++) {
				statuses[i] = "未取得";
			}
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new two-line row on each call. The line name carries a 33sp mark on its
			// left, and the status below is padded by the same 33sp so it lines up with the name;
			// with sp 2 that is 66 px.
			ViewGroup v = (ViewGroup)(activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false));
			TextView t = (TextView)(v.getChildAt(0));
			t.setText(NAME_LIST[position]);
			Drawable d = activity.getResources().getDrawable(MARK_LIST[position]);
			d.setBounds(0, 0, (int)(33 * sp), (int)(33 * sp));
			t.setCompoundDrawables(d, null, null, null);
			t.setLines(1);

			t = (TextView)(v.getChildAt(1));
			t.setText(statuses[position]);
			t.setPadding((int)(33 * sp), 0, 0, 0);
			return v;
		}

		public void setStatus(int line, String status)
		{
			// line must be 0–8; callers pass only values taken from lineidx.
			statuses[line] = status;
		}
	}
}
