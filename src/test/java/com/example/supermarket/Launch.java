package com.example.supermarket;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches LoadingActivity as the launcher does, against the server
 * stand-in, follows it on to the main screen, prints the screen it reached with its tabs and
 * writes a screenshot to target/main-screen.png. Not part of the test run: start it with
 * mvn -B -q test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends StandInTest {

	@Test
	public void launch() throws Exception {
		// The same intent a home-screen launcher sends.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		// Follow each started screen until the main one; nextStarted times out after 30 seconds if
		// a screen starts nothing.
		while (!(screen instanceof MainActivity)) {
			Intent next = nextStarted(screen);
			System.out.println(screen.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
			// The next screen is built from the class named in its intent, with that intent.
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			if (screen instanceof GuideActivity) {
				// The first run shows the guide: swipe through its pages.
				View pages = screen.findViewById(R.id.ScrollLayout);
				// One swipe per guide page; the swipe on the last page starts the main screen.
				for (int i = 0; i < ((android.view.ViewGroup) pages).getChildCount(); i++) {
					StartFlowsTest.swipeLeft(pages);
				}
			}
		}
		MainActivity main = (MainActivity) screen;
		// Each tab is an ActivityGroup; its own current activity is the screen the tab shows.
		Activity tab = ((ActivityGroup) main.getCurrentActivity()).getCurrentActivity();
		StringBuilder tabs = new StringBuilder();
		TabWidget widget = main.getTabHost().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			// The current tab is printed in brackets, e.g. " [超市] 拍小票 优惠券 我的".
			tabs.append(i == main.getTabHost().getCurrentTab() ? " [" : " ")
					.append(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.textview)).getText())
					.append(i == main.getTabHost().getCurrentTab() ? "]" : "");
		}
		// Let the first tab's supermarkets arrive before the picture is taken.
		long end = System.currentTimeMillis() + 3000;
		// waitFor idles the main looper while it waits, so replies arriving in these 3 seconds are
		// still delivered.
		waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("Reached " + main.getClass().getSimpleName() + ", tab "
				+ main.getCurrentActivity().getClass().getSimpleName() + " showing "
				+ tab.getClass().getSimpleName() + "; tabs:" + tabs);

		View decor = main.getWindow().getDecorView();
		// 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi, two pixels per dp.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png);
	}
}
