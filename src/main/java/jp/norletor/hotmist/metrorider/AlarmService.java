/*
 * Polls a train's status in the background until it nears the chosen station, then raises the
 * arrival alert. For an "alert" intent it reads every line ReadData gives for the train and parses
 * a delay and a position from the last one. When the delay-adjusted time has come and the position
 * is near enough, or no line was read, it starts AlarmActivity with the same extras. Otherwise it
 * reschedules itself after train_freq seconds (default "5") and stores the new PendingIntent in
 * SetFragment.last so the dialog can still cancel it.
 */
package jp.norletor.hotmist.metrorider;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Scanner;
import java.util.TimeZone;

public class AlarmService extends IntentService {
	public AlarmService() {
		super("AlarmService");
	}
	
	public AlarmService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent it) {
		String mode = it.getStringExtra("mode");
		if (mode == null)
			return;

		String number = it.getStringExtra("number");
		String line = it.getStringExtra("line");
		int staidx = it.getIntExtra("staidx", -1);
		int ota = it.getIntExtra("ota", -1);
		int dir = it.getIntExtra("dir", -1);

		if (mode.equals("alert")) {
			ReadData rd = new ReadData("dummy", "Train " + line + " " + number);
			String lastLine = null;

			// Reads until null, keeping only the last line.
			while (true) {
				String read = rd.readLine();
				if (read == null) {
					if (lastLine == null || lastLine.length() <= 0) {
						Intent ait = new Intent(this, AlarmActivity.class);
						ait.putExtras(it);
						ait.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(ait);
						return;
					}
					// Tokens are space-separated: the fourth is the delay and the seventh the
					// position; the rest are skipped.
					Scanner sc = new Scanner(lastLine);
					sc.next();
					sc.next();
					sc.next();
					int delay = sc.nextInt();
					sc.next();
					sc.next();
					int position = sc.nextInt();
					// ota plus whole minutes of delay, wrapped to one day: ota 605 with delay 150
					// gives 607.
					int time = (ota + delay / 60) % (24 * 60);
					sc.close();

					Calendar cal = Calendar.getInstance(TimeZone
							.getTimeZone("GMT+9"));
					// Seconds of 30 or more round up a minute: 10:07:45 gives 608.
					int now = cal.get(Calendar.HOUR_OF_DAY) * 60
							+ cal.get(Calendar.MINUTE)
							+ cal.get(Calendar.SECOND) / 30;
					int dif = time - now;
					// A difference beyond 12 hours either way crosses midnight; for example time 5
					// and now 1435 gives -1430 + 1440 = 10, and time 1435 and now 5 gives -10.
					if (dif < -12 * 60)
						dif += 24 * 60;
					if (dif > 12 * 60)
						dif -= 24 * 60;
					// dir 1 keeps the sign and dir 0 flips it: staidx 5, position 8, dir 1 gives 2
					// and alerts, while position 6 gives 4 and does not.
					if (dif <= 0
							&& (staidx * 2 - position) * (dir * 2 - 1) <= 2) {
						Intent ait = new Intent(this, AlarmActivity.class);
						ait.putExtras(it);
						ait.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(ait);
						return;
					}

					// not there yet: check again after the configured interval
					AlarmActivity.SetFragment.last = PendingIntent
							.getService(this, 0, it,
									PendingIntent.FLAG_UPDATE_CURRENT
											| PendingIntent.FLAG_ONE_SHOT);
					((AlarmManager) getSystemService(Context.ALARM_SERVICE))
							.set(AlarmManager.RTC, System
									.currentTimeMillis()
									+ Integer.parseInt(PreferenceManager
											.getDefaultSharedPreferences(this)
											.getString("train_freq", "5")) * 1000,
									AlarmActivity.SetFragment.last);
					return;
				}
				lastLine = read;
			}
		}
	}
}
