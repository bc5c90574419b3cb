/*
 * Shows one line-direction at a time, chosen from an action-bar drop-down of 18 entries whose
 * index is line * 2 + direction, as in LineInfo. Each selection is stored under the lineidx
 * preference and replaces the container with a PlaceholderFragment for that index. The fragment
 * binds a LineAdapter to the station list and reloads it on a Handler loop, reading the loop
 * period and display settings from preferences in onResume. The home button stores -1 and switches
 * to TopActivity.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends ActionBarActivity implements ActionBar.OnNavigationListener {
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    private ActionBar actionBar;
    /**
     * Scaled density of the display, set in each onCreate and used by IconAdapter to size the
     * marks in sp.
     */
    private static float sp;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getResources().getDisplayMetrics().scaledDensity;
        setContentView(R.layout.activity_main);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setListNavigationCallbacks(new IconAdapter(this), this);
        // Starts on the index from the launching intent, or 0 when it has none.
        actionBar.setSelectedNavigationItem(getIntent().getIntExtra("lineidx", 0));
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM))
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()) {
        default: return super.onOptionsItemSelected(i);
        case android.R.id.home:
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
            e.putInt("lineidx", -1);
            e.apply();
            startActivity(new Intent(this, TopActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // finish removes this activity, so going back from TopActivity does not return here.
            finish();
            return true;
        case R.id.action_ex:
            // XOR 1 flips the lowest bit, which switches direction on the same line: 4 becomes 5
            // and 5 becomes 4.
            actionBar.setSelectedNavigationItem(actionBar.getSelectedNavigationIndex() ^ 1);
            return true;
        }
    }
    @Override public boolean onNavigationItemSelected(int position, long id) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putInt("lineidx", position);
        e.apply();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, PlaceholderFragment.newInstance(position)).commit();
        return true;
    }

    /**
     * Drop-down adapter that shows each line-direction name with its line mark on the left.
     */
    public static class IconAdapter extends ArrayAdapter<String> {
        // two entries (one per direction) share each line mark
        private static final int[] MARK_LIST = { R.drawable.mark_g, R.drawable.mark_m, R.drawable.mark_h, R.drawable.mark_t, R.drawable.mark_c, R.drawable.mark_y, R.drawable.mark_z, R.drawable.mark_n, R.drawable.mark_f };
        private static final String[] NAME_LIST = {"銀座線 渋谷方面", "銀座線 浅草方面", "丸ノ内線 荻窪・方南町方面", "丸ノ内線 池袋方面", "日比谷線 中目黒方面", "日比谷線 北千住方面", "東西線 中野方面", "東西線 西船橋方面", "千代田線 代々木上原方面", "千代田線 綾瀬・北綾瀬方面", "有楽町線 和光市方面", "有楽町線 新木場方面", "半蔵門線 渋谷方面", "半蔵門線 押上方面", "南北線 目黒方面", "南北線 赤羽岩淵方面", "副都心線 和光市方面", "副都心線 渋谷方面" };
        private Activity activity;
        public IconAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1, NAME_LIST);
            this.activity = activity;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, both for the closed spinner and for the open
            // list.
            TextView v = (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            v.setText(NAME_LIST[position]);
            // position / 2 picks the line mark, so positions 6 and 7 both use MARK_LIST[3]; the
            // mark is 33 sp square, which is 66 px at a scaled density of 2.
            Drawable d = activity.getResources().getDrawable(MARK_LIST[position / 2]);
            d.setBounds(0, 0, (int) (33 * sp), (int) (33 * sp));
            v.setCompoundDrawables(d, null, null, null);
            v.setLines(1);
            return v;
        }
    }

    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * delay is the reload period in seconds, 10 until onResume reads line_freq.
         */
        LineAdapter adapter;
        /**
         * h and r drive the reload loop; r is rebuilt with each view and cleared in onDestroy.
         */
        Handler h = null;
        Runnable r = null;
        int delay = 10;
        @SuppressLint("SimpleDateFormat") static final SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            final int lineidx = getArguments().getInt(ARG_SECTION_NUMBER);
            final TextView info = (TextView) rootView.findViewById(R.id.trainInfo);
            MaxHeightView p = (MaxHeightView) rootView.findViewById(R.id.trainInfoParent);
            // Caps the status box at text size × 4.5 × 1.35, so 20 px text gives 121 px.
            p.setMaxHeight((int)(info.getTextSize() * 4.5f * 1.35f));
            final TextView lastmod = (TextView) rootView.findViewById(R.id.lastMod);
            final TextView state = (TextView) rootView.findViewById(R.id.refState);

            adapter = new LineAdapter(inflater.getContext(), lineidx);
            ListView list = (ListView) rootView.findViewById(R.id.stationList);
            list.setDivider(null);
            list.setAdapter(adapter);
            list.setEmptyView(rootView.findViewById(R.id.textAlt));
            if (h == null) h = new Handler();
            // When the view is rebuilt on the same fragment, the pending run of the old runnable
            // is dropped first.
            if (r != null) h.removeCallbacks(r);
            r = new Runnable() {
                @Override public void run() {
                    state.setText("更新中...");
                    // loadData runs on a background thread, and the views are updated in
                    // onPostExecute on the main thread.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override protected Boolean doInBackground(Void... params) {
                            return adapter.loadData();
                        }
                        @Override protected void onPostExecute(Boolean param) {
                            // The list redraws only after a successful load, but the status and
                            // time text update either way.
                            if (param)
                                adapter.notifyDataSetChanged();
                            info.setText(adapter.getStatus());
                            state.setText("");
                            Date d = adapter.getLastMod();
                            // Age in whole seconds: a timestamp 65.4 s old shows 65.
                            lastmod.setText(d == null ? "未取得" : ("最終更新: " + fmt.format(d) + " (" + (new Date().getTime() - d.getTime()) / 1000 + "秒前)"));
                        }
                    }.execute();
                    // The next run is posted as soon as the task starts, not when it finishes, so
                    // runs start every delay seconds even when a load is slow; the null checks end
                    // the loop once onDestroy has cleared h or r.
                    if (h != null && r != null)
                        h.postDelayed(r, delay * 1000);
                }
            };
            return rootView;
        }
        @Override public void onPause() {
            // Stops the loop by clearing the runnable held by the adapter and any pending post.
            adapter.setPostInit(null);
            if (h != null && r != null) h.removeCallbacks(r);
            super.onPause();
        }
        @Override public void onResume() {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults when unset are a 10 s period, the 24-hour format for LineInfo times and
            // 5000 for the ReadData timeout.
            delay = SettingsActivity.getPref(pref, "line_freq", 10);
            // These static fields are shared by every fragment and by every LineInfo.Train.
            LineInfo.timemode = SettingsActivity.getPref(pref, "time_table", 1);
            TrainLayout.timemode = SettingsActivity.getPref(pref, "time_remain", 2);
            TrainLayout.shownum = SettingsActivity.getPref(pref, "train_num", 0);
            TrainLayout.showtype = SettingsActivity.getPref(pref, "train_type", 2);
            TrainLayout.showlocal = SettingsActivity.getPref(pref, "train_local", 1);
            TrainLayout.showdest = SettingsActivity.getPref(pref, "train_dest", 2);
            TrainLayout.showdelay = SettingsActivity.getPref(pref, "train_delay", 2);
            ReadData.timeout = SettingsActivity.getPref(pref, "timeout", 5000);
            super.onResume();
            // Gives the runnable back to the adapter after onPause cleared it; r exists only once
            // onCreateView has run.
            if (h != null && r != null) adapter.setPostInit(r);
        }
        @Override public void onDestroy() {
            // Nulling both fields makes a run that is already in progress skip its next post.
            r = null; h = null;
            super.onDestroy();
        }
    }
}
