/*
 * Three Robolectric tests of TopActivity. The first starts the stub data server through Stub,
 * which runs once per JVM, then edits the server's status.txt and reads the list the activity
 * builds from the reply. The second stores a line index in the default preferences and checks that
 * the activity hands off to MainActivity. The third opens settings from the menu, changes the
 * timeout and checks ReadData.timeout after the activity resumes.
 */
package jp.norletor.hotmist.metrorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
	@Test
	public void listsEachLineWithItsStatusFromTheServer() throws Exception {
		Stub.start();
		Path status = Stub.root().toPath().resolve("stubs/status.txt");
		String given = Files.readString(status);
		TopActivity a;
		TextView mod;
		// The server rereads status.txt on each request, so the extra row must be written before
		// the activity is built. The finally block restores the file even if the wait times out.
		try { // a line the app does not know is passed over
			Files.writeString(status, given + "Toei\t0\t平常どおり運転しています。\n");
			a = Robolectric.buildActivity(TopActivity.class).setup().get();
			mod = (TextView) a.findViewById(R.id.lastMod);
			// Idles the main looper until the label shows an update time, which means the
			// background fetch has ended.
			Stub.waitFor(() -> mod.getText().toString().startsWith("最終更新: "));
		} finally {
			Files.writeString(status, given);
		}
		ListView list = (ListView) a.findViewById(R.id.listInfo);
		assertEquals(9, list.getAdapter().getCount());
		// The expected status is taken from the Tozai row of status.txt, so the check follows
		// whatever the file holds.
		String tozai = given.lines().filter(s -> s.startsWith("Tozai\t")).findFirst().get().split("\t")[2];
		ViewGroup row = (ViewGroup) list.getAdapter().getView(3, null, list);
		assertEquals("東西線", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals(tozai, ((TextView) row.getChildAt(1)).getText().toString());
		assertTrue(mod.getText().toString().endsWith("秒前)"));
	}

	@Test
	public void aStoredLineReopensTheLineView() {
		// commit writes the value before create runs; apply may not have finished by then.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putInt("lineidx", 7).commit();
		TopActivity a = Robolectric.buildActivity(TopActivity.class).create().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("lineidx", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theMenuOpensSettingsAndAChangedValueTakesEffectOnResume() {
		ActivityController<TopActivity> c = Robolectric.buildActivity(TopActivity.class).setup();
		shadowOf(c.get()).clickMenuItem(R.id.action_settings);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		// The activity is paused here so that the resume below runs onResume again with the new
		// setting.
		c.pause();

		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		@SuppressWarnings("deprecation")
		ListPreference timeout = (ListPreference) s.findPreference("timeout");
		// The string "20000" is expected to reach ReadData.timeout as the number 20000 once the
		// activity resumes.
		timeout.setValue("20000");
		c.resume();
		assertEquals(20000, ReadData.timeout);
	}
}
