/*
 * Exercises MainActivity's four-tab host: labels, icons and text colours of the selected tab,
 * switching by touch and by MainActivity's static change methods, the saved start tab, the notice
 * marker, the back-key prompt, the city chooser on the first tab and the banner carousel's timer.
 * Before each test, locate prepares the preferences and waits for a location fix. assertSelected
 * then checks every indicator at once through the TabWidget's child views, and main builds a fully
 * resumed screen each time it is called.
 */
package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.lib.Constant.ConValue;
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.map.MapActivity;
import com.example.supermarket.map.MapGroupTab;
import com.example.supermarket.search.SearchGroupTab;
import com.example.supermarket.setting.MySettingActivity;
import com.example.supermarket.setting.SettingGroupTab;
import com.example.view.MainPosterfunc;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends StandInTest {

	/**
	 * Label text colours in ARGB for the selected tab and for the others.
	 */
	private static final int SELECTED = 0xffd40b0a;
	private static final int UNSELECTED = 0xff464646;

	/** Locates and stores what the start screen stores before the main screen opens. */
	@Before
	public void locate() {
		// The set is static, so without clearing it would keep entries from an earlier test.
		MainActivity.hashSet.clear();
		SpUtil sp = sp();
		for (String key : new String[] { "close", "brake", "my" }) {
			sp.putVal(key, "2");
		}
		sp.commit();
		// The location runs with no callback; cityflag turning "1" is the sign that its result has
		// been stored.
		GaodeLocation.getGaodeLocation().location(RuntimeEnvironment.getApplication(), null);
		waitFor(() -> "1".equals(sp().getString("cityflag")));
	}

	private static MainActivity main() {
		// setup takes the activity through create, start, resume and visible, so the tabs are
		// built and shown.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static TextView label(MainActivity main, int tab) {
		// The tab index is the child index in the TabWidget.
		return (TextView) main.getTabHost().getTabWidget().getChildAt(tab).findViewById(R.id.textview);
	}

	private static int icon(MainActivity main, int tab) {
		ImageView icon = (ImageView) main.getTabHost().getTabWidget().getChildAt(tab).findViewById(R.id.imageview);
		// Answers the resource id the icon's drawable was created from, so it can be compared with
		// the ids in ConValue's arrays.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Asserts the tab shown and that only its indicator is painted selected. */
	private static void assertSelected(MainActivity main, int selected, Class<?> group) {
		TabHost tabs = main.getTabHost();
		assertEquals(selected, tabs.getCurrentTab());
		assertEquals(group, main.getCurrentActivity().getClass());
		// Only the selected tab may carry SELECTED and an icon from cImageViewArray; every tab is
		// a quarter of ConValue.screenWidth wide, for example 180 when the width is 720.
		for (int i = 0; i < 4; i++) {
			assertEquals(i == selected ? SELECTED : UNSELECTED, label(main, i).getCurrentTextColor());
			assertEquals((i == selected ? ConValue.cImageViewArray : ConValue.mImageViewArray)[i], icon(main, i));
			assertEquals(ConValue.screenWidth / 4, tabs.getTabWidget().getChildAt(i).getLayoutParams().width);
		}
	}

	private static void touch(View view) {
		// A down and an up 50 ms later at (1, 1), inside the view, make a tap; idling the looper
		// lets the tab change run.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fourTabsWithTheFirstShownAndTouchSwitching() {
		MainActivity main = main();
		assertEquals("超市", label(main, 0).getText().toString());
		assertEquals("拍小票", label(main, 1).getText().toString());
		assertEquals("优惠券", label(main, 2).getText().toString());
		assertEquals("我的", label(main, 3).getText().toString());
		assertSelected(main, 0, MapGroupTab.class);
		ActivityGroup first = (ActivityGroup) main.getCurrentActivity();
		assertTrue(first.getCurrentActivity() instanceof MapActivity);

		// Tab 3 shows SettingGroupTab with MySettingActivity on top.
		touch(main.getTabHost().getTabWidget().getChildAt(3));
		assertSelected(main, 3, SettingGroupTab.class);
		assertTrue(((ActivityGroup) main.getCurrentActivity()).getCurrentActivity() instanceof MySettingActivity);
		touch(main.getTabHost().getTabWidget().getChildAt(0));
		assertSelected(main, 0, MapGroupTab.class);
	}

	@Test
	public void otherScreensSwitchTabsAndMyPageIsKept() {
		MainActivity main = main();
		// changeTabMy and changeTabMs both select tab 1; changeTabM selects tab 3 and stores "3"
		// under state.
		MainActivity.changeTabMy();
		assertSelected(main, 1, SearchGroupTab.class);
		MainActivity.changeTabMs();
		assertSelected(main, 1, SearchGroupTab.class);
		MainActivity.changeTabM();
		assertSelected(main, 3, SettingGroupTab.class);
		assertEquals("3", sp().getString("state"));

		// The next start opens on my page, as saved by changeTabM; a touched tab clears it.
		assertSelected(main(), 3, SettingGroupTab.class);
	}

	@Test
	public void memberAvatarOnTheTasksTabOpensMyPage() {
		logIn("1", "13800000001");
		MainActivity main = main();
		MainActivity.changeTabMy();
		Activity tasks = ((ActivityGroup) main.getCurrentActivity()).getCurrentActivity();
		// A logged-in member's avatar on the tasks tab switches the host to tab 3.
		click(tasks, R.id.spectial_photo);
		assertSelected(main, 3, SettingGroupTab.class);
	}

	@Test
	public void markerShowsForTheShoppingListAndForNotices() {
		MainActivity main = main();
		View marker = main.findViewById(R.id.ticket_show);
		assertEquals(View.GONE, marker.getVisibility());
		// startAddAnimation with true shows the marker and with false hides it again.
		MainActivity.startAddAnimation(true, "7");
		assertEquals(View.VISIBLE, marker.getVisibility());
		MainActivity.startAddAnimation(false, "7");
		assertEquals(View.GONE, marker.getVisibility());
		// The first screen's count is in: its reply cancels every checkMsg still queued.
		waitFor(() -> "0".equals(sp().getString("notice")));

		logIn("1", "13800000001");
		// For member 1 the count comes back as 2, which shows the marker and is stored under
		// notice.
		MainActivity withNotices = main();
		View marker2 = withNotices.findViewById(R.id.ticket_show);
		waitFor(() -> marker2.getVisibility() == View.VISIBLE);
		assertEquals("2", sp().getString("notice"));
	}

	@Test
	public void backOnceAsksForASecondPressWithinThreeSeconds() {
		MainActivity main = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The key goes to the current tab's activity rather than to MainActivity, which is where
		// the back press is handled.
		main.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出今日超市特价", ShadowToast.getTextOfLatestToast());
		// The first press empties cityflag but keeps the screen open.
		assertEquals("", sp().getString("cityflag"));
		assertFalse(main.isFinishing());
		// Three seconds later a press asks again instead of leaving.
		ShadowToast.reset();
		// After three seconds of looper time the earlier press no longer counts, so the next one
		// only asks again.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		main.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出今日超市特价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityChooserReloadsTheFirstTabForTheChosenCity() {
		MainActivity main = main();
		MapActivity map = (MapActivity) ((ActivityGroup) main.getCurrentActivity()).getCurrentActivity();
		ListView markets = (ListView) map.findViewById(R.id.map_marketlist);
		// The first tab must have finished loading its markets before the city is changed, or the
		// later counts could come from that first load.
		waitFor(() -> markets.getAdapter() != null && markets.getAdapter().getCount() > 4);

		click(map, R.id.special__city);
		// The city panel is the grandparent of the relocate button.
		View panel = (View) main.findViewById(R.id.relocal).getParent().getParent();
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		ListView cities = (ListView) panel.findViewById(android.R.id.list);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
		View beijing = cities.getAdapter().getView(0, null, cities);
		assertEquals("北京", ((TextView) beijing.findViewById(R.id.row_tv)).getText().toString());
		// The first city row is 北京, with its row image shown.
		assertEquals(View.VISIBLE, beijing.findViewById(R.id.row_image).getVisibility());

		// Position 1 is 上海; choosing it stores the city, hides the panel and reloads the markets
		// to 2 rows after the headers.
		cities.performItemClick(null, 1, 1);
		waitFor(() -> "上海".equals(sp().getString("cityName")));
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> markets.getAdapter().getCount() == markets.getHeaderViewsCount() + 2);
		String first = ((TextView) markets.getAdapter().getView(markets.getHeaderViewsCount(), null, markets)
				.findViewById(R.id.marketname)).getText().toString();
		// Either name may come first, so the check accepts both.
		assertTrue(first, first.contains("联华超市") || first.contains("家乐福"));

		// "Relocate" locates again, back in Beijing.
		click(map, R.id.special__city);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		panel.findViewById(R.id.relocal).performClick();
		waitFor(() -> "北京".equals(sp().getString("cityName")));
		// Back in Beijing the list returns to 4 markets after the headers.
		waitFor(() -> markets.getAdapter().getCount() == markets.getHeaderViewsCount() + 4);
	}

	@Test
	public void bannerCarouselStopsScrollingOnceItsScreenFinishes() {
		// A bare activity gets a layout carrying the viewpager and point ids for MainPosterfunc to
		// find.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout content = new LinearLayout(screen);
		ViewPager pager = new ViewPager(screen);
		pager.setId(R.id.viewpager);
		LinearLayout points = new LinearLayout(screen);
		points.setId(R.id.point);
		content.addView(pager);
		content.addView(points);
		screen.setContentView(content);
		MainPosterfunc carousel = new MainPosterfunc(screen, 4);
		screen.finish();
		// Ten seconds of looper time after finish() give the carousel's timer time to fire and to
		// stop rescheduling itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Handler handler = ReflectionHelpers.getField(carousel, "handler");
		assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(carousel, "runnable")));
	}
}
