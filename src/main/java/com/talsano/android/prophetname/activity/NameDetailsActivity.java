/*
 * Shows one name per page in a ViewPager beside a drawer list of the same names, and keeps the two
 * in step. Swiping updates the highlighted and scrolled drawer row, and picking a drawer row moves
 * the pager. The names come lazily from buildNameIndex(), which subclasses replace, and the
 * current name index drives the bookmark menu item. Bookmark changes reported to the listener
 * invalidate the options menu so its icon and title refresh.
 */
package com.talsano.android.prophetname.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;
import com.talsano.android.lib.app.ads.KAdUtils;
import com.talsano.android.prophetname.MyApplication;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.fragment.NameDetailListFragment;
import com.talsano.android.prophetname.fragment.NameDetailsFragment;
import com.talsano.android.prophetname.pojo.Bookmark;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.util.MyConstants;

import java.util.List;

/**
 * If {@code NAME_INDEX} extra value is not present, or is -1, no highlighted name will be shown,
 * and no option menu will be shown.
 */
public class NameDetailsActivity extends ActionBarActivity
		implements NameDetailListFragment.Callbacks,
		Bookmark.OnBookmarkUpdateListener {
	
	public static final String NAME_INDEX = "name_idx";
	
    private ViewPager mPager;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    
    private NameDetailListFragment mListFragment;
	
    /**
     * Index of the name on screen, -1 when none was given; it decides whether the bookmark menu
     * appears and what the bookmark action toggles.
     */
    private int mNameIndex;
    /**
     * Built once on first use by getNameIndexList() and then cached.
     */
    private List<NameIndex> mNameIndexList;
    
	private AdView mAdView;

	/**
	 * True until the first page change, so that one jumps the drawer list instead of animating.
	 */
	private boolean firstScroll = true;
	
	/**
	 * The saved language is applied before super.onCreate, so the title and layouts loaded below
	 * use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((MyApplication) getApplication()).updateLocale();
		super.onCreate(savedInstanceState);
		
		// Both go through overridable methods, so a subclass such as BookmarkActivity can swap in
		// its own title and layout.
		setTitle(R.string.actvt_name_details_title);
		setContentView(R.layout.activity_name_details);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		mDrawerToggle = new ActionBarDrawerToggle(
				this, 								//host Activity
				mDrawerLayout, 						//DrawerLayout object
				R.drawable.ic_drawer, 				//nav drawer image to replace 'Up' caret
				R.string.app_name, 					//"open drawer" description for accessibility
				R.string.k_sm_menu 					//"close drawer" description for accessibility
				);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// A subclass override may already build and cache the name list here.
		mNameIndex = getFirstDisplayNameIndex();
		mListFragment = (NameDetailListFragment) getSupportFragmentManager().findFragmentById(R.id.left_pane);
		
		// Only on a fresh start with a given name, so restoring from saved state does not reapply
		// it.
		if (savedInstanceState == null && mNameIndex != -1) {
			mListFragment.setHighlightedItem(mNameIndex);
		}

		// Add the ad banner.
		mAdView = KAdUtils.addAdView(this, MyConstants.AD_UNIT_ID);

		// Refresh the menu when bookmarks change.
		Bookmark.getInstance(this).registerOnBookmarkUpdateListener(this);

		mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	onNameChanged(getNameIndexList().get(position).getIndex());
            }
        });

		// Here the name index is used directly as the page position, and the pager clamps -1 to
		// the first page; subclasses override getFirstDisplayIndex when positions differ.
		mPager.setCurrentItem(getFirstDisplayIndex());
	}

	/**
	 * 
	 * @return -1 if no name index is specified, in which case no option menu is shown,
	 * 	but display all names anyway.
	 */
	protected int getFirstDisplayNameIndex() {
		return getIntent().getIntExtra(NAME_INDEX, -1);
	}

	protected int getFirstDisplayIndex() {
		return mNameIndex;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a name there is nothing to bookmark, so the menu stays empty.
		if (mNameIndex != -1) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_name_details, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_bookmark);
		if (item != null) {
			// Switches icon and title to match whether the current name is bookmarked.
			if (mNameIndex != -1 && Bookmark.getInstance(this).isBookmarked(mNameIndex)) {
				item.setIcon(R.drawable.ic_action_bookmark_on);
				item.setTitle(R.string.menu_bookmark_on);
			} else {
				item.setIcon(R.drawable.ic_action_bookmark_off);
				item.setTitle(R.string.menu_bookmark_off);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
        // The drawer toggle gets the first chance, so the home button opens and closes the drawer.
        if (!(handled = mDrawerToggle.onOptionsItemSelected(item))) {
        	switch (item.getItemId()) {
				case R.id.action_bookmark:
					Bookmark bookmark = Bookmark.getInstance(this);
					// Toggles the bookmark for the current name; the item exists only when
					// mNameIndex is not -1.
					if (bookmark.isBookmarked(mNameIndex)) {
						bookmark.remove(mNameIndex);
					} else {
						bookmark.add(mNameIndex);
					}
					
					// Tells the drawer list so it can show the new bookmark state.
					mListFragment.bookmarkChanged();
					
					handled = true;
					break;
				default:
					handled = super.onOptionsItemSelected(item);
					break;
			}
        }
        return handled;
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	/**
	 * Pages come from the same cached list the page-change listener reads, so position i always
	 * shows and reports the same name.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return NameDetailsFragment.newInstance(getNameIndexList().get(position).getIndex());
        }

        @Override
        public int getCount() {
            return getListSize();
        }
    }
	
	@Override
	public void onNameListItemSelected(int position) {
		// The drawer lists the same names as the pager, so its row position is the pager page.
		mPager.setCurrentItem(position);
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}
	
	public void onNameChanged(int nameIndex) {
		mNameIndex = nameIndex;
		mListFragment.setHighlightedItem(nameIndex);
		// The first selection snaps the drawer to the row at once; later ones scroll to it.
		if (firstScroll) {
			firstScroll = false;
			mListFragment.snapToPosition(mPager.getCurrentItem());
		} else {
			mListFragment.scrollToPosition(mPager.getCurrentItem());
		}
		// Rebuilds the menu so the bookmark icon follows the new name.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onBookmarkUpdated(Bookmark bookmark) {
		supportInvalidateOptionsMenu(); // to update menu icons on changes
	}
	
	private int getListSize() {
		return getNameIndexList().size();
	}

	protected List<NameIndex> getNameIndexList() {
		// Built lazily because a subclass override of getFirstDisplayNameIndex can ask for it in
		// onCreate before the pager exists.
		if (mNameIndexList == null) {
			mNameIndexList = buildNameIndex();	// may depend on bookmark
		}
		return mNameIndexList;
	}

	protected List<NameIndex> buildNameIndex() {
		return NameIndex.getNameIndexList(this);
	}
}
