package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.host.HostMediaProvider;
import com.example.supermarket.map.UploadPicActivity;
import com.example.supermarket.search.BrandTakeActivity;
import com.example.supermarket.search.SearchBrankActivity;
import com.example.supermarket.search.SearchGroupTab;
import com.example.supermarket.search.TakeActivity;
import com.example.supermarket.search.TakeCameraActivity;
import com.example.supermarket.search.TakePhotosActivity;
import com.example.supermarket.special.CamerasActivity;
import com.example.view.SelectFriendsPopupWindow;
import com.example.vo.SelectFriendsVO;
import com.example.vo.TakePhotoInfoVO;
import com.example.vo.TicketVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The tasks tab: activities, search, task screens, receipt photo and upload. */
public class TakePhotoFlowsTest extends StandInTest {

	/** The preferences as LoadingActivity and GaodeLocation leave them for the default city. */
	static void located(String member, String phone) {
		// The values match those MainScreenTest stores before the main screen, plus the default
		// city's ids and point.
		SpUtil sp = sp();
		sp.putVal("close", "2");
		sp.putVal("brake", "2");
		sp.putVal("my", "2");
		sp.putVal("cityId", "1");
		sp.putVal("city_collect_id", "1");
		sp.putVal("points", "116.397428,39.90923");
		sp.commit();
		// A null member leaves the preferences logged out.
		if (member != null) {
			logIn(member, phone);
		}
	}

	static TakePhotosActivity tab() {
		// The group starts its first child through its LocalActivityManager, and that child is the
		// activities list.
		SearchGroupTab group = Robolectric.buildActivity(SearchGroupTab.class).setup().get();
		return (TakePhotosActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The activities a list shows, by name. */
	static List<TakePhotoInfoVO> rows(ListView list) {
		List<TakePhotoInfoVO> rows = new ArrayList<TakePhotoInfoVO>();
		ListAdapter adapter = list.getAdapter();
		// A missing adapter gives an empty list; items that are not TakePhotoInfoVO, such as
		// headers, are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof TakePhotoInfoVO) {
				rows.add((TakePhotoInfoVO) adapter.getItem(i));
			}
		}
		return rows;
	}

