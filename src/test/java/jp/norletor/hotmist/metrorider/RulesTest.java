/*
 * Checks the data rules the screens rely on, under Robolectric against Stub: how LineInfo reads
 * line replies, location replies and train rows, line and direction names, time text by timemode,
 * arrival minutes, TimeTableDialog's holiday set, StationInfo's versioned replies and what happens
 * with no server. Tests that switch Stub to a one-off answer or stop it call Stub.start in
 * finally. Tests that change static state (timemode, year) restore it, since other tests read the
 * same statics.
 */
package jp.norletor.hotmist.metrorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The rules the jobs rest on: replies read, direction names, times, holidays, versions, errors. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	static LineInfo ginza() throws Exception {
		Stub.start();
		return new LineInfo(0);
	}

	@Test
	public void theLineReplyGivesStationsMinutesAndConnections() throws Exception {
		LineInfo info = ginza();
		assertEquals(19, info.getCount());
		assertEquals("Shibuya", info.getName(0));
		assertEquals(18, info.getIndex("Asakusa"));
		// An unknown name yields 0, the same index as the first station.
		assertEquals(0, info.getIndex("Nowhere"));
		assertEquals("TokyoMetro.Hanzomon", info.getConnections(0)[0]); // Metro lines first
		assertTrue(info.getConnections(0).length > 2);
	}

	@Test
	public void aTrainRowWithoutTrailingTimesReadsThemAsNotServed() throws Exception {
		// The row gives times for stations 0 to 2 only. Position 3 is the token just before them,
		// later stations read as -1, and the -2 given for station 2 is kept as it stands.
		LineInfo.Train t = new LineInfo.Train("0901B Local TokyoMetro 60 TokyoMetro.Ginza.Shibuya TokyoMetro.Ginza.Ueno 3 600 602 -2",
				ginza(), 1);
		assertEquals(3, t.getPosition());
		assertEquals(602, t.getTime(1));
		assertEquals(-2, t.getTime(2));
		assertEquals(-1, t.getTime(3));
		assertEquals(-1, t.getTime(18));
	}

	@Test
	public void theLocationReplyFillsOnlyTheAskedDirection() throws Exception {
		LineInfo info = ginza();
		// Entry 1 fills only direction 1. The other direction comes back null, and so do a side of
		// -1 and side 1 at the last station, which the walk below never reads.
		assertTrue(info.loadData(1));
		assertEquals("平常どおり運転しています。", info.getStatus());
		int trains = 0;
		for (int k = 0; k < 19; k++)
			for (int side = 0; side < 2; side++)
				if (info.getTrains(1, k, side) != null) trains += info.getTrains(1, k, side).size();
		assertTrue(trains > 0);
		assertNull(info.getTrains(1, 18, 1));
		assertNull(info.getTrains(1, 0, -1));
		assertNull(info.getTrains(0, 5, 0));
	}

	@Test
	public void aLineReadBackFromItsFileAsksForTrainsWithTheFirstToken() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Saves a serialized LineInfo under the line's file name so that generate(0, ...) has a
		// copy to read back.
		try (ObjectOutputStream os = new ObjectOutputStream(app.openFileOutput("Ginza.lin", 0))) {
			os.writeObject(ginza());
		}
		LineInfo cached = LineInfo.generate(0, app, null);
		try {
			// answerOnce captures the lines of the next request. With an empty answer loadData
			// reports false, and the request names entry 1 as GinzaB.
			java.util.concurrent.CompletableFuture<List<String>> request = Stub.answerOnce("", false);
			assertFalse(cached.loadData(1));
			assertEquals(List.of("Request", "Locationv2 GinzaB"), request.get());
		} finally {
			Stub.start();
		}
	}

	@Test
	public void eachDirectionEntryGetsTrainsRunningTowardItsEnd() throws Exception {
		Stub.start();
		LineInfo info = null;
		for (int idx = 0; idx < 18; idx++) {
			// Entries come in pairs, 2k and 2k + 1, sharing one LineInfo(k), so 18 entries cover 9
			// lines.
			if (idx % 2 == 0) info = new LineInfo(idx / 2);
			assertTrue(info.loadData(idx));
			// Even entries are walked from the last station down and odd entries from the first
			// station up. Within each train, the served times must rise strictly in that order.
			int step = idx % 2 == 0 ? -1 : 1, trains = 0;
			// k encodes station k / 2 and side k % 2, and stops at 2 * count - 2, so side 1 of the
			// last station is never read.
			for (int k = 0; k < info.getCount() * 2 - 1; k++)
				for (LineInfo.Train t : info.getTrains(idx % 2, k / 2, k % 2)) {
					trains++;
					int last = -1;
					for (int i = step > 0 ? 0 : info.getCount() - 1; i >= 0 && i < info.getCount(); i += step)
						if (t.getTime(i) >= 0) {
							assertTrue(LineInfo.getLineName(idx) + " " + t.getNumber(), t.getTime(i) > last);
							last = t.getTime(i);
						}
				}
			assertTrue(LineInfo.getLineName(idx), trains > 0);
		}
	}

	@Test
	public void directionNamesFollowTheBranches() {
		assertEquals("Ogikubo", LineInfo.getDirName(2, 4));
		assertEquals("Honancho", LineInfo.getDirName(2, 5));
		assertEquals("NakanoSakaue", LineInfo.getDirName(3, 7));
		assertEquals("Ikebukuro", LineInfo.getDirName(3, 8));
		assertEquals("YoyogiUehara", LineInfo.getDirName(8, 18));
		assertEquals("Ayase", LineInfo.getDirName(8, 19));
		assertEquals("Ayase", LineInfo.getDirName(9, 17));
		assertEquals("KitaAyase", LineInfo.getDirName(9, 18));
		assertEquals("GinzaA", LineInfo.getLineName(0));
		assertEquals("TozaiA", LineInfo.getLineName(7));
	}

	@Test
	public void timesShowInTheChosenModeAndMarkersShowNothing() throws Exception {
		int now = Stub.nowInJapan();
		// The times are 785, then the markers -1, -2 and -3, then now + 10 and (now + 1420) %
		// 1440, which is 20 minutes before now wrapped into 0 to 1439.
		LineInfo.Train t = new LineInfo.Train("1 Local TokyoMetro 0 null null 0 785 -1 -2 -3 " + (now + 10) % 1440 + " "
				+ (now + 1420) % 1440, ginza(), 1);
		try {
			// timemode 0 gives 12-hour text (785 minutes is 1:05), 1 gives 24-hour text (13:05),
			// and 2 gives minutes from now. Each negative marker shows as empty.
			LineInfo.timemode = 0;
			assertEquals("1:05", t.getTimeString(0));
			LineInfo.timemode = 1;
			assertEquals("13:05", t.getTimeString(0));
			assertEquals("", t.getTimeString(1));
			assertEquals("", t.getTimeString(2));
			assertEquals("", t.getTimeString(3));
			LineInfo.timemode = 2;
			// A minute can turn between reading the clock and the call, so both 9 and 10, and both
			// -20 and -21, are accepted.
			assertTrue(t.getTimeString(4).matches("(10|9)分"));
			assertTrue(t.getTimeString(5).matches("-2[01]分"));
		} finally {
			// timemode is static, so it is set back to 1 for the tests that follow.
			LineInfo.timemode = 1;
		}
	}

	@Test
	public void theArrivalTimeAddsTheRunFromTheLastKnownStationAndWrapsAtMidnight() throws Exception {
		LineInfo info = ginza();
		// The first case crosses midnight: after 1439 the expected arrival wraps to minute 1, not
		// a value of 1440 or more. The third case reads direction 0, where the previous known
		// station is index 1.
		assertEquals(1, new LineInfo.Train("1 Local TokyoMetro 0 null null 0 1439 3", info, 1).getArrTime(1));
		assertEquals(601, new LineInfo.Train("1 Local TokyoMetro 0 null null 0 600 601", info, 1).getArrTime(1));
		assertEquals(602, new LineInfo.Train("1 Local TokyoMetro 0 null null 0 610 600", info, 0).getArrTime(0));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void holidaysMoveOffSundaysAndOffEachOther() throws Exception {
		// getDay and addHoliday are private statics reached by reflection. addHoliday fills the
		// same set that is read here from a new instance.
		Method day = TimeTableDialog.class.getDeclaredMethod("getDay");
		day.setAccessible(true);
		int today = (Integer) day.invoke(null);
		// Each pair holds a 0-based month and a day of the month, so 0 is January and 1 is
		// February.
		Set<Pair<Integer, Integer>> holidays = (Set<Pair<Integer, Integer>>) LineScreen.field(new TimeTableDialog(), "holidays");
		Calendar c = Calendar.getInstance();
		// The year and weekday are taken three hours back, to match the day getDay returns: at 1
		// a.m. the previous date still counts.
		c.add(Calendar.HOUR, -3);
		LocalDate jan = LocalDate.of(c.get(Calendar.YEAR), 1, 1);
		LocalDate comingOfAge = jan.with(TemporalAdjusters.dayOfWeekInMonth(2, DayOfWeek.MONDAY));
		assertTrue(holidays.contains(new Pair<>(0, comingOfAge.getDayOfMonth())));
		LocalDate emperor = LocalDate.of(jan.getYear(), 2, 23);
		// A holiday that falls on a Sunday is expected on the following Monday.
		if (emperor.getDayOfWeek() == DayOfWeek.SUNDAY) emperor = emperor.plusDays(1);
		assertTrue(holidays.contains(new Pair<>(1, emperor.getDayOfMonth())));
		assertFalse(holidays.contains(new Pair<>(11, 23)));
		for (int d = 2; d < 30; d++) // a weekday between two September holidays, as in 2026
			if (holidays.contains(new Pair<>(8, d - 1)) && holidays.contains(new Pair<>(8, d + 1)))
				assertTrue(holidays.contains(new Pair<>(8, d)));
		int dow = c.get(Calendar.DAY_OF_WEEK);
		if (dow == Calendar.SUNDAY) assertEquals(2, today);
		if (dow == Calendar.SATURDAY) assertTrue(today >= 1);

		Method add = TimeTableDialog.class.getDeclaredMethod("addHoliday", int.class, int.class);
		add.setAccessible(true);
		// Clearing the shared set and fixing year isolate addHoliday. year is set back to -1
		// afterwards.
		holidays.clear();
		java.lang.reflect.Field year = TimeTableDialog.class.getDeclaredField("year");
		year.setAccessible(true);
		year.set(null, 2026); // May 3 2026 is a Sunday
		try {
			// addHoliday takes a 1-based month (5) and stores it 0-based (4). Day 3 is not kept,
			// and each day that collides moves to the next free one, so 3, 4 and 5 end as 4, 5 and
			// 6.
			add.invoke(null, 5, 3);
			add.invoke(null, 5, 4);
			add.invoke(null, 5, 5);
			assertFalse(holidays.contains(new Pair<>(4, 3)));
			assertTrue(holidays.contains(new Pair<>(4, 4)) && holidays.contains(new Pair<>(4, 5))
					&& holidays.contains(new Pair<>(4, 6)));
		} finally {
			year.set(null, -1);
		}
	}

	@Test
	public void theStationReplyIsEmptyWhenTheCachedVersionIsCurrent() throws Exception {
		Stub.start();
		// A "dummy" version brings the full reply. Sending back the returned lastmod gets an empty
		// version and null exits instead.
		StationInfo fresh = new StationInfo("Ginza", "dummy");
		assertFalse(fresh.lastmod.isEmpty());
		assertEquals(5, fresh.exits.size());
		assertEquals(3, fresh.timetables.size());
		assertEquals(6, fresh.carinfos.get("GinzaB").conn.size());
		StationInfo same = new StationInfo("Ginza", fresh.lastmod);
		assertEquals("", same.lastmod);
		assertNull(same.exits);
	}

	@Test
	public void aStationReplyCutShortKeepsNoVersion() throws Exception {
		try {
			// A reply with only a version line, and one cut off after its first exit, both leave
			// lastmod null, so a partial reply never records a version.
			Stub.answerOnce("v1\n", false);
			assertNull(new StationInfo("Ginza", "dummy").lastmod);
			Stub.answerOnce("v1\n1\n出入口1 35.67 139.77\n", true);
			assertNull(new StationInfo("Ginza", "dummy").lastmod);
		} finally {
			Stub.start();
		}
	}

	@Test
	public void aRefusedConnectionLeavesEverythingAsItWas() throws Exception {
		LineInfo info = ginza();
		// With Stub stopped, each reader must fail without throwing and leave its fields unset,
		// and the top screen shows its not-fetched text.
		Stub.stop();
		try {
			ReadData rd = new ReadData("dummy", "Status dummy");
			assertFalse(rd.isConnected());
			assertNull(rd.readLine());
			assertFalse(info.loadData(1));
			assertNull(info.getStatus());
			assertNull(new StationInfo("Ginza", "dummy").lastmod);
			TopActivity a = Robolectric.buildActivity(TopActivity.class).setup().get();
			android.widget.TextView mod = (android.widget.TextView) a.findViewById(R.id.lastMod);
			Stub.waitFor(() -> mod.getText().length() > 0);
			assertEquals("未取得", mod.getText().toString());
			// Any AsyncTask started from here runs inline on this thread, so the adapter's load is
			// over before isEmpty is checked.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			assertTrue(new LineAdapter(a, 0).isEmpty());
		} finally {
			Stub.start();
		}
	}
}
