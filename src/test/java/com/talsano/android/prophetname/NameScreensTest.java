/*
 * Robolectric tests of the first-start language list, of bookmark storage and of the name index
 * lists, each run against the Robolectric application. Bookmark and NameIndex hold static caches.
 * The @After step nulls those caches through reflection, so each test rebuilds them from stored
 * state and not from objects left over by an earlier test. The bookmark test also drops its
 * singleton partway through, so its assertions read what was stored rather than what is held in
 * memory.
 */
package com.talsano.android.prophetname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.talsano.android.prophetname.activity.NameListActivity;
import com.talsano.android.prophetname.pojo.Bookmark;
import com.talsano.android.prophetname.pojo.NameIndex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NameScreensTest {

	/**
	 * Sets each named static field of c to null, passing null as the target object; a name that c
	 * does not declare makes getDeclaredField throw NoSuchFieldException.
	 */
	private static void reset(Class<?> c, String... fields) throws Exception {
		for (String f : fields) { java.lang.reflect.Field fl = c.getDeclaredField(f); fl.setAccessible(true); fl.set(null, null); }
	}

	@After
	public void resetSingletons() throws Exception {
		reset(Bookmark.class, "_instance");
		reset(NameIndex.class, "bmList", "nameList");
	}

	private Application app() { return RuntimeEnvironment.getApplication(); }

	@Test
	public void firstStartLanguagePickSavesAndSecondStartSkips() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals("English", list.getItemAtPosition(0));
		assertEquals("Bahasa Melayu", list.getItemAtPosition(1));
		// Clicking position 1 picks the second entry, so the language code stored should be "ms"
		// and setup_lang should be true.
		list.performItemClick(list.getChildAt(1), 1, 1);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app());
		assertTrue(p.getBoolean("setup_lang", false));
		assertEquals("ms", p.getString("language", null));
		assertEquals(NameListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// setup_lang is now stored, so a fresh MainActivity finishes straight away and hands on to
		// NameListActivity without showing the list.
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(b.isFinishing());
		assertEquals(NameListActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bookmarkAddRemovePersistsAcrossReload() throws Exception {
		Bookmark bm = Bookmark.getInstance(app());
		bm.add(3); bm.add(7); bm.remove(3);
		// Only the Bookmark singleton is dropped, so the next getInstance has to read the
		// bookmarks back from storage: adding 3 and 7 and then removing 3 should leave just [7].
		reset(Bookmark.class, "_instance");
		Bookmark again = Bookmark.getInstance(app());
		assertEquals(Arrays.asList(7), Arrays.asList(again.toArray()));
		assertFalse(again.isBookmarked(3));
	}

	@Test
	public void nameIndexListsFullAndBookmarked() {
		// Item 24 has index 24, so the 25 entries carry indices 0 to 24 in list order.
		assertEquals(25, NameIndex.getNameIndexList(app()).size());
		assertEquals(24, NameIndex.getNameIndexList(app()).get(24).getIndex());
		// 30 lies outside 0..24 and is left out of the bookmarked list; 12 and 2 come back as 2,
		// 12, in index order rather than the order they were added.
		Bookmark.getInstance(app()).add(12); Bookmark.getInstance(app()).add(2); Bookmark.getInstance(app()).add(30);
		java.util.List<NameIndex> bl = NameIndex.refreshBookmarkIndexList(app());
		assertEquals(2, bl.size());
		assertEquals(2, bl.get(0).getIndex());
		assertEquals(12, bl.get(1).getIndex());
	}
}
