// Stand-in for the YouTube Android Player API's YouTubeIntents helper, written for
// this project. Builds search/play intents aimed at the YouTube app and asks the
// package manager whether anything can handle them.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class YouTubeIntents {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static boolean canResolveSearchIntent(Context context) {
        return canResolve(context, createSearchIntent(context, ""));
    }

    public static Intent createSearchIntent(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(YOUTUBE_PACKAGE);
        intent.putExtra("query", query);
        return intent;
    }

    public static boolean canResolvePlayVideoIntent(Context context) {
        return canResolve(context, createPlayVideoIntent(context, ""));
    }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.setPackage(YOUTUBE_PACKAGE);
        return intent;
    }

    private static boolean canResolve(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
