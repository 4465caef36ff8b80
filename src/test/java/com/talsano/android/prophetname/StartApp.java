package com.talsano.android.prophetname;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import example.images.ImageServer;

/**
 * The start: sends the launcher intent to MainActivity with Robolectric as the host, follows
 * the activity it hands on to, and prints the texts on screen. Run by
 * {@code mvn -B test -Dtest=StartApp}; the slide show's images come from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ImageServer server = ImageServer.start(0);
		System.setProperty("prophetname.image.server", server.getBaseUrl());
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
			Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			while (activity.isFinishing()) {
				Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
				if (next == null) break;
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
						next).setup().get();
			}
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
			print(activity.getWindow().getDecorView(), "");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
