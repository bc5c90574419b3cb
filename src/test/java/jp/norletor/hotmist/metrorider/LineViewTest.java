/*
 * Drives MainActivity's line view through the LineScreen helpers against Stub: the listing,
 * switching direction, going home, following a train, focusing a station, the station menu and
 * setting an alert by long press. Clicks make the adapter build new row views, so a test that
 * keeps a TrainLayout across clicks finds it again with trainOf.
 */
package jp.norletor.hotmist.metrorider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineViewTest extends LineScreen {
	@Test
	public void listsTheStationsAndTheTrainsOfTheLine() {
		open(1);
		// One station row and one track row for each of Ginza's 19 stations, plus a header and a
		// footer.
		assertEquals(19 * 2 + 2, adapter().getCount());
		assertEquals("渋谷", ((TextView) stationRow(0).getChildAt(2)).getText().toString());
		assertEquals("浅草", ((TextView) stationRow(18).getChildAt(2)).getText().toString());
		assertFalse(trains().isEmpty());
		assertEquals("平常どおり運転しています。", ((TextView) activity.findViewById(R.id.trainInfo)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.lastMod)).getText().toString().startsWith("最終更新: "));
	}

	@Test
	public void switchingTheDirectionShowsTheOtherEntry() {
		open(4);
		// action_ex moves entry 4 to its paired entry 5, and the new index is stored under lineidx
		// in the default preferences.
		shadowOf(activity).clickMenuItem(R.id.action_ex);
		assertEquals(5, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lineidx", -1));
	}

	@Test
	public void homeReturnsToTheTopScreenAndForgetsTheLine() {
		open(2);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The key is read back with a default of 0, so this check cannot pass on a missing key:
		// home must have stored -1.
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lineidx", 0));
		assertEquals(TopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingATrainShowsItsTimesAndItsTerminalOffTheLine() {
		open(6); // Tozai toward Nakano: some trains run through to Mitaka
		TrainLayout through = null;
		for (TrainLayout t : trains())
			if (t.getTrain().getTo().equals("JR-East.Chuo.Mitaka")) through = t;
		assertNotNull(through);
		LineInfo.Train train = through.getTrain();
		through.performClick();
		// Child 1 of a station row holds the time views, and that group's child 1 shows the
		// followed train's time at the station.
		TimeView nakano = (TimeView) ((ViewGroup) stationRow(0).getChildAt(1)).getChildAt(1);
		assertEquals(train.getTimeString(0), nakano.getText().toString());
		assertTrue(nakano.getText().toString().matches("\\d+:\\d\\d"));
		// While a train is followed, the footer names its off-line terminal.
		View footer = row(adapter().getCount() - 1);
		assertTrue(texts(footer).contains("三鷹"));

		// Tapping the same Train again, matched by identity in the rebuilt views, unfollows it:
		// the times clear and the footer's child 1 is hidden.
		for (TrainLayout t : trains())
			if (t.getTrain() == train) t.performClick();
		nakano = (TimeView) ((ViewGroup) stationRow(0).getChildAt(1)).getChildAt(1);
		assertEquals("", nakano.getText().toString());
		assertEquals(View.GONE, ((ViewGroup) row(adapter().getCount() - 1)).getChildAt(1).getVisibility());
	}

	@Test
	public void tappingAStationShowsEachTrainsTimeToIt() {
		open(1);
		TextView asakusa = (TextView) stationRow(18).getChildAt(2);
		asakusa.performClick();
		boolean eta = false;
		for (TrainLayout t : trains())
			eta |= texts(t).stream().anyMatch(s -> s.matches("あと\\d+分"));
		assertTrue(eta);
		// The focused station's name is opaque black, and every other station is drawn at alpha
		// 0x80.
		assertEquals(0xFF000000, ((TextView) stationRow(18).getChildAt(2)).getCurrentTextColor());
		assertEquals(0x80000000, ((TextView) stationRow(0).getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void theArrowOpensTheStationMenuWithTheAlertOnlyForAFollowedTrain() {
		open(1);
		((ImageView) stationRow(18).getChildAt(3)).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Without a followed train the menu has three items. Following one adds a fourth, the
		// alert entry at index 3.
		assertEquals(3, shadowOf(menu).getItems().length);
		assertEquals("浅草", shadowOf(menu).getTitle().toString());

		trains().get(0).performClick();
		((ImageView) stationRow(18).getChildAt(3)).performClick();
		menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("到着通知設定", shadowOf(menu).getItems()[3].toString());
	}

	@Test
	public void longPressingAStationWithoutAFollowedTrainDoesNothing() {
		open(1);
		// performLongClick returns false when no listener consumes the press, and no activity is
		// started.
		assertFalse(stationRow(18).getChildAt(2).performLongClick());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rowsRunFromTheEndTheEntryLeavesAndAlternateStationsAndTrack() {
		LineAdapter a = open(0); // Ginza toward Shibuya: Asakusa on top
		assertEquals("浅草", ((TextView) ((ViewGroup) row(1)).getChildAt(2)).getText().toString());
		assertEquals("渋谷", ((TextView) ((ViewGroup) row(37)).getChildAt(2)).getText().toString());
		int[] types = {a.getItemViewType(0), a.getItemViewType(1), a.getItemViewType(2), a.getItemViewType(a.getCount() - 2),
				a.getItemViewType(a.getCount() - 1)};
		// View types: 0 for the header, 1 for a station, 2 for a track row (including the one just
		// above the footer), 3 for the footer.
		assertArrayEquals(new int[] {0, 1, 2, 2, 3}, types);
	}

	@Test
	public void anAlertIsSetOnlyForAStationStillAheadOfTheTrain() {
		open(1);
		TrainLayout t = null;
		for (TrainLayout l : trains())
			if (l.getTrain().getPosition() >= 4 && l.getTrain().getPosition() <= 30) t = l;
		int behind = t.getTrain().getPosition() / 2 - 1, ahead = 18;
		while (t.getTrain().getTime(ahead) < 0) ahead--;
		((TextView) stationRow(behind).getChildAt(2)).performClick();
		assertTrue(trainOf(t).performLongClick());
		assertEquals("すでに到着済みです", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((TextView) stationRow(behind).getChildAt(2)).performClick(); // unfocus
		((TextView) stationRow(ahead).getChildAt(2)).performClick();
		// With a station still ahead focused, the long press starts AlarmActivity with the eta and
		// staidx extras.
		assertTrue(trainOf(t).performLongClick());
		Intent set = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), set.getComponent().getClassName());
		LineInfo.Train train = t.getTrain();
		// The eta is the arrival minute plus the delay divided by 60, wrapped at 1440: arrival
		// 1430 with a delay of 1200 gives (1430 + 20) % 1440 = 10.
		assertEquals((train.getArrTime(ahead) + train.getDelay() / 60) % 1440, set.getIntExtra("eta", -1));
		assertEquals(ahead, set.getIntExtra("staidx", -1));
	}

	/** The train's view as the list builds it now. */
	TrainLayout trainOf(TrainLayout old) {
		for (TrainLayout t : trains())
			if (t.getTrain() == old.getTrain()) return t;
		throw new AssertionError("train gone");
	}
}
