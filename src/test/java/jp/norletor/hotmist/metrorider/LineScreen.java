/*
 * Base for the screen tests: it restarts Stub before each test, opens MainActivity on a direction
 * entry, waits for the train info text and reads rows back through the adapter. Each row helper
 * calls getView afresh, so it shows the adapter's current state and not the views attached to the
 * list.
 */
package jp.norletor.hotmist.metrorider;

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
import org.robolectric.Robolectric;

/** Opens the line view under Robolectric, with the stand-in answering, and reads its rows. */
abstract class LineScreen {
	MainActivity activity;
	ListView list;

	@Before
	public void startServer() throws Exception {
		Stub.start();
	}

	/** Opens the line view on a direction entry and waits for the stations and the trains. */
	LineAdapter open(int lineidx) {
		activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("lineidx", lineidx)).setup().get();
		list = (ListView) activity.findViewById(R.id.stationList);
		TextView info = (TextView) activity.findViewById(R.id.trainInfo);
		Stub.waitFor(() -> info.getText().length() > 0);
		return adapter();
	}

	LineAdapter adapter() {
		return (LineAdapter) list.getAdapter();
	}

	View row(int position) {
		return adapter().getView(position, null, list);
	}

	/** The station row of a station index: rows run 1, 3, 5... from the top. */
	LinearLayout stationRow(int index) {
		// The count is two rows per station plus a header and a footer (19 stations give 40), so n
		// = (count - 2) / 2. An even navigation index lists the line reversed: with 19 stations,
		// index 18 then sits at top 0, which is row 1.
		int n = (adapter().getCount() - 2) / 2;
		int top = (activity.getSupportActionBar().getSelectedNavigationIndex() % 2 == 0) ? n - 1 - index : index;
		return (LinearLayout) row(1 + 2 * top);
	}

	List<TrainLayout> trains() {
		List<TrainLayout> out = new ArrayList<>();
		for (int p = 1; p < adapter().getCount() - 1; p++) {
			// Child 0 of every row between the header and the footer is the group that holds that
			// row's TrainLayouts.
			ViewGroup g = (ViewGroup) ((ViewGroup) row(p)).getChildAt(0);
			for (int i = 0; i < g.getChildCount(); i++) out.add((TrainLayout) g.getChildAt(i));
		}
		return out;
	}

	/**
	 * Finds only fields declared on the object's own class, not on its superclasses. A reflection
	 * failure is rethrown as an AssertionError, so the test fails with the cause attached.
	 */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of a view tree, LabelView's lines included. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		// LabelView keeps its lines in mListLineText, which is joined with newlines so a test can
		// match them as one string.
		if (v instanceof LabelView) out.add(String.join("\n", (String[]) field(v, "mListLineText")));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

}
