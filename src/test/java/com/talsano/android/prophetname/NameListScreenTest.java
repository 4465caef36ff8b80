/*
 * Robolectric tests for the name list screen and the features around it: the grid and list views
 * of the names, the song chooser with a highlight that follows playback, the rule that maps a song
 * position to a name index, the inactivity reminder alarm and its notification, and the ad view
 * and Back. Most tests start through MainActivity with language setup marked done, then build
 * NameListActivity from the intent MainActivity starts. The player, Bookmark and NameIndex
 * singletons, the preferences and the choreographer pause are reset before and after each test.
 */
package com.talsano.android.prophetname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.*;
import android.widget.*;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.talsano.android.prophetname.activity.*;
import com.talsano.android.prophetname.player.*;
import com.talsano.android.prophetname.pojo.*;
import com.talsano.android.prophetname.util.*;

import org.apache.commons.io.IOUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NameListScreenTest {

	/**
	 * Returns a private static field made accessible, for callers to read or null.
	 */
	private static Field field(Class<?> c, String f) throws Exception {
		Field fl = c.getDeclaredField(f); fl.setAccessible(true); return fl;
	}

	@Before @After // the player outlives other test classes' activities
	public void resetSingletons() throws Exception {
		MediaPlayerWrapper mp = (MediaPlayerWrapper) field(MediaPlayerWrapper.class, "_instance").get(null);
		// stop() may throw when the player is in no state to stop; the exception is ignored so
		// release() still runs.
		if (mp != null) { try { mp.stop(); } catch (RuntimeException e) { } mp.release(); }
		field(Bookmark.class, "_instance").set(null, null);
		for (String f : new String[] {"bmList", "nameList"}) field(NameIndex.class, f).set(null, null);
		prefs().edit().clear().commit();
		// Unpauses frame callbacks so a test that paused the choreographer does not freeze the
		// next one.
		ShadowChoreographer.setPaused(false);
	}

	private static Application app() { return RuntimeEnvironment.getApplication(); }
	private static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(app()); }
	/**
	 * Moves the main looper's clock forward by the given time, running every task that falls due
	 * in that span.
	 */
	private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
	private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
	/**
	 * -99 means no activity was started; -1 means one was started without a name index.
	 */
	private static int opened(Activity a) { Intent i = shadowOf(a).getNextStartedActivity(); return i == null ? -99 : i.getIntExtra(NameDetailsActivity.NAME_INDEX, -1); }

	private static ActivityController<NameListActivity> start() {
		prefs().edit().putBoolean("setup_lang", true).putString("language", "en").commit();
		// The intent MainActivity starts is reused, so the list opens the way it does from launch.
		Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity(); // hand-on
		var c = Robolectric.buildActivity(NameListActivity.class, next).setup();
		idle(200); return c;
	}

	private static void touch(AbsListView g, int pos) {
		// getChildAt counts only attached cells, so the position is shifted by the first visible
		// one; the cell must be on screen.
		View v = g.getChildAt(pos - g.getFirstVisiblePosition());
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		// A real down/up pair at the cell centre goes through the grid's own touch handling rather
		// than performItemClick, so padding cells are hit as a finger would hit them. The
		// one-second idle lets the posted click and the tap timeouts run.
		for (int e : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) g.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, x, y, 0));
		idle(1000);
	}

	/**
	 * Grid cells open the right name, including in the mirrored rows, and padding cells open
	 * nothing; the switch to list view is saved for the next activity.
	 */
	@Test
	public void gridShowsNamesTapOpensDetailsAndViewAsListIsKept() {
		var a = start().get();
		GridView g = (GridView) a.findViewById(R.id.gvNames);
		assertEquals(28, g.getCount()); // 25 names padded to rows of 4
		View cell0 = g.getChildAt(0); // rows mirrored (right to left): first cell holds name 4
		assertEquals("04", text(cell0, R.id.tvNameIndex));
		// Cell 0 shows number 04 with the name03 resource, so the name resources are numbered from
		// zero and the shown numbers from one.
		assertEquals(a.getString(R.string.name03), text(cell0, R.id.tvName));
		g.performItemClick(cell0, 0, 0);
		// Cell 0 opens details for index 3, so positions are mapped through the mirrored order
		// rather than used directly.
		assertEquals(3, opened(a));
		// Selecting the last cell scrolls the final row, cells 24 to 27, onto the screen for
		// touch().
		g.setSelection(27); idle(100);
		touch(g, 24); // mistake: tapping an empty padding cell opens nothing
		assertEquals(-99, opened(a));
		touch(g, 27);
		// Cell 27, the last cell of the mirrored last row, holds index 24, the 25th name.
		assertEquals(24, opened(a));
		RoboMenuItem viewAs = new RoboMenuItem(R.id.action_view_as);
		a.onOptionsItemSelected(viewAs); idle(200);
		// Once the list view is chosen, the same item's title offers the grid view instead.
		assertEquals(a.getString(R.string.menu_view_as_grid), viewAs.getTitle().toString());
		// A new activity built without an intent picks up the saved choice and shows a list of 25
		// names in plain order, where position 5 opens index 5.
		var b = Robolectric.buildActivity(NameListActivity.class).setup().get(); idle(200);
		ListView l = (ListView) b.getSupportFragmentManager().findFragmentByTag("mSnapFragment").getView().findViewById(android.R.id.list);
		assertEquals(25, l.getCount());
		assertEquals("Adam", text(l.getChildAt(0), R.id.tvName));
		l.performItemClick(l.getChildAt(5), 5, 5);
		assertEquals(5, opened(b));
	}

	/**
	 * Binds a fresh row so the highlight comes from the adapter's state, whichever rows happen to
	 * be attached.
	 */
	private static boolean lit(ListView l, int pos) {
		return ((Checkable) l.getAdapter().getView(pos, null, l).findViewById(R.id.cbLayout)).isChecked();
	}

	private static AlertDialog chooser(NameListActivity a) {
		// Tapping play opens the chooser, whose dialog fragment is tagged with the chooser type
		// followed by "Dialog".
		shadowOf(a).clickMenuItem(R.id.action_play); idle(100);
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag(DialogUtils.TYPE_SONG_CHOOSER + "Dialog")).getDialog();
	}

	/**
	 * Playback starts only after a song is picked in the chooser, the list highlight tracks the
	 * song, and the player's timer thread ends once the song has finished and the list is left.
	 */
	@Test
	public void songChooserStartsPlaybackAndHighlightFollowsIt() throws Exception {
		// Every data source reports a 12000 ms duration with no preparation delay, so playback can
		// be timed by advancing the looper clock.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		// This view_as value makes the screen show a ListView, which the highlight checks below
		// read.
		prefs().edit().putInt("view_as", 2).commit();
		var a = start().get();
		var mp = MediaPlayerWrapper.getInstance(a);
		AlertDialog d = chooser(a);
		assertEquals(1, d.getListView().getCount());
		assertEquals("Recitation (placeholder)", d.getListView().getItemAtPosition(0).toString());
		d.cancel(); idle(100); // mistake: chooser closed without a pick; nothing plays
		assertFalse(mp.isPlaying());
		// Picking the only entry starts playback.
		shadowOf(chooser(a)).clickOnItem(0); idle(100);
		assertTrue(mp.isPlaying());
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu); a.onPrepareOptionsMenu(menu);
		assertEquals(a.getString(R.string.menu_pause), menu.findItem(R.id.action_play).getTitle().toString());
		ListView l = (ListView) a.findViewById(android.R.id.list);
		ShadowChoreographer.setPaused(true); // else the list's scroll frames move the clock, and the song with it
		for (int n : new int[] {2, 12, 24}) {
			// Aims at 400·n+300 ms into the song, e.g. 5100 ms for n=12; subtracting the current
			// position advances only the time still missing.
			idle(n * 400 + 300 - mp.getCurrentPosition());
			for (int w = 0; w < 200 && !lit(l, n); w++) { Thread.sleep(100); idle(0); } // polled on a real timer thread
			assertTrue("name " + n, lit(l, n));
			assertFalse(lit(l, n - 1));
		}
		// the song ends, then the list is left: the released player's timer thread ends
		idle(12100 - mp.getCurrentPosition());
		// Once the clock passes the 12000 ms end, the wrapper reports that it is no longer
		// initialised.
		assertFalse(mp.isInit());
		// java.util.Timer threads are named "Timer-" plus a number by default, so this counts them
		// before the list is left.
		long timers = timerThreads();
		a.finish();
		// Waits up to ten seconds, in 50 ms steps, for the count to change after finish().
		for (int w = 0; w < 200 && timerThreads() == timers; w++) Thread.sleep(50);
		// Exactly one timer thread must have ended.
		assertEquals(timers - 1, timerThreads());
	}

	private static long timerThreads() { return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count(); }

	/**
	 * Checks the position-to-index rule on the bundled song at every millisecond and on two short
	 * hand-made timing lists.
	 */
	@Test(timeout = 20000)
	public void songIndexRuleOverAllPositionsAndShortLists() throws Exception {
		String json = IOUtils.toString(app().getAssets().open("audio/audiodata.json"), "UTF-8");
		// The first entry of the bundled audio data supplies a real timing table.
		SongData s = new Gson().fromJson(json, SongData[].class)[0];
		List<Integer> seen = new ArrayList<>(), all = new ArrayList<>(List.of(-1));
		for (int i = 0; i < 25; i++) all.add(i);
		all.add(-1);
		// Records each index once per run of equal values across every millisecond from 0 to
		// 11000, so the list gives the order of the changes, not their lengths.
		for (int p = 0; p <= 11000; p++) { int i = s.getIndex(p); if (seen.isEmpty() || seen.get(seen.size() - 1) != i) seen.add(i); }
		assertEquals(all, seen); // each name in turn over the song
		// Boundaries in this song: index 0 starts at 200, 1 at 600 and 24 at 9800, and 24 lasts
		// through 10800 before -1; 3000 falls in index 7.
		assertArrayEquals(new int[] {-1, 0, 0, 1, 22, 23, 24, 24, -1, 7},
				idx(s, 199, 200, 599, 600, 9000, 9799, 9800, 10800, 10801, 3000));
		// Each index starts at its own time, and the last one lasts 1000 ms past its start, 500
		// through 1500 here, before -1; any time before the first entry gives -1.
		assertArrayEquals(new int[] {-1, 0, 0, 1, 1, -1}, idx(song("[100,500]"), 99, 100, 499, 500, 1500, 1501));
		assertArrayEquals(new int[] {0, 1, 2, 3, 3, -1}, idx(song("[100,200,300,400]"), 150, 250, 300, 400, 1400, 1401));
	}

	/**
	 * Builds a SongData that holds only a times array, from a JSON literal.
	 */
	private static SongData song(String times) { return new Gson().fromJson("{\"times\":" + times + "}", SongData.class); }
	private static int[] idx(SongData s, long... p) {
		int[] r = new int[p.length];
		for (int i = 0; i < p.length; i++) r[i] = s.getIndex(p[i]);
		return r;
	}

	/**
	 * Leaving the list sets the reminder only when the preference is on; firing it posts one
	 * notification that opens MainActivity, and coming back cancels the alarm.
	 */
	@Test
	public void reminderAlarmSetOnLeavingNotifiesAndIsCancelledOnReturn() {
		ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		prefs().edit().putBoolean("inactive_reminder", false).commit();
		// A full pause, stop and destroy counts as leaving the list.
		start().pause().stop().destroy();
		assertNull("reminder off: no alarm", am.peekNextScheduledAlarm());
		prefs().edit().putBoolean("inactive_reminder", true).commit();
		var c = start();
		assertNull(am.peekNextScheduledAlarm());
		c.pause().stop().destroy();
		var alarm = am.peekNextScheduledAlarm();
		assertNotNull("reminder alarm set when the list is left", alarm);
		// The trigger must be the inactivity duration from now, with up to one minute of slack.
		assertEquals(System.currentTimeMillis() + MyConstants.INACTIVITY_DURATION, alarm.getTriggerAtMs(), 60000);
		am.fireAlarm(alarm); idle(100);
		var ns = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, ns.size());
		assertEquals(app().getString(R.string.inact_notify_title), shadowOf(ns.get(0)).getContentTitle().toString());
		// The pending intent's saved intent shows which screen the notification opens.
		Intent open = shadowOf(ns.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Starting the list again must cancel the alarm that is still pending.
		start();
		assertNull("alarm cancelled on return", am.peekNextScheduledAlarm());
	}

	/**
	 * The ad view is present but laid out with zero height, and Back finishes the list without
	 * showing any dialog.
	 */
	@Test
	public void adStandInsLoadNothingAndBackLeavesNormally() {
		prefs().edit().putBoolean("show_rate_dlog", false).commit(); // so the interstitial is made
		var a = start().get();
		LinearLayout root = (LinearLayout) a.findViewById(com.talsano.R.id.rootView);
		// The root layout's last child must be the AdView, and its height must be zero.
		View ad = root.getChildAt(root.getChildCount() - 1);
		assertTrue(ad instanceof AdView);
		assertEquals(0, ad.getHeight());
		// Back must finish the activity with no dialog shown, since the rate dialog preference is
		// off.
		a.onBackPressed(); idle(100);
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