	static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (TakePhotoInfoVO row : rows(list)) {
			// Every name is followed by ';', so two rows give "a;b;" and none gives "".
			names.append(row.getActive_name()).append(';');
		}
		return names.toString();
	}

	static ListView loaded(TakePhotosActivity tab) {
		ListView list = (ListView) tab.findViewById(R.id.takephoto_listview);
		// The list is ready only once at least one activity row is present.
		waitFor(() -> rows(list).size() > 0);
		return list;
	}

	/** Taps the row of the activity with the name, answers the screen it starts. */
	static Intent tapRow(Activity screen, ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof TakePhotoInfoVO && ((TakePhotoInfoVO) row).getActive_name().equals(name)) {
				// The position doubles as the row id; a name that is not found fails with
				// AssertionError.
				list.performItemClick(null, i, i);
				return nextStarted(screen);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The next started screen of the class, skipping others. */
	static Intent started(Activity screen, Class<?> type) {
		Intent next;
		do {
			// Each round waits for another started screen, so a class that never starts ends in
			// waitFor's timeout.
			next = nextStarted(screen);
		} while (!next.getComponent().getClassName().equals(type.getName()));
		return next;
	}

	/** The task screen for an activity of the tab's list, once attendActive has answered. */
	static TakeActivity task(String name) {
		TakePhotosActivity tab = tab();
		TakeActivity task = start(TakeActivity.class, tapRow(tab, loaded(tab), name));
		waitFor(() -> pages(task) != null);
		return task;
	}

	static List<GridView> pages(TakeActivity task) {
		return ReflectionHelpers.getField(task, "mLists");
	}

	static void tapSlot(TakeActivity task, int page, int slot) {
		GridView grid = pages(task).get(page);
		// The slot is the grid position, passed as both position and id.
		grid.performItemClick(null, slot, slot);
	}

	static TicketVO slot(TakeActivity task, int page, int slot) {
		return (TicketVO) pages(task).get(page).getAdapter().getItem(slot);
	}

	/** The host's camera answers the capture intent with a picture in the file it names. */
	static CamerasActivity takePhoto(Intent toCamera) throws IOException {
		// The provider is registered under the "media" authority so the capture Uri can be mapped
		// to a file.
		HostMediaProvider media = Robolectric.setupContentProvider(HostMediaProvider.class, "media");
		TakeCameraActivity camera = start(TakeCameraActivity.class, toCamera);
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File picture = media.file(output);
		FileOutputStream out = new FileOutputStream(picture);
		// A 60 by 100 PNG written to the file the capture intent names plays the part of the
		// photo.
		Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Returning RESULT_OK makes the camera screen start CamerasActivity, whose filename extra
		// must be that file's path.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent toForm = started(camera, CamerasActivity.class);
		assertEquals(picture.getPath(), toForm.getStringExtra("filename"));
		return start(CamerasActivity.class, toForm);
	}

	/** Picks the date in the date dialog of the receipt form. */
	static void pickDate(CamerasActivity form, Calendar day) {
		click(form, R.id.link_time);
		// The date field opens a DatePickerDialog; confirming it and idling the looper lets the
		// form store the day.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the receipt form, uploads and answers the message of the success dialog. */
	static String upload(CamerasActivity form, String number, String money) {
		type(form, R.id.link_number, number);
		type(form, R.id.link_money, money);
		pickDate(form, Calendar.getInstance());
		click(form, R.id.upload);
		AlertDialog[] done = new AlertDialog[1];
		// The reply arrives later, so the wait holds out for a dialog titled 上传成功 before its
		// message is read.
		waitFor(() -> (done[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& "上传成功".equals(String.valueOf(shadowOf(done[0]).getTitle())));
		return String.valueOf(shadowOf(done[0]).getMessage());
	}

	@Test
	public void activitiesOfTheCityLoadWithTheMembersLatestAndRefresh() {
		located("2", "13800000002");
		TakePhotosActivity tab = tab();
		ListView list = loaded(tab);
		// The city's three activities in list order; the header shows the member's latest entry,
		// its title cut short with an ellipsis.
		assertEquals("华联超市拍小票 每单返金币;物美周末拍活动;蒙牛纯牛奶拍小票返现;", names(list));
		waitFor(() -> text(tab, R.id.special__title).length() > 0);
		assertEquals("蒙牛纯牛奶拍小票返...", text(tab, R.id.special__title));
		assertEquals("2024-05-02 09:00:00", text(tab, R.id.special__time));

		SpUtil sp = sp();
		// Switching city_collect_id and refreshing reloads the list with that city's single
		// activity.
		sp.putVal("city_collect_id", "2");
		sp.commit();
		tab.onRefresh();
		waitFor(() -> names(list).equals("家乐福拍小票活动;"));
	}

	@Test
	public void avatarOpensLoginWhenLoggedOut() {
		located(null, null);
		TakePhotosActivity tab = tab();
		click(tab, R.id.spectial_photo);
		// Without a member the avatar opens the login screen.
		assertEquals(LoginActivity.class.getName(), started(tab, LoginActivity.class).getComponent().getClassName());
	}

	@Test
	public void searchFiltersTheActivitiesByName() {
		located(null, null);
		TakePhotosActivity tab = tab();
		loaded(tab);
		click(tab, R.id.take_sousuo);
		SearchBrankActivity search = start(SearchBrankActivity.class, started(tab, SearchBrankActivity.class));
		ListView list = (ListView) search.findViewById(R.id.takephoto_listview);
		// Filtering runs as the text is typed, so no wait is needed; 拍小票 keeps two of the three
		// activities.
		type(search, R.id.etSearchBarSearch, "拍小票");
		assertEquals("华联超市拍小票 每单返金币;蒙牛纯牛奶拍小票返现;", names(list));
		type(search, R.id.etSearchBarSearch, "沃尔玛");
		assertEquals("", names(list));
		// A word that matches nothing shows the not-found message.
		assertEquals(View.VISIBLE, search.findViewById(R.id.take_show).getVisibility());
		assertEquals("对不起，努力找了半天没找到，换个词试试吧！", text(search, R.id.take_show));
	}

	@Test
	public void supermarketTaskShowsCountsPagesRulesShareAndFriends() {
		located("1", "13800000001");
		TakeActivity task = task("华联超市拍小票 每单返金币");
		// Count fields for member 1 as the attendActive reply fills them.
		assertEquals("2", text(task, R.id.take_pai_number));
		assertEquals("0", text(task, R.id.couponshow));
		assertEquals("8", text(task, R.id.take_coupon_number));
		ViewPager pager = (ViewPager) task.findViewById(R.id.viewpager);
		// Two pages of slots, stepped through with the right and left arrows.
		assertEquals(2, pager.getAdapter().getCount());
		click(task, R.id.super_right);
		assertEquals(1, pager.getCurrentItem());
		click(task, R.id.super_left);
		assertEquals(0, pager.getCurrentItem());

		// The rules panel opens with the rules text and closes again.
		click(task, R.id.clickg);
		assertEquals(View.VISIBLE, task.findViewById(R.id.bt).getVisibility());
		assertEquals("1.每张小票消费满50元;2.上传后由客服审核，审核通过奖励10个金币。", text(task, R.id.bt_text));
		click(task, R.id.close_guize);
		assertEquals(View.GONE, task.findViewById(R.id.bt).getVisibility());

		click(task, R.id.share_detilae_take);
		// The share is checked through the WXAPI log tag, which must show scene 1.
		waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.startsWith("share scene=1")));

		click(task, R.id.market_take);
		SelectFriendsPopupWindow friends = ReflectionHelpers.getField(task, "friends");
		List<View> friendPages = ReflectionHelpers.getField(friends, "mLists");
		GridView grid = (GridView) friendPages.get(0);
		View li = grid.getAdapter().getView(0, null, grid);
		assertEquals("李四", ((TextView) li.findViewById(R.id.friends_name)).getText().toString());
		// Tapping 李四's picture selects the friend, and confirming closes the popup.
		li.findViewById(R.id.friendsimage).performClick();
		friends.getContentView().findViewById(R.id.btn_sure).performClick();
		assertFalse(friends.isShowing());

		tapSlot(task, 0, 0);
		// Tapping a slot afterwards passes the chosen friend, id 2, on to the camera screen.
		List<SelectFriendsVO> chosen = (List<SelectFriendsVO>) started(task, TakeCameraActivity.class)
				.getSerializableExtra("list");
		assertEquals(1, chosen.size());
		assertEquals("2", chosen.get(0).getFriend_id());
	}

	@Test
	public void brandTaskShowsItsOneSlotFromTheLastUpload() {
		located("2", "13800000002");
		TakePhotosActivity tab = tab();
		Intent toBrand = tapRow(tab, loaded(tab), "蒙牛纯牛奶拍小票返现");
		assertEquals(BrandTakeActivity.class.getName(), toBrand.getComponent().getClassName());
		BrandTakeActivity brand = start(BrandTakeActivity.class, toBrand);
		// Member 2's last upload shows its time, hides the upload prompt and shows a rebate of 3.
		waitFor(() -> brand.findViewById(R.id.upload_time).getVisibility() == View.VISIBLE);
		assertEquals("2024-05-02 09:10", text(brand, R.id.upload_time));
		assertEquals(View.GONE, brand.findViewById(R.id.upload_activity).getVisibility());
		assertEquals("返现¥3", text(brand, R.id.super_rebate));
		click(brand, R.id.gridview_item_layout);
		Intent look = started(brand, UploadPicActivity.class);
		// Tapping the slot opens the uploaded picture in brand mode with status_attend "1".
		assertEquals("brand", look.getStringExtra("super"));
		assertEquals("1", look.getStringExtra("status_attend"));

		logIn("1", "13800000001");
		// Member 1 has no upload, so the prompt shows and the slot opens the camera with
		// reate_mount "3".
		BrandTakeActivity empty = start(BrandTakeActivity.class, toBrand);
		waitFor(() -> text(empty, R.id.take_pai_number).length() > 0);
		assertEquals("2", text(empty, R.id.take_pai_number));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.upload_activity).getVisibility());
		click(empty, R.id.gridview_item_layout);
		assertEquals("3", started(empty, TakeCameraActivity.class).getStringExtra("reate_mount"));
	}

	@Test
	public void receiptPhotoIsUploadedAndTheTaskShowsIt() throws IOException {
		located("1", "13800000001");
		TakeActivity task = task("物美周末拍活动");
		// This activity has one page; tapping its empty first slot leads to the camera and
		// finishes the task screen.
		assertEquals(1, pages(task).size());
		tapSlot(task, 0, 0);
		CamerasActivity form = takePhoto(started(task, TakeCameraActivity.class));
		assertTrue(task.isFinishing());
		assertEquals("小票已上传，请等待审核", upload(form, "W0001", "35.8"));

		// Reopened, the task counts one upload; slot 0 holds the status "0" and slot 1 has no
		// status.
		TakeActivity again = task("物美周末拍活动");
		waitFor(() -> "1".equals(text(again, R.id.couponshow)));
		assertEquals("0", slot(again, 0, 0).getStatus());
		assertEquals(null, slot(again, 0, 1).getStatus());
	}

	@Test
	public void uploadedReceiptShowsAndIsRetaken() throws IOException {
		located("2", "13800000002");
		TakeActivity task = task("华联超市拍小票 每单返金币");
		tapSlot(task, 0, 0);
		UploadPicActivity look = start(UploadPicActivity.class, started(task, UploadPicActivity.class));
		// Member 2's first slot is already uploaded and rejected, so it opens the picture with the
		// reviewer's note; the image must load at 150 px wide.
		assertEquals("小票模糊，请重新拍摄", text(look, R.id.error));
		ImageView picture = (ImageView) look.findViewById(R.id.upload_pic);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 150);

		// Retaking sends the camera the update extra, and the upload is reported as a new one.
		click(look, R.id.look_set);
		Intent toCamera = started(look, TakeCameraActivity.class);
		assertEquals("update", toCamera.getStringExtra("update"));
		CamerasActivity form = takePhoto(toCamera);
		assertEquals("小票已重新上传，请等待审核", upload(form, "A0001", "68.5"));

		TakeActivity again = task("华联超市拍小票 每单返金币");
		// The slot goes back to status "0" and now points at a saved path other than ticket1.png.
		waitFor(() -> "0".equals(slot(again, 0, 0).getStatus()));
		assertEquals("1", text(again, R.id.couponshow));
		assertFalse("ticket1.png".equals(slot(again, 0, 0).getSavepath()));
	}
}
