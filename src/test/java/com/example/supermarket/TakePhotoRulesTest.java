/*
 * Robolectric tests of the rules behind the photo-task tab: how the search screen filters its rows
 * and which screen a tapped result opens, how task replies fill shared preferences, how ticket
 * slots are split into pages of a ViewPager, how recycled rows and cells reset their views, and
 * how the receipt form checks its input. Helpers from TakePhotoFlowsTest set the signed-in user
 * (located) and open the tab or a task screen. Each test then drives clicks, handlers or adapters
 * directly and reads back views, started intents, toasts or preferences.
 */
package com.example.supermarket;

import static com.example.supermarket.TakePhotoFlowsTest.located;
import static com.example.supermarket.TakePhotoFlowsTest.loaded;
import static com.example.supermarket.TakePhotoFlowsTest.names;
import static com.example.supermarket.TakePhotoFlowsTest.pages;
import static com.example.supermarket.TakePhotoFlowsTest.pickDate;
import static com.example.supermarket.TakePhotoFlowsTest.slot;
import static com.example.supermarket.TakePhotoFlowsTest.started;
import static com.example.supermarket.TakePhotoFlowsTest.tab;
import static com.example.supermarket.TakePhotoFlowsTest.tapSlot;
import static com.example.supermarket.TakePhotoFlowsTest.task;
import static com.example.supermarket.TakePhotoFlowsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.adapter.TakePhotoAdapter;
import com.example.supermarket.map.UploadPicActivity;
import com.example.supermarket.search.BrandTakeActivity;
import com.example.supermarket.search.SearchBrankActivity;
import com.example.supermarket.search.TakeActivity;
import com.example.supermarket.search.TakeCameraActivity;
import com.example.supermarket.search.TakePhotosActivity;
import com.example.supermarket.special.CamerasActivity;
import com.example.view.SelectFriendsPopupWindow;
import com.example.vo.TakePhotoInfoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the tasks tab rests on: the search filter, the slot pages, the receipt checks. */
public class TakePhotoRulesTest extends StandInTest {

	/**
	 * Opens the tab and waits for its load before clicking the search control, then starts
	 * SearchBrankActivity from the intent the tab itself started, so the search screen gets
	 * whatever extras the tab passed.
	 */
	private static SearchBrankActivity search() {
		TakePhotosActivity tab = tab();
		loaded(tab);
		click(tab, R.id.take_sousuo);
		return start(SearchBrankActivity.class, started(tab, SearchBrankActivity.class));
	}

