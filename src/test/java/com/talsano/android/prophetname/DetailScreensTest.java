/*
 * Robolectric tests for the name details and bookmark screens. They open NameDetailsActivity or
 * BookmarkActivity with an optional name index extra, drive the pager, drawer list, options menu
 * and buttons, then check the shown page, the row highlight, the menu title and the saved
 * bookmarks. Bookmark and NameIndex keep static caches and preferences persist, so each test
 * clears them by reflection afterwards. Some tests also drop the Bookmark instance mid-test so the
 * next read comes from storage. The main looper is idled after each action so posted page changes
 * and dialogs finish before anything is asserted.
 */
package com.talsano.android.prophetname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talsano.android.prophetname.activity.BookmarkActivity;
import com.talsano.android.prophetname.activity.NameDetailsActivity;
import com.talsano.android.prophetname.activity.NameListActivity;
import com.talsano.android.prophetname.pojo.Bookmark;
import com.talsano.android.prophetname.pojo.NameIndex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DetailScreensTest {

	/**
	 * Sets each named static field of the class to null; setAccessible lets private fields be
	 * reached, and a wrong field name throws NoSuchFieldException.
	 */
	private static void reset(Class<?> c, String... fields) throws Exception {
		for (String f : fields) { java.lang.reflect.Field fl = c.getDeclaredField(f); fl.setAccessible(true); fl.set(null, null); }
	}

	@After
	public void resetSingletons() throws Exception {
		// All tests share one process, so cached singletons and lists would otherwise carry one
		// test's bookmarks into the next.
		reset(Bookmark.class, "_instance");
		reset(NameIndex.class, "bmList", "nameList");
		// commit() writes the cleared preferences synchronously, before the next test reads them.
		prefs().edit().clear().commit();
	}

	private static <T extends NameDetailsActivity> T open(Class<T> c, Integer idx) {
		Intent i = new Intent(getApplication(), c);
		if (idx != null) i.putExtra(NameDetailsActivity.NAME_INDEX, idx);
		// setup() runs the activity through create, start, resume and visible; idling afterwards
		// runs the work those steps posted.
		T a = Robolectric.buildActivity(c, i).setup().get(); idle(); return a;
	}

	private static android.content.SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(getApplication()); }

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private static Bookmark bm() { return Bookmark.getInstance(getApplication()); }

	private static ViewPager pager(NameDetailsActivity a) { return (ViewPager) a.findViewById(R.id.pager); }

	/** view in the current page's NameDetailsFragment */
	private static View onPage(NameDetailsActivity a, int id) {
		ViewPager p = pager(a);
		// On a FragmentStatePagerAdapter, instantiateItem returns the fragment already made for
		// that position, so this reads the live page instead of building a new one.
		return ((Fragment) ((FragmentStatePagerAdapter) p.getAdapter()).instantiateItem(p, p.getCurrentItem())).getView().findViewById(id);
	}

	private static String page(NameDetailsActivity a, int id) { return ((TextView) onPage(a, id)).getText().toString(); }

	/**
	 * The left pane fragment's root view is its ListView itself, so it is cast directly.
	 */
	private static ListView drawer(NameDetailsActivity a) { return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.left_pane).getView(); }

	/**
	 * Binds a fresh row view for the position, so the row reflects the adapter's current state
	 * even when it is scrolled off screen.
	 */
	private static View row(NameDetailsActivity a, int pos) { return drawer(a).getAdapter().getView(pos, null, drawer(a)); }

	/**
	 * The row's checkable layout is checked when that drawer row is highlighted as the current
	 * page.
	 */
	private static boolean highlighted(NameDetailsActivity a, int pos) { return ((Checkable) row(a, pos).findViewById(R.id.cbLayout)).isChecked(); }

	private static CharSequence bookmarkTitle(NameDetailsActivity a) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m); a.onPrepareOptionsMenu(m);
		// An empty menu means the activity added no items, and this returns null for that case.
		return m.size() == 0 ? null : m.findItem(R.id.action_bookmark).getTitle();
	}

	/**
	 * The pager and the drawer must follow each other both ways: a page change moves the
	 * highlight, and a drawer tap moves the page.
	 */
	@Test
	public void pagerAndDrawerListFollowEachOther() {
		NameDetailsActivity a = open(NameDetailsActivity.class, 3);
		assertEquals("Hud", page(a, R.id.tvName));
		assertTrue(highlighted(a, 3));
		pager(a).setCurrentItem(10); idle();
		assertEquals("Yusuf", page(a, R.id.tvName));
		assertTrue(highlighted(a, 10));
		assertFalse(highlighted(a, 3));
		// Position 2 and id 2 act as a tap on the drawer's third row.
		drawer(a).performItemClick(null, 2, 2); idle();
		assertEquals(2, pager(a).getCurrentItem());
		assertEquals("Nuh", page(a, R.id.tvName));
		assertTrue(highlighted(a, 2));
	}

	/**
	 * The bookmark action's title follows the bookmark state and survives a fresh load from
	 * storage; with no name index, no options menu is built at all.
	 */
	@Test
	public void bookmarkActionTogglesTitleAndIsKept() throws Exception {
		NameDetailsActivity a = open(NameDetailsActivity.class, 3);
		assertEquals("Add bookmark", bookmarkTitle(a));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_bookmark));
		assertTrue(bm().isBookmarked(3));
		assertEquals("Remove bookmark", bookmarkTitle(a));
		// Dropping the singleton forces the next activity to reload bookmarks from storage, so its
		// "Remove bookmark" title shows the bookmark was saved.
		reset(Bookmark.class, "_instance");
		NameDetailsActivity b = open(NameDetailsActivity.class, 3);
		assertEquals("Remove bookmark", bookmarkTitle(b));
		b.onOptionsItemSelected(new RoboMenuItem(R.id.action_bookmark));
		assertFalse(bm().isBookmarked(3));
		assertEquals("Add bookmark", bookmarkTitle(b));
		// no NAME_INDEX extra: no options menu
		assertNull(bookmarkTitle(open(NameDetailsActivity.class, null)));
	}

	/**
	 * Tapping the recite button twice shows one dialog, whose WebView loads the bundled page for
	 * the chosen language.
	 */
	@Test
	public void howToReciteOpensPageOfChosenLanguageOnce() throws Exception {
		// The language preference selects the asset folder, content/ms here.
		prefs().edit().putString("language", "ms").commit();
		NameDetailsActivity a = open(NameDetailsActivity.class, 0);
		View btn = onPage(a, R.id.btnExplainInfo);
		btn.performClick(); idle();
		btn.performClick(); idle(); // a second tap must not stack a 2nd dialog
		// The dialog fragment is looked up by its tag; the count of shown dialogs asserted last
		// confirms that the second tap added none.
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1203Dialog");
		assertTrue(d.getDialog().isShowing());
		String url = d.getArguments().getString("url");
		assertEquals("file:///android_asset/content/ms/asmaulhusna_wiki.html", url);
		// Opening the asset throws if no bundled file sits at the path the URL names.
		a.getAssets().open("content/ms/asmaulhusna_wiki.html").close();
		ShadowAlertDialog sd = shadowOf((AlertDialog) d.getDialog());
		assertEquals(a.getString(R.string.reci_title), sd.getTitle().toString());
		// The alert's custom view is the WebView, and it must have loaded exactly the URL passed
		// in the fragment's arguments.
		assertEquals(url, shadowOf((WebView) sd.getView()).getLastLoadedUrl());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * The bookmarks drawer entry shows a notice while no bookmarks exist, and opens the bookmark
	 * screen once one exists.
	 */
	@Test
	public void bookmarksDrawerEntryShowsNoticeWhenEmptyElseOpensBookmarks() {
		// The list screen is built without an intent; its drawer list fragment sits under the
		// library's left_drawer id.
		NameListActivity a = Robolectric.buildActivity(NameListActivity.class).setup().get();
		ListView menu = ((ListFragment) a.getSupportFragmentManager().findFragmentById(com.talsano.R.id.left_drawer)).getListView();
		// With no bookmarks, tapping entry 2 shows the empty-bookmarks message and starts no
		// activity.
		menu.performItemClick(null, 2, menu.getItemIdAtPosition(2)); idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.nl_bookmark_empty_dlog_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		bm().add(3);
		// After one bookmark is added, the same entry starts BookmarkActivity; the started intent
		// is read without idling.
		menu.performItemClick(null, 2, menu.getItemIdAtPosition(2));
		assertEquals(BookmarkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A bookmark row opens its name, and unticking that row's checkbox removes the bookmark from
	 * storage.
	 */
	@Test
	public void bookmarkListRowOpensAndTogglesThatName() throws Exception {
		// Added as 10 then 3, yet page 0 shows index 3 ("Hud") and row 1 holds index 10, so the
		// bookmark screen lists bookmarks in ascending index order.
		bm().add(10); bm().add(3);
		BookmarkActivity a = open(BookmarkActivity.class, null);
		assertEquals(2, drawer(a).getCount());
		assertEquals(2, pager(a).getAdapter().getCount());
		assertEquals("Hud", page(a, R.id.tvName));
		drawer(a).performItemClick(null, 1, 1); idle();
		assertEquals(1, pager(a).getCurrentItem());
		assertEquals("Yusuf", page(a, R.id.tvName));
		// tvNameIndex shows the one-based number followed by a space: index 10 shows "11 ".
		assertEquals("11 ", page(a, R.id.tvNameIndex));
		assertTrue(highlighted(a, 1));
		assertEquals("Remove bookmark", bookmarkTitle(a));
		CheckBox cb = (CheckBox) row(a, 1).findViewById(R.id.cbBookmark);
		assertTrue(cb.isChecked());
		// Unticking row 1's checkbox removes name 10; the final reload confirms that only 3
		// stayed.
		cb.performClick();
		drawer(a).performItemClick(null, 0, 0); idle();
		assertEquals("Hud", page(a, R.id.tvName));
		reset(Bookmark.class, "_instance");
		// After the reload, toArray yields the stored indices, and only 3 may remain.
		assertEquals(Arrays.asList(3), Arrays.asList(bm().toArray()));
	}

	/**
	 * After a swipe on a long bookmark list, the highlighted row must still be scrolled into the
	 * drawer's visible range.
	 */
	@Test
	public void bookmarkSwipeKeepsHighlightedRowInDrawerView() {
		for (int i = 5; i < 25; i++) bm().add(i); // 20 bookmarks, more rows than fit
		BookmarkActivity a = open(BookmarkActivity.class, null);
		pager(a).setCurrentItem(1); idle(); // name 6, row 1 of the bookmark list
		assertTrue(highlighted(a, 1));
		ListView l = drawer(a);
		// The failure message names the visible range; row 1 must not be above the first visible
		// row.
		assertTrue("shown rows " + l.getFirstVisiblePosition() + ".." + l.getLastVisiblePosition(), l.getFirstVisiblePosition() <= 1);
	}
}
