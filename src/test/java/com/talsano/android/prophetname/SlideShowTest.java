/*
 * Robolectric tests of the slide show: the 25-page pager and its go-to dialog, song playback that
 * drives the pager, the download-consent and no-internet dialogs, and the background image cycle.
 * A local ImageServer is started once for the class and counts only the image responses it
 * completes, so the tests measure downloads by differences in that count. Image loads and the
 * player's timer work off the main thread, so waitFor sleeps and idles the main looper until a
 * condition holds. @After nulls the singletons, cancels the player's Timer and stops and destroys
 * the global ImageLoader, so each test starts with no loader state or running timer.
 */
package com.talsano.android.prophetname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsano.android.prophetname.activity.*;
import com.talsano.android.prophetname.fragment.SlideShowFragment;
import com.talsano.android.prophetname.fragment.dialog.GotoDialogFragment;
import com.talsano.android.prophetname.image.*;
import com.talsano.android.prophetname.player.MediaPlayerWrapper;
import com.talsano.android.prophetname.pojo.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import example.images.ImageServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SlideShowTest {
	/**
	 * Shared by every test in the class, so request counts are always compared against a value
	 * read at the start of a test.
	 */
	private static ImageServer server;

	@BeforeClass public static void startServer() throws Exception { server = ImageServer.start(18123); }
	@AfterClass public static void stopServer() { server.stop(); }

	/**
	 * Reads field f of on (null for a static field) and, if clear is set, nulls it; the old value
	 * is returned so the caller can release what it held.
	 */
	private static Object field(Class<?> c, String f, Object on, boolean clear) throws Exception {
		java.lang.reflect.Field fl = c.getDeclaredField(f); fl.setAccessible(true);
		Object v = fl.get(on); if (clear) fl.set(on, null); return v;
	}

	@After
	public void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {Bookmark.class, BackgroundImages.class, NameImages.class}) field(c, "_instance", null, true);
		field(NameIndex.class, "bmList", null, true); field(NameIndex.class, "nameList", null, true);
		// The player's Timer is read from the old instance before that instance is dropped, so it
		// can still be cancelled.
		Object mp = field(MediaPlayerWrapper.class, "_instance", null, true);
		Object t = mp == null ? null : field(MediaPlayerWrapper.class, "mTimer", mp, true);
		if (t != null) ((Timer) t).cancel();
		// ImageLoader is a process-wide singleton; destroying it lets the next test's activity
		// initialise it afresh.
		ImageLoader.getInstance().stop(); ImageLoader.getInstance().destroy();
	}

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Up to 400 polls with 50 ms sleeps, about 20 s, each followed by an idle so callbacks posted
	 * from worker threads run; the final assertTrue fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 400 && !c.getAsBoolean(); i++) { Thread.sleep(50); idle(); }
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Dialogs are found by the tag of their type number followed by "Dialog", for example
	 * 1205Dialog; returns null if none is shown.
	 */
	private static DialogFragment dialog(FragmentActivity a, int type) {
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type + "Dialog");
	}

	/**
	 * which is a DialogInterface button constant such as BUTTON_POSITIVE; the idle lets the
	 * click's effects run.
	 */
	private static void clickButton(FragmentActivity a, int type, int which) {
		((AlertDialog) dialog(a, type).getDialog()).getButton(which).performClick(); idle();
	}

	private static SlideShowActivity open() { return Robolectric.buildActivity(SlideShowActivity.class).setup().get(); }

	private static boolean bgShown(SlideShowActivity a) {
		// A background counts as shown once the switcher's current ImageView holds a drawable.
		return ((ImageView) ((ImageSwitcher) a.findViewById(R.id.bgSwitcher)).getCurrentView()).getDrawable() != null;
	}

	@Test
	public void drawerOpensSlideShowOf25PagesAndGotoMovesPager() {
		NameListActivity nl = Robolectric.buildActivity(NameListActivity.class).setup().get();
		ListView menu = ((ListFragment) nl.getSupportFragmentManager().findFragmentById(R.id.left_drawer)).getListView();
		// Finds the slide-show row by its item id rather than a fixed position.
		int pos = 0;
		while (menu.getItemIdAtPosition(pos) != R.string.sm_slideshow) pos++;
		menu.performItemClick(menu.getChildAt(pos), pos, R.string.sm_slideshow);
		Intent next = shadowOf(nl).getNextStartedActivity();
		assertEquals(SlideShowActivity.class.getName(), next.getComponent().getClassName());
		// Building with the intent taken from the drawer gives the activity the same extras it
		// would receive on a device.
		SlideShowActivity a = Robolectric.buildActivity(SlideShowActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(25, pager.getAdapter().getCount());
		// tapping Goto twice still gives one dialog
		shadowOf(a).clickMenuItem(R.id.action_goto); idle();
		shadowOf(a).clickMenuItem(R.id.action_goto); idle();
		assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GotoDialogFragment).count());
		((AlertDialog) dialog(a, 1202).getDialog()).getListView().performItemClick(null, 7, 7); idle();
		// Choosing position 7 in dialog 1202 moves the pager to item 7, and that page's button
		// shows "08 ", a label counted from one.
		assertEquals(7, pager.getCurrentItem());
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof SlideShowFragment && f.getArguments().getInt(SlideShowFragment.ARG_NAME_INDEX) == 7)
				assertEquals("08 ", ((TextView) f.getView().findViewById(R.id.btnDetails)).getText().toString());
	}

	@Test
	public void songFromPlayMenuStartsSlideShowAndControllerPausesAndResumes() throws Exception {
		// Every data source reports 11000 ms, so the player gets a song of known length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(11000, 0));
		SlideShowActivity a = open();
		MediaPlayerWrapper mp = MediaPlayerWrapper.getInstance(a);
		// touching before a song is loaded shows no controller
		a.onUserInteraction();
		// Before a song is loaded, a touch adds no play/pause button.
		assertNull(a.findViewById(R.id.btnPlayPause));
		shadowOf(a).clickMenuItem(R.id.action_play); idle();
		((AlertDialog) dialog(a, 1201).getDialog()).getListView().performItemClick(null, 0, 0); idle();
		// Item 0 of the song chooser starts playback and hides the action bar.
		assertTrue(mp.isPlaying());
		assertFalse(a.getSupportActionBar().isShowing());
		// the pager follows the name being sung
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Moving the clock 1.5 s lets playback pass the first name; the wait then checks that the
		// pager sits on the player's current index.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitFor(() -> mp.getCurrentIndex() > 0 && pager.getCurrentItem() == mp.getCurrentIndex());
		// A touch while a song is loaded shows the controller; two clicks pause and then resume.
		a.onUserInteraction();
		a.findViewById(R.id.btnPlayPause).performClick(); idle();
		assertFalse(mp.isPlaying());
		a.findViewById(R.id.btnPlayPause).performClick(); idle();
		assertTrue(mp.isPlaying());
	}

	@Test
	public void consentProceedDownloadsNamesThenBackgroundsAndCycles() throws Exception {
		// Counts are taken relative to this value because the server is shared across tests.
		int before = server.getRequestCount();
		SlideShowActivity a = open();
		// A first visit with nothing cached and a network shows consent dialog 1205, not
		// no-internet dialog 1204.
		assertNotNull(dialog(a, 1205));
		assertNull(dialog(a, 1204));
		clickButton(a, 1205, DialogInterface.BUTTON_POSITIVE);
		// Proceeding fetches 25 name images and 21 backgrounds, so at least 46 new requests.
		waitFor(() -> server.getRequestCount() - before >= 25 + 21 && bgShown(a));
		ImageSwitcher sw = (ImageSwitcher) a.findViewById(R.id.bgSwitcher);
		int shown = sw.getDisplayedChild();
		// 12 s on the clock brings a background step; that step's load may finish later on the
		// loader's thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// the step's load may finish on the loader's thread after the clock moved
		waitFor(() -> sw.getDisplayedChild() != shown);
		// everything is cached now: no dialog on the next visit
		SlideShowActivity b = open();
		// The second visit finds all images cached and shows neither dialog.
		assertNull(dialog(b, 1205));
		assertNull(dialog(b, 1204));
	}

	@Test
	public void backgroundStepLoadingAtPauseSchedulesNoneAndAtResumeLeavesOneLoop() throws Exception {
		int before = server.getRequestCount();
		var c = Robolectric.buildActivity(SlideShowActivity.class).setup();
		SlideShowActivity a = c.get();
		clickButton(a, 1205, DialogInterface.BUTTON_POSITIVE);
		// A one-element array, so the lambda can set the flag.
		boolean[] all = new boolean[1]; // every background load is done and cached before the caches are cleared
		BackgroundImages.getInstance().setOnLastLoadListener(() -> all[0] = true);
		waitFor(() -> server.getRequestCount() - before >= 25 + 21 && all[0] && bgShown(a));
		ImageSwitcher sw = (ImageSwitcher) a.findViewById(R.id.bgSwitcher);
		int shown = sw.getDisplayedChild();
		// a step still loading at pause schedules none; steps still loading at resume leave one loop
		ImageLoader.getInstance().clearMemoryCache(); ImageLoader.getInstance().clearDiscCache(); // each step asks the server
		int n = server.getRequestCount();
		// The 12 s bring a step whose load is still running when the activity pauses; that step
		// still completes but must schedule no further step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		c.pause();
		waitFor(() -> sw.getDisplayedChild() != shown);
		// 24 s while paused must bring no steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
		// Two resumes with a pause between them should bring the count to n + 3, and the next 12 s
		// exactly one more request, so only one timed loop is left running.
		c.resume().pause().resume();
		waitFor(() -> server.getRequestCount() == n + 3);
		// The sleep and idle give any extra late request time to arrive before the count is
		// checked.
		Thread.sleep(300); idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		waitFor(() -> server.getRequestCount() >= n + 4);
		Thread.sleep(300); idle();
		assertEquals(n + 4, server.getRequestCount());
	}

	@Test
	public void noInternetDialogProceedLoadsBackgroundsCancelCloses() throws Exception {
		// With no active network, the no-internet dialog 1204 appears instead of consent.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = server.getRequestCount();
		SlideShowActivity a = open();
		assertNull(dialog(a, 1205));
		clickButton(a, 1204, DialogInterface.BUTTON_POSITIVE);
		// Proceeding from 1204 loads only the 21 backgrounds.
		waitFor(() -> server.getRequestCount() - before >= 21 && bgShown(a));
		SlideShowActivity b = open();
		// The negative button closes the slide show.
		clickButton(b, 1204, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(b.isFinishing());
	}

	@Test
	public void backgroundsCycleEachImageOncePerPassAndLoadListenersFire() throws Exception {
		BackgroundImages bg = BackgroundImages.getInstance();
		int[] last = new int[1];
		bg.setOnLastLoadListener(() -> last[0]++);
		bg.loadImages(BackgroundImages.SPACE);
		// Forces a garbage collection during loading; all 21 images must still arrive.
		System.gc(); // a collection while loading must not lose images
		int[] loaded = new int[1];
		// The load listener is set on each poll and records the loaded count, which must reach the
		// 21 Space images.
		waitFor(() -> { bg.setOnLoadListener((c, max) -> loaded[0] = c); return loaded[0] == 21; });
		assertEquals(1, last[0]);
		for (int pass = 0; pass < 2; pass++) {
			Set<String> seen = new HashSet<>();
			// In each of two passes, 21 draws give 21 distinct URIs, so each image appears once
			// per pass.
			for (int i = 0; i < 21; i++) seen.add(bg.getNextUri());
			assertEquals(21, seen.size());
			// Each URI carries the Space folder and a bg file in the server's s and f parameters.
			for (String s : seen) assertTrue(s, s.contains("s=Space&f=bg"));
		}
		int count = server.getRequestCount();
		bg.loadImages(BackgroundImages.SPACE); // same type again: skipped
		// A listener set after the last load has already happened fires at once, and the repeat
		// load of the same type sent no requests.
		bg.setOnLastLoadListener(() -> last[0]++); // late listener fires at once
		assertEquals(2, last[0]);
		assertEquals(count, server.getRequestCount());
		// A type with no directory throws with this message.
		try { bg.loadImages(99); fail(); } catch (RuntimeException e) { assertEquals("No directory for the given type", e.getMessage()); }
	}
}
