/*
 * Schedules and delivers an alert for a train's arrival at a chosen station, in two modes picked
 * by the "mode" extra. In "set" mode the activity only hosts SetFragment. Its positive button
 * stores the vibrate and popup choices, posts an ongoing notification that reopens this dialog,
 * and has AlarmManager start AlarmService near the expected arrival time. The static fields last
 * and lastid hold the single scheduled PendingIntent and the line+number+staidx key it was set
 * for, so scheduling again replaces the earlier alert. AlarmService later starts this activity in
 * "alert" mode, which clears last, swaps the ongoing notification for a one-off arrival
 * notification and may show a popup.
 */
package jp.norletor.hotmist.metrorider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmActivity extends FragmentActivity implements
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Confirmation dialog for one train and station; set must be called before show, since
	 * onCreateDialog and onClick read only these fields.
	 */
	public static class SetFragment extends DialogFragment implements
			DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {
		private String number;
		private String line;
		private int ota;
		/**
		 * Minutes after midnight, as the formatting below shows: 605 is displayed as 10:05.
		 */
		private int eta;
		private int staidx;
		private int dir;
		private String title;
		private String staname;
		/**
		 * Inflated layout, kept so onClick can read the two check boxes.
		 */
		private View v;
		/**
		 * The one PendingIntent currently handed to AlarmManager, or null; AlarmService overwrites
		 * it on each reschedule and alert mode clears it.
		 */
		static PendingIntent last = null;
		/**
		 * Key of the train and station that last was set for; it is compared only while last is
		 * non-null.
		 */
		static String lastid = "";

		public void set(String number, String line, int ota, int eta,
				int staidx, int dir, String title, String staname) {
			this.number = number;
			this.line = line;
			this.ota = ota;
			this.eta = eta;
			this.staidx = staidx;
			this.dir = dir;
			this.title = title;
			this.staname = staname;
		}

		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Activity act = this.getActivity();
			AlertDialog.Builder db = new AlertDialog.Builder(act);
			db.setTitle("通知設定");
			v = act.getLayoutInflater().inflate(R.layout.alarmset, null);
			db.setView(v);
			((TextView) v.findViewById(R.id.text_number)).setText(title);
			((TextView) v.findViewById(R.id.text_station)).setText(staname);
			((TextView) v.findViewById(R.id.text_eta)).setText(String.format(
					"%d:%02dごろ", eta / 60, eta % 60));

			// Vibration defaults to on (1) and popup to off (0); both are stored as ints, not
			// booleans.
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(act);
			((CheckBox) v.findViewById(R.id.check_vib)).setChecked(pref.getInt(
					"alertvib", 1) == 1);
			((CheckBox) v.findViewById(R.id.check_pop)).setChecked(pref.getInt(
					"alertpop", 0) == 1);

			// Labelled as a reset when the same train and station already has an alert; either way
			// the old alarm is replaced in onClick.
			db.setPositiveButton(
					(last != null && lastid.equals(line + number + staidx)) ? "再設定"
							: "設定", this);
			// Only the currently scheduled train and station gets a cancel button; a different one
			// shows the warning text instead, since confirming replaces the existing alert.
			if (last != null) {
				if (lastid.equals(line + number + staidx))
					db.setNeutralButton("解除", this);
				else {
					((TextView) v.findViewById(R.id.textWar))
							.setVisibility(View.VISIBLE);
				}
			}
			db.setNegativeButton("キャンセル", this);
			db.setCancelable(true);
			db.setOnCancelListener(this);

			return db.create();
		}

		public void onCancel(DialogInterface dialog) {
		}

		/**
		 * The host activity exists only for this dialog, so it finishes once the dialog's fragment
		 * stops.
		 */
		public void onStop() {
			super.onStop();
			this.getActivity().finish();
		}

		public void onClick(DialogInterface dialog, int which) {
			Activity act = this.getActivity();
			switch (which) {
			// Cancels the scheduled service start and removes the ongoing notification posted
			// under the app_name id.
			case DialogInterface.BUTTON_NEUTRAL:
				if (last != null)
					((AlarmManager) act.getSystemService(Context.ALARM_SERVICE))
							.cancel(last);
				last = null;
				((NotificationManager) act
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(R.string.app_name);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences(act).edit();
				boolean vib = ((CheckBox) v.findViewById(R.id.check_vib))
						.isChecked();
				edit.putInt("alertvib", vib ? 1 : 0);
				boolean pop = ((CheckBox) v.findViewById(R.id.check_pop))
						.isChecked();
				edit.putInt("alertpop", pop ? 1 : 0);
				edit.commit();

				// Extras for AlarmService; it passes the same extras on to AlarmActivity, whose
				// alert branch reads vib, pop, title and staname from them.
				Intent at = new Intent(act, AlarmService.class);
				at.putExtra("mode", "alert");
				at.putExtra("vib", vib);
				at.putExtra("pop", pop);
				at.putExtra("number", number);
				at.putExtra("line", line);
				at.putExtra("ota", ota);
				at.putExtra("eta", eta);
				at.putExtra("staidx", staidx);
				at.putExtra("dir", dir);
				at.putExtra("title", title);
				at.putExtra("staname", staname);

				// Same extras in "set" mode, so tapping the ongoing notification reopens this
				// dialog for the same train and station.
				Intent it = new Intent(act, AlarmActivity.class);
				it.putExtra("mode", "set");
				it.putExtra("vib", vib);
				it.putExtra("pop", pop);
				it.putExtra("number", number);
				it.putExtra("line", line);
				it.putExtra("ota", ota);
				it.putExtra("eta", eta);
				it.putExtra("staidx", staidx);
				it.putExtra("dir", dir);
				it.putExtra("title", title);
				it.putExtra("staname", staname);

				if (last != null)
					((NotificationManager) act
							.getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(R.string.app_name);
				Notification n = new Notification(

				R.drawable.icon_notify,
						last != null
								&& lastid.equals(line + number + staidx) ? "通知を再設定しました"
								: "通知を設定しました", System.currentTimeMillis());
				// Ongoing, so it stays until the neutral button or alert mode cancels the app_name
				// id; defaults 0 keeps it silent.
				n.flags = Notification.FLAG_ONGOING_EVENT;
				n.defaults = 0;
				// Request code 1 with FLAG_UPDATE_CURRENT keeps one content intent whose extras
				// are replaced on each new setting.
				n.setLatestEventInfo(
						act,
						"駅到着通知",
						title + " " + staname
								+ "駅到着前 "
								+ String.format("%d:%02d", eta / 60, eta % 60)
								+ "ごろ見込み",
						PendingIntent.getActivity(act, 1, it,
								PendingIntent.FLAG_UPDATE_CURRENT));
				((NotificationManager) act
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(
								R.string.app_name,
								n);

				// The old alarm is cancelled before last is overwritten, since afterwards nothing
				// here would still refer to it.
				if (last != null)
					((AlarmManager) act.getSystemService(Context.ALARM_SERVICE))
							.cancel(last);
				// Request code 0 is also used by AlarmService when it reschedules, so both refer
				// to the same PendingIntent; FLAG_ONE_SHOT lets it fire once.
				last = PendingIntent.getService(act, 0, at,
						PendingIntent.FLAG_UPDATE_CURRENT
								| PendingIntent.FLAG_ONE_SHOT);
				lastid = line + number + staidx;
				// first check 30 seconds before the expected arrival, on the nearest matching day
				Calendar cal = Calendar.getInstance(TimeZone
						.getTimeZone("GMT+9"));
				// The calendar uses the fixed GMT+9 offset rather than the device zone, so eta is
				// read as a time of day in that offset.
				cal.set(Calendar.HOUR_OF_DAY, eta / 60);
				cal.set(Calendar.MINUTE, eta % 60);
				cal.set(Calendar.SECOND, 0);
				cal.add(Calendar.SECOND, -30);
				cal.add(Calendar.HOUR_OF_DAY, 12);
				// If the target plus 12 hours is still before now, it moves 12 more hours on, to
				// tomorrow; otherwise it goes back to today. For eta 30 at 23:50, 00:29:30 plus 12
				// hours is 12:29:30, still past, so the alarm goes to 00:29:30 tomorrow. An eta
				// within the last 12 hours stays today, and AlarmManager fires it at once.
				cal.add(Calendar.HOUR_OF_DAY,
						cal.before(Calendar.getInstance(TimeZone
								.getTimeZone("GMT+9"))) ? 12 : -12);
				((AlarmManager) act.getSystemService(Context.ALARM_SERVICE))
						.set(AlarmManager.RTC, cal.getTimeInMillis(),
								last);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = this.getIntent();
		if (it == null)
			this.finish();
		String mode = it.getStringExtra("mode");
		if (mode == null)
			this.finish();

		String number = it.getStringExtra("number");
		String line = it.getStringExtra("line");
		int ota = it.getIntExtra("ota", -1);
		int eta = it.getIntExtra("eta", -1);
		int staidx = it.getIntExtra("staidx", -1);
		int dir = it.getIntExtra("dir", -1);
		String title = it.getStringExtra("title");
		String staname = it.getStringExtra("staname");
		// Set mode only shows SetFragment; finishing is left to its onStop.
		if (mode.equals("set")) {
			SetFragment set = new SetFragment();
			set.set(number, line, ota, eta, staidx, dir, title, staname);
			set.show(this.getSupportFragmentManager(), "set_dialog");
		}
		if (mode.equals("alert")) {
			// The alarm has fired, so no alert is scheduled any more and the ongoing notification
			// is removed.
			SetFragment.last = null;
			((NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(R.string.app_name);

			String msg = title + " はまもなく " + staname + " 駅に到着します";
			Notification n = new Notification(R.drawable.icon_notify, msg,
					System.currentTimeMillis());
			n.setLatestEventInfo(this, "駅接近通知", msg, PendingIntent
					.getActivity(this, 2, new Intent(),
							PendingIntent.FLAG_UPDATE_CURRENT));
			// Unlike the ongoing one, this notification clears when tapped and uses the id
			// action_setting, which the dialog handlers below cancel; it vibrates only if vib was
			// checked.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = (it.getBooleanExtra("vib", false) ? Notification.DEFAULT_VIBRATE
					: 0);
			((NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					R.string.action_setting, n);
			// With popup on, the activity stays open for the dialog and finishes from its
			// handlers; otherwise it finishes now, leaving only the notification.
			if (it.getBooleanExtra("pop", false)) {
				AlertDialog.Builder db = new AlertDialog.Builder(this);
				db.setTitle("メトロライダー");
				db.setMessage(msg);
				db.setPositiveButton("OK", this);
				db.setCancelable(true);
				db.setOnCancelListener(this);
				AlertDialog dialog = db.create();
				dialog.show();
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Dismissing the popup either way removes the arrival notification and closes the activity.
	 */
	public void onCancel(DialogInterface dialog) {
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(R.string.action_setting);
		this.finish();
	}

	public void onClick(DialogInterface dialog, int which) {
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(R.string.action_setting);
		this.finish();
	}
}
