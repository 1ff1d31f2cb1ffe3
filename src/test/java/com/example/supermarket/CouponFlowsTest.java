/*
 * Starts the coupons tab inside CollectGroupTab and drives its XListView through the calls a
 * finger makes: item clicks by position, footer taps and a pull-down drag. Helpers read rows
 * through the HeaderViewListAdapter that XListView's header and footer wrap around the screen's
 * adapter. Each test logs in first, then checks the rows, pages and screens that a coupon, the
 * balance row or a game leads to.
 */
package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.CollectGroupTab;
import com.example.supermarket.collect.CouponActivity;
import com.example.supermarket.collect.CouponGameWebActivity;
import com.example.supermarket.collect.TakeMoneyActivity;
import com.example.supermarket.search.CouponGameActivity;
import com.example.supermarket.search.GoGameActivity;
import com.example.view.XListView;
import com.example.vo.PointAndCouponVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The coupons tab, started as its group, against the stand-in. */
public class CouponFlowsTest extends StandInTest {

	/** The coupons screen of a started tab, once its first page is shown. */
	static CouponActivity couponsTab(int rows) {
		// setup() takes the group through create, start and resume, and the coupons screen is
		// whatever its LocalActivityManager shows first.
		CollectGroupTab tab = Robolectric.buildActivity(CollectGroupTab.class).setup().get();
		CouponActivity coupons = (CouponActivity) tab.getLocalActivityManager().getCurrentActivity();
		// Waits for the first page, since rows arrive after the screen starts.
		waitFor(() -> coupons(coupons).size() == rows);
		return coupons;
	}

	static XListView list(Activity coupons) {
		return (XListView) coupons.findViewById(R.id.point_marketlist);
	}

	/** The coupons the list shows (none before the first page). */
	static List<PointAndCouponVO> coupons(Activity coupons) {
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list(coupons).getAdapter();
		// Before the screen sets an adapter, getAdapter returns null, which is read here as no
		// rows. After that, the rows come from the wrapped adapter's own list field.
		return rows == null ? new ArrayList<PointAndCouponVO>()
				: ((com.example.supermarket.adapter.CouponShopAdataper) rows.getWrappedAdapter()).list;
	}

	/** A header, row or footer view of the list, by position. */
	static View row(ListView list, int position) {
		// Positions include XListView's pull header at 0, so here 1 is the balance row and 2 the
		// first coupon.
		return ((HeaderViewListAdapter) list.getAdapter()).getView(position, null, list);
	}

	static View footer(ListView list) {
		// The last position is XListView's footer, which is added after any footer the screen
		// adds.
		return row(list, list.getAdapter().getCount() - 1);
	}

