/*
 * Tests the arrival-alert path under Robolectric against Stub. Choosing the alert in the station
 * menu builds an AlarmActivity intent, and confirming it posts an ongoing notice and schedules an
 * RTC alarm that runs AlarmService in alert mode. Each AlarmService check either starts
 * AlarmActivity or schedules the next check. The line-view helpers come from LineScreen. The
 * static SetFragment.last is reset before each test so that no earlier test's alert carries over.
 */
package jp.norletor.hotmist.metrorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends LineScreen {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void noAlertSet() {
		AlarmActivity.SetFragment.last = null;
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Follows a train on Ginza toward Asakusa and asks for the alert at its last station ahead. */
	Intent alertFromTheStationMenu() {
		open(1);
		TrainLayout first = trains().get(0);
		LineInfo.Train t = first.getTrain();
		first.performClick();
		// Starts at index 18, the last of Ginza's 19 stations, and steps back while getTime is
		// negative, a value the train does not serve, so the alert targets the last station the
		// train serves.
		int station = 18;
		while (t.getTime(station) < 0) station--;
		((ImageView) stationRow(station).getChildAt(3)).performClick();
		// Idling the main looper lets the menu dialog show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Item 3 is the alert entry, which the menu has only while a train is followed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// The chosen item starts AlarmActivity in set mode with the train number, and that intent
		// is returned so the tests can replay it.
		Intent set = shadowOf(activity).getNextStartedActivity();
		assertEquals(t.getNumber(), set.getStringExtra("number"));
		assertEquals("set", set.getStringExtra("mode"));
		return set;
	}

	@Test
	public void settingAnAlertPostsTheOngoingNoticeAndSchedulesTheCheck() throws Exception {
		Stub.start();
		Intent set = alertFromTheStationMenu();
		// Replays the intent into a fresh AlarmActivity while no alert is set yet, so the positive
		// button offers to set one.
		Robolectric.buildActivity(AlarmActivity.class, set).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("設定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The ongoing notice uses R.string.app_name as its id, while the arrival notice tested
		// below uses R.string.action_setting, so the two are looked up separately.
		Notification ongoing = notification(R.string.app_name);
		assertEquals("通知を設定しました", ongoing.tickerText.toString());
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The scheduled check is an RTC alarm whose PendingIntent targets AlarmService with mode
		// alert.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		Intent check = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmService.class.getName(), check.getComponent().getClassName());
		assertEquals("alert", check.getStringExtra("mode"));

		// Opening the same intent again while an alert is set changes the positive label. The
		// neutral button then cancels the alert, which removes the notice and clears
		// SetFragment.last.
		Robolectric.buildActivity(AlarmActivity.class, set).setup();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("再設定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("解除", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertNull(notification(R.string.app_name));
		assertNull(AlarmActivity.SetFragment.last);
	}

	/**
	 * Builds the intent that a scheduled check delivers to AlarmService. "ota" is a minute of the
	 * day (0 to 1439, as the callers wrap it), staidx is the station index and dir is the
	 * direction flag, while title and staname feed the alert text.
	 */
	Intent watch(String number, int ota, int staidx, int dir) {
		return new Intent(app, AlarmService.class).putExtra("mode", "alert").putExtra("line", "Ginza")
				.putExtra("number", number).putExtra("ota", ota).putExtra("staidx", staidx).putExtra("dir", dir)
				.putExtra("title", "各停 浅草行き").putExtra("staname", "浅草");
	}

	/** A train of Ginza toward Asakusa that is running at the stand-in's clock. */
	LineInfo.Train running() {
		LineInfo info = new LineInfo(0);
		assertTrue(info.loadData(1));
		for (int k = 0; k < 19; k++)
			for (int side = 0; side < 2; side++)
				if (info.getTrains(1, k, side) != null && !info.getTrains(1, k, side).isEmpty())
					return info.getTrains(1, k, side).get(0);
		throw new AssertionError("no train runs");
	}

	@Test
	public void watchingATrainFiresTheAlertOrChecksAgainLater() throws Exception {
		Stub.start();
		AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
		service.onHandleIntent(watch("0000X", 0, 18, 1)); // the server knows no such train any more
		assertEquals(AlarmActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

		LineInfo.Train t = running();
		// With ota an hour ahead, no activity starts. A new check is scheduled about 5 seconds
		// out, with 3 seconds of slack for the test's own run time, and the alert stays registered
		// in SetFragment.last.
		service.onHandleIntent(watch(t.getNumber(), (Stub.nowInJapan() + 60) % 1440, 18, 1));
		assertNull(shadowOf(service).getNextStartedActivity());
		ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
		assertNotNull(next);
		assertTrue(Math.abs(next.getTriggerAtMs() - System.currentTimeMillis() - 5000) < 3000);
		assertNotNull(AlarmActivity.SetFragment.last);
	}

	@Test
	public void theAlertIsDueOnlyOnceTheTrainIsNextToTheStationOnItsWay() throws Exception {
		Stub.start();
		AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
		LineInfo.Train t = running();
		// Adding 1440 before subtracting keeps the minute non-negative: at minute 10 this gives
		// (10 + 1440 - 30) % 1440 = 1420, a due time already past, so only the train's place is
		// being tested.
		int past = (Stub.nowInJapan() + 1440 - 30) % 1440;
		// Positions count two steps per station, the same halving LineViewTest uses, so position 7
		// gives station 4 as near.
		int near = t.getPosition() / 2 + 1;
		service.onHandleIntent(watch(t.getNumber(), past, near, 1));
		assertNotNull(shadowOf(service).getNextStartedActivity());
		service.onHandleIntent(watch(t.getNumber(), past, near + 3, 1));
		assertNull(shadowOf(service).getNextStartedActivity());
		service.onHandleIntent(watch(t.getNumber(), past, near + 3, 0));
		assertNotNull(shadowOf(service).getNextStartedActivity());
		// due almost 12 hours ago: before midnight, when the check runs in the morning
		service.onHandleIntent(watch(t.getNumber(), (Stub.nowInJapan() + 1440 - 700) % 1440, near, 1));
		assertNotNull(shadowOf(service).getNextStartedActivity());
	}

	@Test
	public void theArrivalAlertPostsItsNoticeAndThePopupWhenChosen() {
		// The same extras are sent to AlarmActivity as the arrival alert: vib asks for
		// DEFAULT_VIBRATE on the notice, and pop asks for the popup dialog.
		Intent alert = watch("0901B", 600, 18, 1).setClass(app, AlarmActivity.class).putExtra("vib", true)
				.putExtra("pop", true);
		AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, alert).setup().get();
		Notification n = notification(R.string.action_setting);
		assertEquals("各停 浅草行き はまもなく 浅草 駅に到着します", n.tickerText.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("各停 浅草行き はまもなく 浅草 駅に到着します", shadowOf(popup).getMessage().toString());
		// Confirming the popup cancels the arrival notice and finishes the activity.
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notification(R.string.action_setting));
		assertTrue(a.isFinishing());

		// With pop false, the activity finishes at once and leaves the notice posted.
		a = Robolectric.buildActivity(AlarmActivity.class, alert.putExtra("pop", false)).setup().get();
		assertTrue(a.isFinishing());
		assertNotNull(notification(R.string.action_setting));
	}
}