	@Test
	public void searchReadsTheActivityNameAndATapOpensThatResult() {
		located(null, null);
		SearchBrankActivity search = search();
		ListView list = (ListView) search.findViewById(R.id.takephoto_listview);
		// The filter reads activity names, so a query found in no name leaves the list empty;
		// names joins each row's name with a trailing ";".
		type(search, R.id.etSearchBarSearch, "中关村");
		assertEquals("", names(list));
		type(search, R.id.etSearchBarSearch, "蒙牛");
		assertEquals("蒙牛纯牛奶拍小票返现;", names(list));
		// Position 0 is the only result; the brand activity (id 3) opens BrandTakeActivity, while
		// the supermarket one found with "物美" (id 2) opens TakeActivity, so the result's type
		// picks the screen.
		list.performItemClick(null, 0, 0);
		Intent brand = nextStarted(search);
		assertEquals(BrandTakeActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("3", brand.getStringExtra("id_active"));
		type(search, R.id.etSearchBarSearch, "物美");
		list.performItemClick(null, 0, 0);
		Intent market = nextStarted(search);
		assertEquals(TakeActivity.class.getName(), market.getComponent().getClassName());
		assertEquals("2", market.getStringExtra("id_active"));
	}

	@Test
	public void aTapOnTheFooterOfTheResultsOpensNothing() {
		located(null, null);
		SearchBrankActivity search = search();
		ListView list = (ListView) search.findViewById(R.id.takephoto_listview);
		type(search, R.id.etSearchBarSearch, "蒙牛");
		// With one result row, position 1 is the footer, and a tap there must start no activity.
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void aTaskWhoseDescIsNullStillReadsItsTask() {
		located("2", "13800000002");
		TakeActivity task = task("华联超市拍小票 每单返金币");
		// Both handler fields get the same reply shape, with id_task 8 for the first and 9 for the
		// second, so each handler is checked separately.
		String[] attendAndLook = { "dataHandler", "dataHandlers" };
		for (int i = 0; i < 2; i++) {
			Handler handler = ReflectionHelpers.getField(task, attendAndLook[i]);
			// desc is the text "null" here, not a JSON null; the coupon number view must still
			// stay empty.
			handler.obtainMessage(0, "{\"error\":\"0\",\"tCount\":\"3\",\"desc\":\"null\",\"id_task\":\"" + (8 + i)
					+ "\",\"active_type\":\"1\",\"list\":[],\"friendlist\":[]}").sendToTarget();
			// Idling the main looper lets the posted message be handled before preferences and
			// views are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(String.valueOf(8 + i), sp().getString("id_task"));
			assertEquals("", text(task, R.id.take_coupon_number));
		}
	}

	@Test
	public void eachPageTapsItsOwnSlots() {
		located("2", "13800000002");
		TakeActivity task = task("华联超市拍小票 每单返金币");
		// The task's tickets fill two pages; slot(task, 1, 1) is the second slot of the second
		// page, whose tick times read "8".
		assertEquals(2, pages(task).size());
		assertEquals("8", slot(task, 1, 1).getTitck_times());
		// Slot 0 of page 0 holds a refused ticket, so the tap opens UploadPicActivity with its
		// saved path, refusal reason and task id, not the camera.
		tapSlot(task, 0, 0);
		Intent look = started(task, UploadPicActivity.class);
		assertEquals("ticket1.png", look.getStringExtra("savepath"));
		assertEquals("小票模糊，请重新拍摄", look.getStringExtra("error_code"));
		assertEquals("1", look.getStringExtra("id_task"));
		// Slot 5 of page 0 is empty, so it opens TakeCameraActivity; on page 1 the task id stays
		// "1", so paging doesn't shift it.
		tapSlot(task, 0, 5);
		started(task, TakeCameraActivity.class);
		tapSlot(task, 1, 1);
		assertEquals("1", started(task, TakeCameraActivity.class).getStringExtra("id_task"));
	}

	@Test
	public void arrowsTurnFromThePageShownAfterASwipe() {
		located("2", "13800000002");
		TakeActivity task = task("华联超市拍小票 每单返金币");
		ViewPager pager = (ViewPager) task.findViewById(R.id.viewpager);
		// Setting the item directly acts as the swipe; the arrows must start from page 1, not from
		// a page index they keep themselves.
		pager.setCurrentItem(1);
		click(task, R.id.super_left);
		assertEquals(0, pager.getCurrentItem());
		click(task, R.id.super_right);
		// Two taps right from page 0 stop at page 1, the last page, rather than running past it.
		click(task, R.id.super_right);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void fewerThanSixTicketsStillGiveSixSlotsAndALoggedOutTapLogsIn() {
		located(null, null);
		TakeActivity task = task("物美周末拍活动");
		// Even with fewer than six tickets there is one page whose grid adapter still reports six
		// cells.
		assertEquals(1, pages(task).size());
		assertEquals(6, pages(task).get(0).getAdapter().getCount());
		tapSlot(task, 0, 2);
		// With no user located, a slot tap goes to LoginActivity with flag "first" instead of any
		// photo screen.
		assertEquals("first", started(task, LoginActivity.class).getStringExtra("flag"));
	}

	private static String shown(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void recycledRowsShowNoNameOrRebateOfTheRowBefore() {
		TakePhotoInfoVO named = new TakePhotoInfoVO();
		named.setMarket_name("华联超市(建国路店)");
		named.setRebate_amount("5");
		// The second VO has no market name and no rebate, so it checks that binding clears the
		// fields rather than leaving the first row's values.
		TakePhotoAdapter rows = new TakePhotoAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(named, new TakePhotoInfoVO()));
		View row = rows.getView(0, null, null);
		// Passing row as convertView recycles the view of position 0 for position 1.
		rows.getView(1, row, null);
		assertEquals("", shown(row, R.id.marketname));
		assertEquals("", shown(row, R.id.rebate));
	}

	@Test
	public void recycledSlotShowsAnEmptyTicketAsEmpty() {
		located("2", "13800000002");
		TakeActivity task = task("华联超市拍小票 每单返金币");
		GridView grid = pages(task).get(0);
		View cell = grid.getAdapter().getView(0, null, grid);
		// Cell 0 holds a ticket, so upload_activity is hidden; reused for the empty slot 5 it must
		// show upload_activity and hide upload_time.
		assertEquals(View.GONE, cell.findViewById(R.id.upload_activity).getVisibility());
		grid.getAdapter().getView(5, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.upload_activity).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.upload_time).getVisibility());
	}

	@Test
	public void recycledFriendCellShowsTheWeixinEntry() {
		located("1", "13800000001");
		TakeActivity task = task("华联超市拍小票 每单返金币");
		click(task, R.id.market_take);
		// Clicking market_take fills the friends popup; mLists holds one grid view per page, and
		// the first page is read here.
		SelectFriendsPopupWindow friends = ReflectionHelpers.getField(task, "friends");
		GridView grid = (GridView) ((List<View>) ReflectionHelpers.getField(friends, "mLists")).get(0);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.GONE, cell.findViewById(R.id.friendsimage).getVisibility());
		// Cell 0 is rebound as cell 2, the "微信邀请" entry, which must show friendsimage and hide the
		// friend layout left over from cell 0.
		grid.getAdapter().getView(2, cell, grid);
		assertEquals("微信邀请", shown(cell, R.id.friends_name));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.friendsimage).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.firend_layout).getVisibility());
	}

	private static CamerasActivity form(String idTask, String activeType, String idActive, String couponType)
			throws IOException {
		// Writes a 60 by 100 PNG into the cache directory so the form has a real file to decode
		// through its filename extra.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// id_task goes into preferences and is committed before the activity starts, so the form
		// can read it on creation.
		SpUtil sp = sp();
		sp.putVal("id_task", idTask);
		sp.commit();
		// reate_mount "3" is the amount that appears in the cashback line checked in the brand
		// test below.
		Intent intent = new Intent().putExtra("filename", picture.getPath()).putExtra("active_type", activeType)
				.putExtra("id_active", idActive).putExtra("coupon_type", couponType).putExtra("reate_mount", "3");
		return start(CamerasActivity.class, intent);
	}

	@Test
	public void receiptFormRefusesEmptyFieldsAndALaterDate() throws IOException {
		located("1", "13800000001");
		CamerasActivity form = form("1", "1", "1", "1");
		// Each click shows only the first failing check's toast, so fields are filled one at a
		// time in order: number, money, time, then a date no later than today.
		click(form, R.id.upload);
		assertEquals("消费票号不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.link_number, "X1");
		click(form, R.id.upload);
		assertEquals("消费金额不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.link_money, "12");
		click(form, R.id.upload);
		assertEquals("消费时间不能为空", ShadowToast.getTextOfLatestToast());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(form, tomorrow);
		click(form, R.id.upload);
		assertEquals("请选择小于当前的日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receiptPhotoIsShownAtAnEighthOfItsSize() throws IOException {
		located("1", "13800000001");
		BitmapDrawable shown = (BitmapDrawable) form("1", "1", "1", "1").findViewById(R.id.image).getBackground();
		// The 60-pixel-wide picture is shown at an eighth: 60 / 8 = 7.5, kept as 7.
		assertEquals(7, shown.getBitmap().getWidth());
	}

	@Test
	public void brandReceiptShowsItsCashbackAndARefusedUploadShowsWhy() throws IOException {
		located("2", "13800000002");
		CamerasActivity form = form("2", "1", "3", "4");
		// id_active 3 and coupon_type 4 make this a brand receipt, whose line shows the ¥3 from
		// reate_mount.
		assertEquals("正确完整填写小票信息，审核成功即可获得返现¥3", text(form, R.id.camara_show));
		type(form, R.id.link_number, "B0003");
		type(form, R.id.link_money, "20");
		pickDate(form, Calendar.getInstance());
		click(form, R.id.upload);
		// The refusal comes with the server's reply rather than at once, so the toast is polled
		// until it reads that the task's tickets are full.
		waitFor(() -> "该任务的小票已传满".equals(ShadowToast.getTextOfLatestToast()));
	}
}
