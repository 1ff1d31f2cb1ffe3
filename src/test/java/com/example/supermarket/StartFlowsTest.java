package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.lib.Constant.ConValue;
import com.example.lib.DESCoder;
import com.example.lib.FileIO;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartFlowsTest extends StandInTest {

	/**
	 * A shared page's link; the member id to befriend is appended to it.
	 */
	private static final String SHARED_PAGE = "http://shop.example/index.php/Client/openApp?id_member=";

	/** Drags a pager from right to left over most of its width. */
	static void swipeLeft(View pager) {
		// Worked example for a 720 px pager: down at 648, eight moves 40 ms apart in 72 px steps
		// down to 72, then up at 360 ms.
		float w = pager.getWidth();
		float y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE,
					w * (0.9f - i * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 360, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Launches LoadingActivity and answers the screen it opens after its three seconds. */
	private static Intent launch() {
		LoadingActivity loading = start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		Intent next = nextStarted(loading);
		// The splash finishes itself once it has started the next screen.
		assertTrue(loading.isFinishing());
		return next;
	}

	private static JSONArray decoded(String file) throws Exception {
		// Reads the file as text, decodes it with ConValue.DES_KEY and parses it as a JSON array.
		return new JSONArray(DESCoder.decode(ConValue.DES_KEY, FileIO.readFileData(ConValue.AD_PATH + file)));
	}

	@Test
	public void firstLaunchStoresTheFixAndListsThenOpensTheGuide() throws Exception {
		// A first launch goes to the guide and stores the fix and the located city.
		assertEquals(GuideActivity.class.getName(), screen(launch()));
		assertEquals("116.397428,39.90923", sp().getString("point"));
		assertEquals("北京", sp().getString("localCity"));
		JSONArray cities = decoded("city.json");
		// The stored city list has two entries, Beijing first, with the same point as the fix.
		assertEquals(2, cities.length());
		assertEquals("北京", cities.getJSONObject(0).getString("city"));
		assertEquals("116.397428,39.90923", cities.getJSONObject(0).getString("point"));
		assertEquals("蔬菜水果", decoded("type.json").getJSONObject(0).getString("name"));
	}

	@Test
	public void laterLaunchesWithoutSavedAdsOpenTheMainScreen() throws Exception {
		assertEquals(GuideActivity.class.getName(), screen(launch()));
		waitFor(() -> new File(ConValue.AD_PATH + "ad.json").exists());
		// Replacing ad.json with an empty array sends the next launch straight to the main screen.
		FileIO.writeFileData(ConValue.AD_PATH, "ad.json", "[]");
		assertEquals(MainActivity.class.getName(), screen(launch()));
		// That start saves the city's ads again once its fix is in.
		waitFor(() -> !FileIO.readFileData(ConValue.AD_PATH + "ad.json").equals("[]"));
		// An empty file is handled in the same way as an empty array.
		FileIO.writeFileData(ConValue.AD_PATH, "ad.json", "");
		assertEquals(MainActivity.class.getName(), screen(launch()));
	}

	@Test
	public void adScreenWithoutReadableAdsOpensTheMainScreen() throws Exception {
		// With nothing readable in ad.json the ad screen goes on to the main screen at once and
		// finishes.
		FileIO.writeFileData(ConValue.AD_PATH, "ad.json", "");
		AdActivity ad = start(AdActivity.class, new Intent());
		assertEquals(MainActivity.class.getName(), screen(nextStarted(ad)));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void guidePagesLeadOnToTheMainScreen() {
		GuideActivity guide = start(GuideActivity.class, new Intent());
		View pager = guide.findViewById(R.id.ScrollLayout);
		ViewGroup points = (ViewGroup) guide.findViewById(R.id.llayout);
		// The enabled dot follows the page shown; two swipes reach the third page without leaving
		// it.
		assertTrue(points.getChildAt(0).isEnabled());
		swipeLeft(pager);
		assertTrue(points.getChildAt(1).isEnabled());
		assertFalse(points.getChildAt(0).isEnabled());
		swipeLeft(pager);
		assertTrue(points.getChildAt(2).isEnabled());
		assertNull(shadowOf(guide).getNextStartedActivity());
		// Swiping past the last page opens the main screen and finishes the guide.
		swipeLeft(pager);
		assertEquals(MainActivity.class.getName(), screen(nextStarted(guide)));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchShowsTheLocatedCitysAdsThenTheMainScreen() {
		launch();
		// The first launch saves the ads; the second one then goes to the ad screen.
		waitFor(() -> new File(ConValue.AD_PATH + "ad.json").exists());
		Intent next = launch();
		assertEquals(AdActivity.class.getName(), screen(next));
		AdActivity ad = start(AdActivity.class, next);
		ViewGroup pager = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		// Two ad pages, each of which must get its downloaded 200 px high image before it counts
		// as loaded.
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < 2; i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			waitFor(() -> ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight() == 200);
		}
		swipeLeft(pager);
		assertNull(shadowOf(ad).getNextStartedActivity());
		// As with the guide, only the swipe past the last page opens the main screen.
		swipeLeft(pager);
		assertEquals(MainActivity.class.getName(), screen(nextStarted(ad)));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void sharedPageLinksTheLoggedInMemberBothWays() {
		// Member 1 opening member 3's link adds the friend; member 3 opening member 1's link is
		// then told they already are friends.
		logIn("1", "13800000001");
		start(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(SHARED_PAGE + "3")));
		waitFor(() -> ShadowToast.showedToast("添加好友成功"));
		logIn("3", "13800000003");
		start(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(SHARED_PAGE + "1")));
		waitFor(() -> ShadowToast.showedToast("你们已经是好友了"));
	}

	@Test
	public void sharedPageAsksAVisitorToLogIn() {
		Activity loading = start(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(SHARED_PAGE + "2")));
		// The splash goes on to the guide after its three seconds, which a slow run may reach too.
		Intent next = nextStarted(loading);
		if (!screen(next).equals(LoginActivity.class.getName())) {
			next = nextStarted(loading);
		}
		assertEquals(LoginActivity.class.getName(), screen(next));
	}
}
