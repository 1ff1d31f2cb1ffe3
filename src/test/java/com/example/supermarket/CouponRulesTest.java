package com.example.supermarket;

import static com.example.supermarket.CouponFlowsTest.coupons;
import static com.example.supermarket.CouponFlowsTest.couponsTab;
import static com.example.supermarket.CouponFlowsTest.footer;
import static com.example.supermarket.CouponFlowsTest.list;
import static com.example.supermarket.CouponFlowsTest.row;
import static com.example.supermarket.CouponFlowsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.CouponActivity;
import com.example.supermarket.collect.PointAndCouponAdataper;
import com.example.supermarket.search.CouponAdapter;
import com.example.view.XListView;
import com.example.vo.CouponVO;
import com.example.vo.PointAndCouponVO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class CouponRulesTest extends StandInTest {

	@Test
	public void loggingOutClearsTheCouponsAndPromptsLogin() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		SpUtil sp = sp();
		// An empty id_member stands for a logged-out member here; the pause and resume that follow
		// make the already open tab react to it.
		sp.putVal("id_member", "");
		sp.commit();
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(coupons);
		instrumentation.callActivityOnResume(coupons);
		// After the resume no coupons are held, and the header row at position 1 hides its click
		// area.
		assertTrue(coupons(coupons).isEmpty());
		assertEquals(View.GONE, row(list(coupons), 1).findViewById(R.id.click).getVisibility());
		View prompt = coupons.findViewById(R.id.coupon_title);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// The prompt shown in place of the coupons opens LoginActivity with the flag extra
		// "first".
		prompt.performClick();
		Intent login = nextStarted(coupons);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("first", login.getStringExtra("flag"));
	}

	@Test
	public void memberWithoutCouponsSeesAnEmptyListAndNoBalance() {
		logIn("2", "13800000002");
		CouponActivity coupons = couponsTab(0);
		// Waiting for an adapter keeps the checks from reading a list that is empty only because
		// the reply has not arrived.
		waitFor(() -> list(coupons).getAdapter() != null);
		View title = row(list(coupons), 1);
		// With no coupons the header shows a zero balance, hides its coupon lines, and the footer
		// hides its load-more content.
		assertEquals("￥0.00", text(title, R.id.money));
		assertEquals(View.GONE, title.findViewById(R.id.coupon_lines).getVisibility());
		assertEquals(View.GONE, footer(list(coupons)).findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void loadMoreStopsAtThePageCount() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		XListView list = list(coupons);
		// The first page leaves load more visible; one footer click fetches page 2, after which 6
		// coupons are held and the footer content hides.
		assertEquals(View.VISIBLE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		footer(list).performClick();
		waitFor(() -> coupons(coupons).size() == 6);
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		footer(list).performClick();
		// The second click does not advance the page past 2, so no request goes beyond the last
		// page.
		assertEquals(2, (int) ReflectionHelpers.getField(coupons, "page"));
	}

	@Test
	public void couponWithItsOwnPageLoadsItWithoutShare() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		// The row at position 4 is the coupon with id_log 3, and its click starts
		// CollectCouponWebActivity.
		list(coupons).performItemClick(null, 4, 0);
		CollectCouponWebActivity page = start(CollectCouponWebActivity.class, nextStarted(coupons));
		WebView web = (WebView) page.findViewById(R.id.coupon_webview);
		assertEquals(server.url() + "couponDetail?id_log=3", shadowOf(web).getLastLoadedUrl());
		assertEquals("超市发鸡蛋兑换券", text(page.getWindow().getDecorView(), R.id.textView1));
		// The WebView never runs this callback by itself under Robolectric, so it is called by
		// hand; the share button is checked only after this call, in the state the page has once
		// loading has finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.coupon_share).getVisibility());
	}

	@Test
	public void headerTapOpensNothingAndAReturnShowsEachCouponOnce() {
		logIn("1", "13800000001");
		CouponActivity coupons = couponsTab(4);
		// Position 1 is the header row, and tapping it starts no screen.
		list(coupons).performItemClick(null, 1, 0);
		assertNull(shadowOf(coupons).getNextStartedActivity());
		footer(list(coupons)).performClick();
		waitFor(() -> coupons(coupons).size() == 6);
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(coupons);
		instrumentation.callActivityOnResume(coupons);
		// Pausing and resuming reloads the list; the wait for a size other than 6 followed by the
		// count of 4 shows that the reload replaces the rows rather than adding to them.
		waitFor(() -> coupons(coupons).size() != 6);
		assertEquals(4, coupons(coupons).size());
	}

	@Test
	public void couponAdaptersShowTheNameAndTheBrand() {
		// Each adapter gets a one-item list, and getView with no recycled view and no parent
		// inflates a fresh row.
		PointAndCouponVO point = new PointAndCouponVO();
		point.setName("华联超市满100减20代金券");
		View row = new PointAndCouponAdataper(RuntimeEnvironment.getApplication(), Arrays.asList(point))
				.getView(0, null, null);
		assertEquals("华联超市满100减20代金券", text(row, R.id.coupon_name));
		CouponVO coupon = new CouponVO();
		coupon.setName("蒙牛满50减5元");
		coupon.setBrand_name("蒙牛");
		View found = new CouponAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(coupon))
				.getView(0, null, null);
		// CouponAdapter shows the brand in code_name, not the coupon's name.
		assertEquals("蒙牛", text(found, R.id.code_name));
	}

	@Test
	public void couponWhoseLogoDoesNotDecodeIsSharedWithoutAThumbnail() throws IOException {
		logIn("1", "13800000001");
		// With invalid image data disallowed, the text bytes written below fail to decode instead
		// of yielding a placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// uploadDir is read from the server by reflection; the logo extra below names the file
		// written into it.
		File uploads = ReflectionHelpers.getField(server, "uploadDir");
		Files.write(new File(uploads, "broken.png").toPath(), "no picture".getBytes());
		CollectCouponWebActivity page = start(CollectCouponWebActivity.class, new Intent().putExtra("id", "1")
				.putExtra("logo", "broken.png").putExtra("name", "优惠券详情").putExtra("title", "无图优惠券"));
		click(page, R.id.coupon_share);
		// The share must still go out without a thumbnail. The space after id_log=1 keeps a longer
		// id such as 10 from matching.
		waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(
				log -> log.msg.contains("url=" + Constant.ConValue.PATH + "share?id_log=1 ")
						&& log.msg.contains("title=无图优惠券")));
	}
}
