/*
 * Robolectric tests of the video list, settings, intro and about screens, the navigation drawer,
 * the rate dialog on back, and the rules DialogUtils enforces. After each test, the static caches
 * are nulled, the default SharedPreferences are cleared and the default Locale is restored,
 * because picking a language changes the locale for the whole process. nameList() stores a
 * finished language setup first, so NameListActivity opens directly. idle() runs the tasks queued
 * on the main looper, which clicks that post fragment transactions or dialogs need before anything
 * can be checked. checkActivities(true) makes Robolectric throw when no activity resolves an
 * intent; the tests use this to reach the code's fallback paths.
 */
package com.talsano.android.prophetname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.preference.*;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.talsano.android.prophetname.activity.*;
import com.talsano.android.prophetname.pojo.*;
import com.talsano.android.prophetname.util.DialogUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtherScreensTest {
	private static final Locale START_LOCALE = Locale.getDefault();

	private static void reset(Class<?> c, String... fields) throws Exception {
		for (String f : fields) { java.lang.reflect.Field fl = c.getDeclaredField(f); fl.setAccessible(true); fl.set(null, null); }
	}

	@After
	public void resetSingletons() throws Exception {
		reset(Bookmark.class, "_instance");
		reset(NameIndex.class, "bmList", "nameList");
		// commit rather than apply, so the preferences are empty before the next test builds its
		// activity.
		prefs().edit().clear().commit();
		Locale.setDefault(START_LOCALE);
	}

	private SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()); }
	/**
	 * Runs only what is already due on the main looper; it does not advance the clock, so timed
	 * posts need idleFor instead.
	 */
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private NameListActivity nameList() {
		prefs().edit().putBoolean("setup_lang", true).putString("language", "en").commit();
		return Robolectric.buildActivity(NameListActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns and gives null when nothing was
	 * started, so each call sees only what was started since the previous call.
	 */
	private static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }
	private static String text(View v) { return ((TextView) v).getText().toString(); }

	private static ListView videos(YoutubeListActivity a) throws InterruptedException {
		ListView list = (ListView) a.findViewById(android.R.id.list); // the loader reads youtube.json off the main thread
		// Polls up to 2000 times with 10 ms sleeps, about 20 s, and idles the looper each time so
		// the loader's result is delivered; it returns even if the list is still empty, leaving
		// the count assertion to fail.
		for (int i = 0; i < 2000 && list.getAdapter().getCount() == 0; i++) { Thread.sleep(10); idle(); }
		return list;
	}

	@Test
	public void videoListRowsPlayAndSearch() throws Exception {
		YoutubeListActivity a = Robolectric.buildActivity(YoutubeListActivity.class).setup().get();
		ListView list = videos(a);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Song of the 25 Prophets", text(row.findViewById(R.id.tvTitle)));
		assertEquals("by Kids Learning Corner", text(row.findViewById(R.id.tvBy)));
		// no YouTube app: the watch URL for any viewer
		list.performItemClick(row, 1, 1);
		Intent i = next(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.youtube.com/watch?v=vid00002", i.getDataString());
		// With no YouTube app resolvable, the intent names no package, so any app that handles the
		// watch URL may open it.
		assertNull(i.getPackage());
		// no app at all takes the video or the search: nothing starts, the screen stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.performItemClick(row, 1, 1);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_window));
		assertNull(next(a));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// YouTube app present: its own play and search intents
		String yt = "com.google.android.youtube";
		ResolveInfo ri = new ResolveInfo(); ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = yt; ri.activityInfo.name = "Watch";
		// Registering resolve info for exactly the play and search intent shapes, aimed at the
		// YouTube package, makes the package manager report that app as present.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("vnd.youtube:")).setPackage(yt), ri);
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEARCH).setPackage(yt), ri);
		// Position 0 is the first video, so the play intent carries vid00001.
		list.performItemClick(row, 0, 0);
		i = next(a);
		assertEquals("vnd.youtube:vid00001", i.getDataString());
		assertEquals(yt, i.getPackage());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_window));
		i = next(a);
		assertEquals(Intent.ACTION_SEARCH, i.getAction());
		assertEquals(yt, i.getPackage());
		// "query" is the extra that the search intent carries the search text in.
		assertEquals("25 rasul", i.getStringExtra("query"));
	}

	private static void pick(ListPreference p, String v) {
		// Stores the value only when the listener returns true, as the list dialog does, so a
		// change the listener turns down leaves the preference as it was.
		if (p.getOnPreferenceChangeListener().onPreferenceChange(p, v)) p.setValue(v); // as the list dialog does
	}

	@Test
	public void settingsSummariesLanguageRestartAndBackgroundKept() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference lang = (ListPreference) a.findPreference("language");
		ListPreference bg = (ListPreference) a.findPreference("background");
		assertEquals("English", lang.getSummary());
		assertEquals("Landscape", bg.getSummary());
		// picking the language already set: no restart dialog
		pick(lang, "en");
		// Choosing the language already stored shows no restart dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pick(lang, "ms");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Bahasa Melayu", lang.getSummary());
		assertEquals("ms", prefs().getString("language", null));
		assertEquals("Tetapan", RuntimeEnvironment.getApplication().getString(R.string.actvt_settings_title));
		// Background value "2" is stored as a string; the new activity's summary "Angkasa" shows
		// that summaries come from the stored values in the language now set.
		pick(bg, "2");
		assertEquals("2", prefs().getString("background", null));
		SettingsActivity b = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Angkasa", ((ListPreference) b.findPreference("background")).getSummary());
		assertEquals("Bahasa Melayu", ((ListPreference) b.findPreference("language")).getSummary());
	}

	@Test
	public void introAndAboutShowTheirTexts() {
		// The stored language selects both the title and the asset folder of the page the WebView
		// loads.
		prefs().edit().putString("language", "ms").commit();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals("Pengenalan", intro.getTitle().toString());
		WebView web = (WebView) intro.findViewById(R.id.webView);
		assertEquals("file:///android_asset/content/ms/asmaulhusna_wiki.html", shadowOf(web).getLastLoadedUrl());
		prefs().edit().putString("language", "en").commit();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", text(about.findViewById(R.id.tvVersion)));
	}

	private static void drawerClick(NameListActivity a, int pos) {
		// The drawer is a ListFragment in the left_drawer container; rows are clicked by position.
		ListView l = ((ListFragment) a.getSupportFragmentManager().findFragmentById(com.talsano.R.id.left_drawer)).getListView();
		// Passes a null view and the adapter's own id for that position, since the click handler
		// may key on the id.
		l.performItemClick(null, pos, l.getAdapter().getItemId(pos));
		idle();
	}

	@Test
	public void drawerFeedbackRateAndOtherApps() {
		NameListActivity a = nameList();
		// The second tap on position 6 must not add a second feedback dialog; the dialog is found
		// by its tag mFeedbackDialog.
		drawerClick(a, 6);
		drawerClick(a, 6); // tapped twice: still one dialog
		FragmentManager fm = a.getSupportFragmentManager();
		DialogFragment f = (DialogFragment) fm.findFragmentByTag("mFeedbackDialog");
		assertEquals(1, fm.getFragments().stream().filter(x -> x == f).count());
		// Item 1 of the feedback dialog leads to mail: a chooser whose EXTRA_INTENT holds the mail
		// intent, with the subject and recipient checked below.
		shadowOf((AlertDialog) f.getDialog()).clickOnItem(1);
		idle();
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Names of the Prophets: Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Position 9 opens a publisher search in the market and position 7 opens this app's market
		// page.
		drawerClick(a, 9);
		assertEquals("market://search?q=pub:Example+Publisher", next(a).getDataString());
		drawerClick(a, 7);
		assertEquals("market://details?id=com.talsano.android.prophetname", next(a).getDataString());
		// Opening the rate page also stores show_rate_dlog as false, which stops the rate dialog
		// on back, as the next test shows.
		assertFalse(prefs().getBoolean("show_rate_dlog", true));
		// no market app: the code's toast instead of a crash
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on and no market app, the same row shows the toast instead of
		// crashing.
		drawerClick(a, 9);
		assertEquals("Could not open the app store.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateDialogOnFirstBackOnlyWhileEnabled() {
		NameListActivity a = nameList();
		// With show_rate_dlog unset, the first back shows the rate dialog and keeps the activity
		// open; the second back finishes it.
		a.onBackPressed();
		idle();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("mRateDialog"));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// With the flag stored as false, a single back finishes at once and no rate dialog is
		// added.
		prefs().edit().putBoolean("show_rate_dlog", false).commit();
		NameListActivity b = Robolectric.buildActivity(NameListActivity.class).setup().get();
		b.onBackPressed();
		idle();
		assertNull(b.getSupportFragmentManager().findFragmentByTag("mRateDialog"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void dialogUtilsRules() {
		NameListActivity a = nameList();
		FragmentManager fm = a.getSupportFragmentManager();
		// An empty language code throws "Lang code required" before anything is committed; the
		// idle and null lookup confirm that no fragment appeared under its tag.
		try { DialogUtils.show(fm, DialogUtils.TYPE_HOW_TO_RECITE, ""); fail(); } catch (RuntimeException e) { assertEquals("Lang code required", e.getMessage()); }
		idle();
		assertNull(fm.findFragmentByTag(DialogUtils.TYPE_HOW_TO_RECITE + "Dialog"));
		// Dialog tags are the type number followed by "Dialog", so TYPE_SONG_CHOOSER is tagged
		// 1201Dialog.
		DialogUtils.show(fm, DialogUtils.TYPE_SONG_CHOOSER);
		idle();
		Object first = fm.findFragmentByTag("1201Dialog");
		// Showing the same type again keeps the existing fragment: the same object, and only one
		// fragment with that tag.
		DialogUtils.show(fm, DialogUtils.TYPE_SONG_CHOOSER);
		idle();
		assertSame(first, fm.findFragmentByTag("1201Dialog"));
		assertEquals(1, fm.getFragments().stream().filter(x -> "1201Dialog".equals(x.getTag())).count());
		// An unknown type throws, and the message contains the type number.
		try { DialogUtils.show(fm, 9999); fail(); } catch (RuntimeException e) { assertTrue(e.getMessage().contains("9999")); }
		// The test expects an IllegalStateException whose message mentions callbacks, raised
		// either by show or while the looper idles, when NameListActivity hosts the go-to dialog.
		try { DialogUtils.show(fm, DialogUtils.TYPE_GO_TO_NAME); idle(); fail(); } catch (IllegalStateException e) { assertTrue(e.getMessage().contains("callbacks")); }
	}
}
