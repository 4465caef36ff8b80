/*
 * Base activity that hosts a left navigation drawer and ties it to the support action bar.
 * onCreate inflates the layout, re-binds any rate or feedback dialog left by tag, attaches an
 * ActionBarDrawerToggle whose open and close callbacks swap the title and refresh the options
 * menu, and fills the drawer fragment from the subclass's initDrawerItemList. Later lifecycle
 * calls are forwarded to the toggle so the drawer indicator stays in step. A back press may first
 * show a rate-us dialog before the activity is allowed to finish.
 */
package com.talsano.android.lib.app.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talsano.R;
import com.talsano.android.lib.app.fragment.KDrawerMenuFragment;
import com.talsano.android.lib.app.fragment.dialog.KFeedbackTypeListDialogFragment;
import com.talsano.android.lib.app.fragment.dialog.KRateUsDialogFragment;
import com.talsano.android.lib.app.pojo.DrawerItem;
import com.talsano.android.lib.app.util.KPreference;

import java.util.ArrayList;
import java.util.List;

public abstract class KDrawerMenuActivity extends ActionBarActivity implements KDrawerMenuFragment.Callbacks {

    private static final String TAG = "KSlidingMenuActivity";

    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Title resources for the open and closed drawer; both stay 0 until setDrawerTitle is called.
     */
    private int mOpenTitleResId;

    private int mCloseTitleResId;

    private DialogFragment mRateDialog;

    private DialogFragment mFeedbackDialog;

    /**
     * Must run after onCreate, since it reads mDrawerLayout; it applies the matching title at once
     * instead of waiting for the next open or close event.
     */
    protected void setDrawerTitle(int openTitleResId, int closeTitleResId) {
        this.mOpenTitleResId = openTitleResId;
        this.mCloseTitleResId = closeTitleResId;

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            getSupportActionBar().setTitle(mOpenTitleResId);
        else
            getSupportActionBar().setTitle(mCloseTitleResId);
    }

    /**
     * Subclasses receive an empty ArrayList and return the list the drawer fragment should show,
     * usually the same one filled in.
     */
    protected abstract List<DrawerItem> initDrawerItemList(List<DrawerItem> drawerItemList);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.k_activity_drawer_menu);

        // After a recreation the fragment manager still holds any showing dialog under these tags,
        // so the fields are re-bound instead of new dialogs being made.
        mRateDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("mRateDialog");
        mFeedbackDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("mFeedbackDialog");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The anonymous subclass routes open and close events to the overridable methods below;
        // app_name and k_sm_menu serve only as the toggle's accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.app_name,
                R.string.k_sm_menu) {
            public void onDrawerClosed(View view) {
                KDrawerMenuActivity.this.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                KDrawerMenuActivity.this.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The layout must contain a KDrawerMenuFragment with id left_drawer, otherwise
        // drawerFragment is null here.
        KDrawerMenuFragment drawerFragment = (KDrawerMenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        drawerFragment.setDrawerItemList(initDrawerItemList(new ArrayList<DrawerItem>()));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each supportInvalidateOptionsMenu call from the drawer callbacks, so
        // subclasses can hide actions while the drawer covers the content.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
        updateMenuOnDrawerToggle(menu, drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Method can be overriden to display/hide actions in the menu on drawer toggle
     */
    protected void updateMenuOnDrawerToggle(Menu menu, boolean drawerOpen) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon and opens or closes the drawer; any other item
        // falls through to normal handling.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onRestoreInstanceState, so the indicator matches a drawer state restored from
        // savedInstanceState.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDrawerMenuItemSelected(int position, int id) {
        // Default reaction to a drawer selection; subclasses that override it should still close
        // the drawer or call super.
        closeDrawer();
    }

    @Override
    public void onBackPressed() {
        // The first back press shows the rate dialog when the preference allows it; once
        // mRateDialog is set, the next back press clears it and lets the activity finish.
        if (shouldShowRateDialog() && mRateDialog == null) {
            mRateDialog = new KRateUsDialogFragment();
            mRateDialog.show(getSupportFragmentManager(), "mRateDialog");
        }
        else {
            mRateDialog = null;
            super.onBackPressed();
        }
    }

    /**
     * Method to determine if to show Dialog or not.
     * Can override and set to false to never show dialog
     *
     * @return Show rate dialog. Default true
     */
    protected boolean shouldShowRateDialog() {
        // A missing SHOW_RATE_DIALOG value counts as true.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KPreference.Key.SHOW_RATE_DIALOG, true);
    }

    protected void showFeedbackDialog() {
        // The instance is created lazily and reused; the isAdded check keeps a second call from
        // showing it while it is already on screen.
        if (mFeedbackDialog == null) {
            mFeedbackDialog = new KFeedbackTypeListDialogFragment();
        }

        if (!mFeedbackDialog.isAdded()) {
            mFeedbackDialog.show(getSupportFragmentManager(), "mFeedbackDialog");
        }
    }

    protected void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    protected DrawerLayout getDrawer() {
        return mDrawerLayout;
    }

    /**
     * Override for custom behaviour
     */
    protected void onDrawerOpened(View view) {
        getSupportActionBar().setTitle(mOpenTitleResId);
        supportInvalidateOptionsMenu();
    }

    /**
     * Override for custom behaviour
     */
    protected void onDrawerClosed(View view) {
        getSupportActionBar().setTitle(mCloseTitleResId);
        supportInvalidateOptionsMenu();
    }
}
