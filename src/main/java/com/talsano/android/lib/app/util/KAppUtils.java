package com.talsano.android.lib.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.talsano.R;
import com.talsano.android.lib.app.fragment.KFragment;

public class KAppUtils {
	
	/**
	 * Goto the given package's page in the market.
	 * 
	 * @param context The context from which the action is performed.
	 */
	public static void gotoAppMarket(Context context, String pkgName) {
		String strUri = "market://details?id=" + pkgName;
		launchMarketIntent(context, strUri);
	}
	
	/**
	 * Goto this app's page in the market.
	 * 
	 * @param context The context from which the action is performed.
	 */
	public static void gotoAppMarket(Context context) {
		String pkgName = context.getPackageName();
		gotoAppMarket(context, pkgName);
	}
	
	/**
	 * Don't ask for rating this app again.
	 * Launch market page to rate this app.
	 * 
	 * @param context The context from which the action is performed.
	 */
	public static void rateApp(Context context) {
		// Clear the rate prompt flag before leaving, so the dialog is not offered again even if
		// the market cannot be opened.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(KPreference.Key.SHOW_RATE_DIALOG, false ).commit();
		
		gotoAppMarket(context);
	}
	
	/**
	 * Goto the list of all my apps in the market.
	 * 
	 * @param context The context from which the action is performed.
	 */
	public static void gotoMoreAppMarket(Context context) {
		String strUri = "market://search?q=pub:Example+Publisher";
		launchMarketIntent(context, strUri);
	}
	
	/**
	 * Opens a market URI with ACTION_VIEW; NO_HISTORY keeps the market page off the back stack of
	 * this task.
	 */
	private static void launchMarketIntent(Context context, String strUri) {
		Uri uri = Uri.parse(strUri);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		
		goToMarket.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
				Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		// Devices without any market app have no handler for the URI, so fall back to a toast
		// instead of crashing.
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// no market app
			Toast.makeText(context, R.string.k_error_launch_market, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Show an OK button info dialog.
	 * A local InfoDialog will be created and shown only if there is no existing dialog with the same tag.
	 * 
	 * @param titleResId Pass -1 in order for no title to show.
	 */
	public static void showInfoDialog(FragmentActivity ctx, int titleResId, int msgResId) {
		// Tag is the two ids concatenated as text, e.g. 12 and 345 give "12345", so a repeat call
		// with the same pair finds the dialog already shown instead of stacking a second one.
		String dialogTag = "" + titleResId + msgResId;
		
		DialogFragment infoDialog = (DialogFragment) ctx.getSupportFragmentManager().findFragmentByTag(dialogTag);
		if (infoDialog == null) {
			String msg =  ctx.getString(msgResId);
			String title = null;
			
			if (titleResId != -1) {
				title = ctx.getString(titleResId);
			}
			
			infoDialog = KFragment.InfoDialog.newInstance(title, msg);
		}
		// A dialog found by tag may already be on screen; showing it again would throw, so only
		// show it when not added.
		if (!infoDialog.isAdded()) {
			infoDialog.show(ctx.getSupportFragmentManager(), dialogTag);
		}
	}
	
	/**
	 * Check if Internet is connected (either WiFi or Mobile Data)
	 * 
	 * @param considerConnecting if true, network that is currently connecting is considered connected
	 * @return true if either wifi or mobile network is available
	 */
    public static boolean isInternetConnected(Context ctx, boolean considerConnecting) {
	    ConnectivityManager cm =  (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

	    // No active network means offline; the null check keeps the calls below from failing.
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if (activeNetwork == null) {
	        return false;
	    }

        if (considerConnecting) {
            return activeNetwork.isConnectedOrConnecting(); // connected or in the process of connecting
        } else {
            return activeNetwork.isConnected(); // connected
        }
    }
}
