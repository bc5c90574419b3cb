/*
 * Opens each dialog of the Otemachi station menu from the Marunouchi line view and checks what it
 * shows once Stub's station data has loaded: the timetable with its line, direction and day
 * switches, the car guide with transfers and exits, and the exit map placed by coordinates. Each
 * is an AsyncDialog that first shows a loading text, so the helpers wait for that text to go and
 * then look the fragment up again.
 */
package jp.norletor.hotmist.metrorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The station menu's dialogs at Otemachi, opened from the Marunouchi line view. */
@RunWith(RobolectricTestRunner.class)
public class StationDialogsTest extends LineScreen {
	/** Picks an item of Otemachi's menu and waits until the dialog shows the station's data. */
	<T extends AsyncDialog> T openDialog(int item, Class<T> type) {
		// Entry 3 runs toward Ikebukuro, the direction the timetable reports below, and Otemachi
		// is station index 20 on it.
		open(3);
		((ImageView) stationRow(20).getChildAt(3)).performClick();
		// Items 0, 1 and 2 open the timetable, the car guide and the map, in the order the tests
		// below use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Waits until a dialog of the type is showing and its texts no longer include the loading
		// label.
		Stub.waitFor(() -> shown(type) != null && !texts(shown(type).getDialog().getWindow().getDecorView()).contains("読み込み中..."));
		return shown(type);
	}

	/** The dialog fragment on screen: it is shown again, under no tag, once the data has arrived. */
	<T extends AsyncDialog> T shown(Class<T> type) {
		// Only a fragment of the type with a non-null, showing dialog counts, so a copy that is
		// dismissed or not yet shown is skipped.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
				return type.cast(f);
		return null;
	}

	static List<String> hours(TimeTableDialog d) {
		// The first child of main is a ScrollView whose content holds one LinearLayout per hour.
		// Other children are skipped, and each hour becomes the toString of its text list, such as
		// "[5, ...".
		ViewGroup hours = (ViewGroup) ((ScrollView) d.main.getChildAt(0)).getChildAt(0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < hours.getChildCount(); i++)
			if (hours.getChildAt(i) instanceof LinearLayout)
				out.add(texts(hours.getChildAt(i)).toString());
		return out;
	}

	@Test
	public void theTimetableShowsHoursAndMinutesAndSwitchesLineDirectionAndDay() {
		TimeTableDialog d = openDialog(0, TimeTableDialog.class);
		assertEquals("Marunouchi", d.curline);
		assertEquals("Ikebukuro", d.curdir);
		List<String> rows = hours(d);
		assertTrue(rows.get(0), rows.get(0).startsWith("[5, "));
		assertTrue(rows.get(rows.size() - 1).contains("終"));
		ViewGroup root = (ViewGroup) d.main.getParent();
		// Takes whichever day is not current, so the click always changes the table.
		int other = d.curday == 0 ? 1 : 0;
		((RadioButton) ((RadioGroup) root.getChildAt(2)).getChildAt(other)).performClick();
		assertEquals(other, d.curday);
		assertTrue(!hours(d).equals(rows));

		RadioGroup lines = (RadioGroup) root.getChildAt(0);
		for (int i = 0; i < lines.getChildCount(); i++)
			if (lines.getChildAt(i).getTag().equals("Tozai")) lines.getChildAt(i).performClick();
		assertEquals("Tozai", d.curline);
		List<String> dirs = texts(root.getChildAt(1));
		assertTrue(dirs.toString(), dirs.contains("中野方面") && dirs.contains("西船橋方面"));
		RadioGroup dirGroup = (RadioGroup) root.getChildAt(1);
		for (int i = 0; i < dirGroup.getChildCount(); i++)
			if (dirGroup.getChildAt(i).getTag().equals("Nakano")) dirGroup.getChildAt(i).performClick();
		assertEquals("Nakano", d.curdir);
		// The through-train mark appears both in the legend inside main and in an hour row, where
		// a newline follows it.
		assertTrue(texts(d.main).contains("三：三鷹行"));
		assertTrue(hours(d).toString().contains("三\n"));
	}

	@Test
	public void theCarGuideShowsEachCarWithItsTransfersAndExits() {
		CarInfoDialog d = openDialog(1, CarInfoDialog.class);
		List<String> t = texts(d.getDialog().getWindow().getDecorView());
		for (String car : new String[] {"1", "2", "3", "4", "5", "6"}) assertTrue(t.contains(car));
		// Each transfer and each exit is a separate text, so contains must match each one exactly.
		assertTrue(t.toString(), t.contains("東西線 3分") && t.contains("三田線 5分") && t.contains("出入口D1"));
	}

	@Test
	public void theExitMapPlacesTheExitsByTheirCoordinates() {
		MapDialog d = openDialog(2, MapDialog.class);
		RelativeLayout map = (RelativeLayout) ((ViewGroup) ((ViewGroup) ((ViewGroup) d.getDialog().getWindow()
				.getDecorView().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		RelativeLayout.LayoutParams a1 = label(map, "A1"), d1 = label(map, "D1"), e1 = label(map, "E1");
		// leftMargin grows eastward and topMargin grows southward, so the margin order follows the
		// exits' coordinates.
		assertTrue(e1.leftMargin < d1.leftMargin && d1.leftMargin < a1.leftMargin); // west to east
		assertTrue(d1.topMargin < a1.topMargin && a1.topMargin < e1.topMargin); // north to south
	}

	static RelativeLayout.LayoutParams label(RelativeLayout map, String name) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View v = map.getChildAt(i);
			// Only a TextView with no background counts as the exit's label. A view with the same
			// text but a background is passed over.
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(name) && v.getBackground() == null)
				return (RelativeLayout.LayoutParams) v.getLayoutParams();
		}
		throw new AssertionError("no exit " + name);
	}
}