	/** Drags the list down from its top and lets go, as a finger does. */
	static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		// The move deltas are 90 and then 100 five times, so the header grows by 50 + 5 × 55 = 325
		// px. That must pass its measured height for the release to call onRefresh.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 100; y <= 600; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// Up comes at the last Y, so the release adds no further movement.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void myCouponsShowBalancePagesAndRefresh() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		XListView list = list(coupons);
		assertEquals("￥25.50", text(row(list, 1), R.id.money));
		View first = row(list, 2);
		assertEquals("华联超市满100减20代金券", text(first, R.id.coupon_name));
		assertEquals("2015-12-31", text(first, R.id.coupon_endtime));
		assertEquals("HL20150801", text(first, R.id.code_name));
		// The footer tap reaches onLoadMore only while pull-load is enabled, so this also checks
		// that the screen turned it on.
		footer(list).performClick();
		// The second page is appended to the first: 4 + 2 = 6 rows.
		waitFor(() -> coupons(coupons).size() == 6);
		assertEquals("家乐福满200减30代金券", coupons(coupons).get(5).getName());
		pullDown(list);
		// A refresh replaces the rows with the first page again.
		waitFor(() -> coupons(coupons).size() == 4);
	}

	@Test
	public void recycledCouponRowsShowOnlyTheirOwnCode() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		footer(list(coupons)).performClick();
		waitFor(() -> coupons(coupons).size() == 6);
		// The wrapped adapter counts from the first coupon, with no header offset.
		ListAdapter rows = ((HeaderViewListAdapter) list(coupons).getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, list(coupons));
		// Reusing the view of row 0 for row 3 must leave no old code text behind.
		rows.getView(3, row, list(coupons));
		assertEquals("", text(row, R.id.code_name));
		rows.getView(0, row, list(coupons));
		// Row 4 shows friends text and hides its code field, even in a view that showed a code
		// before.
		rows.getView(4, row, list(coupons));
		assertEquals("有3个好友在玩", text(row, R.id.coupon_end));
		assertEquals(View.GONE, row.findViewById(R.id.code_name).getVisibility());
	}

	@Test
	public void couponPageIsLoadedByIdAndShared() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		// Position 2 is the first coupon, whose id_log is 1.
		list(coupons).performItemClick(null, 2, 0);
		CollectCouponWebActivity page = start(CollectCouponWebActivity.class, nextStarted(coupons));
		assertEquals("优惠券详情", text(page.getWindow().getDecorView(), R.id.textView1));
		WebView web = (WebView) page.findViewById(R.id.coupon_webview);
		String url = Constant.ConValue.PATH + "couponDetail?id_log=1";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The shadow WebView loads nothing itself, so the test signals that the page finished in
		// order to reach the state after loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		View share = page.findViewById(R.id.coupon_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The trailing space after id_log=1 keeps ids such as 10 from matching.
		waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(
				log -> log.msg.contains("url=" + Constant.ConValue.PATH + "share?id_log=1 ")
						&& log.msg.contains("title=华联超市满100减20代金券")));
		// Sharing also stores the coupon's id_log in preferences.
		assertEquals("1", sp().getString("id_log"));
	}

	@Test
	public void balanceRowOpensWithdrawalWhichIsNotYetOpen() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		// The tap goes to the click view inside the balance row, not to the row itself.
		row(list(coupons), 1).findViewById(R.id.click).performClick();
		TakeMoneyActivity take = start(TakeMoneyActivity.class, nextStarted(coupons));
		assertEquals("￥25.50", text(take.getWindow().getDecorView(), R.id.show_money));
		click(take, R.id.btn_take_money);
		// The toast uses a custom view, so its text is read from TextViewInfo.
		assertEquals("此功能暂未开通，敬请期待！", text(ShadowToast.getLatestToast().getView(), R.id.TextViewInfo));
		click(take, R.id.retbtn);
		assertTrue(take.isFinishing());
	}

	@Test
	public void gamesOpenTheirPageAndBackReturnsToCoupons() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		// Opens the games screen inside the group under FAVORITE_SHOP_GAME, which makes it the
		// current screen in place of the coupons screen.
		CollectGroupTab.group.getLocalActivityManager().startActivity(CollectGroupTab.FAVORITE_SHOP_GAME,
				new Intent(coupons, CouponGameActivity.class));
		Activity games = CollectGroupTab.group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) games.findViewById(R.id.coupon_game);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View game = list.getAdapter().getView(0, null, list);
		assertEquals("摇一摇赢购物金", text(game, R.id.gamename));
		assertEquals("3", text(game, R.id.friend_number));
		list.performItemClick(game, 0, 0);
		Intent toGame = nextStarted(games);
		CouponGameWebActivity page = start(CouponGameWebActivity.class, toGame);
		// The game URL adds id_game and the logged-in id_member to the server's game path.
		assertEquals(server.url() + "game?id_game=1&id_member=1",
				shadowOf((WebView) page.findViewById(R.id.coupon_webview)).getLastLoadedUrl());
		assertEquals("摇一摇赢购物金", text(page.getWindow().getDecorView(), R.id.textView1));
		click(page, R.id.coupon_backMain);
		assertTrue(page.isFinishing());
		// Back from the games screen, the current screen is a coupons screen again, and it shows
		// the first page's 4 rows.
		click(games, R.id.retbtn);
		Activity back = CollectGroupTab.group.getLocalActivityManager().getCurrentActivity();
		assertTrue(back instanceof CouponActivity);
		waitFor(() -> coupons(back).size() == 4);
	}

	@Test
	public void goGameShowsTheGamesItIsGiven() {
		logIn("2", "13800000002");
		// Game entries are plain maps keyed as the screen reads them, including the spelling
		// firendcount.
		Map<String, String> game = new HashMap<String, String>();
		game.put("id_game", "2");
		game.put("name", "超市翻翻乐");
		game.put("logo", "game2.png");
		game.put("url", server.url() + "game");
		game.put("firendcount", "0");
		ArrayList<Map<String, String>> games = new ArrayList<Map<String, String>>();
		games.add(game);
		// ArrayList and HashMap are both Serializable, which putExtra needs in order to carry the
		// list.
		GoGameActivity go = start(GoGameActivity.class, new Intent().putExtra("list", (Serializable) games)
				.putExtra("gold", "120").putExtra("description", "玩游戏赢金币"));
		ListView list = (ListView) go.findViewById(R.id.game_list);
		// Position 0 is a title row carrying gold and description, and games start at position 1.
		View title = list.getAdapter().getView(0, null, list);
		assertEquals("120", text(title, R.id.market_gold));
		assertEquals("玩游戏赢金币", text(title, R.id.gametext));
		list.performItemClick(null, 1, 0);
		Intent toGame = nextStarted(go);
		// The id_member here is 2, the first argument given to logIn, just as the other game test
		// gets 1.
		assertEquals(server.url() + "game?id_game=2&id_member=2", toGame.getStringExtra("gameurl"));
		assertEquals("go", toGame.getStringExtra("gameFlag"));
	}
}
