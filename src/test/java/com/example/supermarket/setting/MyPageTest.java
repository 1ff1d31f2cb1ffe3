/*
 * Robolectric tests drive the my-page tab inside its SettingGroupTab host and check the member
 * card, the task list, avatar uploads, rebate sharing, the settings rows, the friends list and the
 * notices against the test server at `server.url()`. Helpers seed the preference store with a
 * logged-in member, build the tab, read rows straight from list adapters, tap popup and dialog
 * buttons, and post JSON to the server to compare what it kept with what the app stored. Tests
 * share the `group` field, the preference store, the `Constant.ConValue` paths and the static
 * `MainActivity.ticket_showImage`. `device()` runs before each test, and `openTab()` must run
 * before `current()`.
 */
package com.example.supermarket.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.AmentCodeActivity;
import com.example.supermarket.LoadingActivity;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.StandInTest;
import com.example.supermarket.UpdatePhoneActivity;
import com.example.supermarket.ValiteActivity;
import com.example.supermarket.host.HostMediaProvider;
import com.example.supermarket.search.BrandTakeActivity;
import com.example.supermarket.search.TakeActivity;
import com.example.view.PullDownView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The my-page tab as MainActivity starts it (SettingGroupTab) and the screens it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest extends StandInTest {

	/**
	 * Set by openTab; current() reads its local activity manager, so a test that calls current()
	 * before openTab gets a NullPointerException.
	 */
	private SettingGroupTab group;

	/** The device has its SD card in; the start (LoadingActivity) has left "my" at "2". */
	@Before
	public void device() {
		// Reports external storage as mounted, so the screens' storage checks take the mounted
		// path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		put("my", "2");
	}

	/**
	 * Commits at once, so the next activity started reads the value.
	 */
	private static void put(String key, String value) {
		SpUtil sp = sp();
		sp.putVal(key, value);
		sp.commit();
	}

	/** Member 1 logged in, as LoginActivity stores it. */
	private static void logInZhangSan(String validate) {
		// Member 1's profile fields are added after logIn, in one commit.
		logIn("1", "13800000001");
		SpUtil sp = sp();
		sp.putVal("name", "张三");
		sp.putVal("sex", "0");
		sp.putVal("age", "28");
		sp.putVal("address", "北京市朝阳区建国路1号");
		// "head1.png" is the baseline that the avatar tests wait to see replaced.
		sp.putVal("head", "head1.png");
		// Callers pass "1" for a validated phone and "0" otherwise; the phone-row test opens
		// different screens for the two values.
		sp.putVal("validate", validate);
		sp.commit();
	}

	/** The stand-in's answer to a call with the given json. */
	private static JsonObject call(String endpoint, String json) throws IOException {
		// The request goes to index.php/Client/<endpoint> on the test server.
		HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "index.php/Client/" + endpoint).openConnection();
		// Turning output on makes HttpURLConnection send a POST.
		http.setDoOutput(true);
		// The form body holds a single field, json, URL-encoded as UTF-8.
		http.getOutputStream().write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes());
		String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Throws if the answer is not a JSON object, so a server error fails the calling test.
		return JsonParser.parseString(body).getAsJsonObject();
	}

	/** Member 1's field as the stand-in keeps it (its login answer). */
	private static String member(String field) throws IOException {
		// Logs in as member 1 with its password and reads the field from the "memberlist" object
		// of the answer; the tests compare this with the app's stored values.
		return call("login", "{\"phone\":\"13800000001\",\"password\":\"123456\"}").getAsJsonObject("memberlist")
				.get(field).getAsString();
	}

	private MySettingActivity openTab() {
		// setup() runs create, start and resume, so by now the group has launched its first child;
		// the cast fails if that child is not MySettingActivity.
		group = Robolectric.buildActivity(SettingGroupTab.class).setup().get();
		return (MySettingActivity) current();
	}

	private Activity current() {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The page's list once myTask has answered: the pull header, the card, the tasks, the footer. */
	private static ListView tasks(MySettingActivity page) {
		// The list lives inside a PullDownView and is filled only when myTask answers, which
		// happens asynchronously.
		ListView list = ((PullDownView) page.findViewById(R.id.share_list)).getListView();
		// More than two rows means the card has arrived; a logged-out page stops at 3 (pull
		// header, card, footer), and member 1's page reaches 5.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/** A row as the list draws it (with its header above it where a run begins). */
	private static View row(ListView list, int position) {
		// Passing a null convertView builds a fresh row from the adapter's current data, so a row
		// read after an upload shows the new state.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Taps a button of the popup window that is showing. */
	private static void clickInPopup(int id) {
		// The application's shadow keeps the latest popup; asserting it is showing makes a closed
		// popup left over from an earlier tap fail the test.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the button posts, so the caller can check
		// results right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shared(String part) {
		// Sharing is observed through log lines under the WXAPI tag; any message containing the
		// part counts.
		return ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.contains(part));
	}

	/** Whether the view shows the device's (blue) picture, after its trip through JPEG. */
	private static boolean showsThePhoto(ImageView view) {
		// A placeholder or resource drawable that is not a BitmapDrawable counts as "not yet", so
		// waitFor keeps polling.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		// Pixel (5,5) is checked against the fill 0xff3366cc, allowing 8 either way for JPEG
		// drift: for example red 0x35 and blue 0xc9 pass. Green is not checked.
		int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
		return Math.abs(Color.red(pixel) - 0x33) < 8 && Math.abs(Color.blue(pixel) - 0xcc) < 8;
	}

	/** The device's picture: a plain blue 400x300 photo, written where the host was asked to. */
	private static File picture(File file) throws IOException {
		// Creates any missing folders, so a path from the media provider or the cache dir can be
		// written.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		// PNG keeps the plain colour exactly; the app's own encoding is what showsThePhoto has to
		// tolerate.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The picture as a camera held upright writes it: a JPEG whose EXIF tag turns it a quarter. */
	private static void upright(File file) throws IOException {
		// Decodes the PNG that picture() wrote and rewrites the same file as a JPEG at quality 90,
		// because only the EXIF data of a JPEG is set here.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		// ROTATE_90 tells a reader to turn the 400x300 image a quarter, so it is upright at
		// 300x400; headWidth then expects 300.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
	}

	/** The width of the head picture that the stand-in keeps for member 1. */
	private static int headWidth() throws IOException {
		// Downloads Uploads/<head> from the server and decodes it to read its width.
		return BitmapFactory.decodeStream(new URL(server.url() + "Uploads/" + member("head")).openStream()).getWidth();
	}

	/** The card's photo → camera; the host's camera writes the device's picture (held upright or not). */
	private void takeAvatar(ListView list, boolean upright) throws IOException {
		// Registers the host's media provider under the authority "media", so the EXTRA_OUTPUT URI
		// the page asks the camera to fill can be mapped back to a file.
		HostMediaProvider media = Robolectric.setupContentProvider(HostMediaProvider.class, "media");
		// Row 1 is the member card; its photo opens the popup with the camera and album buttons.
		row(list, 1).findViewById(R.id.stting_photo).performClick();
		clickInPopup(R.id.btn_take_pic);
		// The child's startActivityForResult is recorded on the group, which is its parent, so the
		// capture intent is read from the group's shadow.
		ShadowActivity.IntentForResult capture = shadowOf((Activity) group).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File output = media.file(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(output);
		if (upright) {
			upright(output);
		}
		// The result is delivered through the group with null data, since the camera has already
		// written to EXTRA_OUTPUT.
		shadowOf((Activity) group).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	// ----- the jobs

	@Test
	public void myPageShowsTheCardAndTheTasksByDate() {
		logInZhangSan("0");
		put("notice", "2");
		MySettingActivity page = openTab();
		// The badge is the second child of the parent of showbage; the seeded notice "2" should
		// appear as its text.
		View badge = ((ViewGroup) page.findViewById(R.id.showbage).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", ((TextView) badge).getText().toString());
		ListView list = tasks(page);
		// 5 rows: pull header, card, two tasks, footer.
		assertEquals(5, list.getAdapter().getCount());
		View card = row(list, 1);
		assertEquals("张三", text(card, R.id.setting_user));
		assertEquals("20", text(card, R.id.gold_number));
		assertEquals("2", text(card, R.id.setting_friends_number));
		assertEquals("您参与了2个活动", text(card, R.id.setting_activity));
		View market = row(list, 2);
		// Rows 2 and 3 are tasks, newest date first: 05月03日 above 05月02日.
		assertEquals("2024年05月03日", text(market, R.id.task_time));
		assertEquals("永辉超市拍小票 满额送金...", text(market, R.id.task_name));
		assertEquals("1", text(market, R.id.finshcount));
		assertEquals("/3", text(market, R.id.wancount));
		assertEquals("2024年05月02日", text(row(list, 3), R.id.task_time));
		// The first task opens TakeActivity in "look" mode for id_task 3; the second, a brand
		// task, opens BrandTakeActivity with its rebate "2".
		list.performItemClick(market, 2, 2);
		Intent look = nextStarted(page);
		assertEquals(TakeActivity.class.getName(), look.getComponent().getClassName());
		assertEquals("look", look.getStringExtra("flag"));
		assertEquals("3", look.getStringExtra("id_task"));
		list.performItemClick(row(list, 3), 3, 3);
		Intent brand = nextStarted(page);
		assertEquals(BrandTakeActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("2", brand.getStringExtra("reate_mount"));
	}

	@Test
	public void avatarFromTheCameraIsUploadedAndShown() throws IOException {
		logInZhangSan("0");
		MySettingActivity page = openTab();
		ListView list = tasks(page);
		takeAvatar(list, false);
		// The upload ends by storing a new head name, which should match the server's record for
		// member 1.
		waitFor(() -> !"head1.png".equals(sp().getString("head")));
		assertEquals(sp().getString("head"), member("head"));
		ImageView photo = (ImageView) row(list, 1).findViewById(R.id.stting_photo);
		// A row rebuilt from the adapter should show the blue photo once it has loaded.
		waitFor(() -> showsThePhoto(photo));
	}

	@Test
	public void photoTakenUprightIsUploadedUpright() throws IOException {
		logInZhangSan("0");
		takeAvatar(tasks(openTab()), true);
		waitFor(() -> !"head1.png".equals(sp().getString("head")));
		// 300 means the server got the photo turned upright: 400x300 turned a quarter is 300 wide.
		assertEquals(300, headWidth());
		// the same from the profile screen's camera
		HostMediaProvider media = Robolectric.setupContentProvider(HostMediaProvider.class, "media");
		// The profile screen is started directly and uses the media provider registered just
		// before.
		UserInfoActivity info = start(UserInfoActivity.class, new Intent());
		click(info, R.id.stting_head_photo);
		clickInPopup(R.id.btn_take_pic);
		Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
		File output = picture(media.file(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		upright(output);
		// The head name from the first upload is kept, so the wait can tell when the second upload
		// has replaced it.
		String head = sp().getString("head");
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> !head.equals(sp().getString("head")));
		assertEquals(300, headWidth());
	}

	@Test
	public void rebateIsSharedToWeixinTimeline() {
		logInZhangSan("0");
		MySettingActivity page = openTab();
		ListView list = tasks(page);
		// my_layout is visible for a logged-in member with tasks.
		assertEquals(View.VISIBLE, page.findViewById(R.id.my_layout).getVisibility());
		View brand = row(list, 3);
		assertEquals("可领返现", text(brand, R.id.wannotice));
		// rate_return on a brand task with "可领返现" opens a dialog showing ¥2; its positive button
		// shares to the timeline (scene=1) with member 1's openApp link and stores "fan" as "1".
		brand.findViewById(R.id.rate_return).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("¥2", text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> shared("share scene=1 url=http://shop.example/index.php/Client/openApp?id_member=1"));
		assertTrue(shared("刚刚获得返现2元"));
		assertEquals("1", sp().getString("fan"));
	}

	@Test
	public void profileFromTheSettingsIsSavedThroughUpdateInfo() throws IOException {
		logInZhangSan("0");
		click(openTab(), R.id.setting_set);
		// setting_set swaps the group's current child to SettingActivity.
		SettingActivity settings = (SettingActivity) current();
		click(settings, R.id.setting_guser);
		// The guser row's intent is only recorded, so the test starts UserInfoActivity from it
		// itself.
		UserInfoActivity info = start(UserInfoActivity.class, nextStarted(settings));
		assertEquals("张三", text(info, R.id.setting_userinfo_mingcheng));
		// Stored sex "0" shows as 男; btn_pick_wowman stores "1".
		assertEquals("男", text(info, R.id.setting_userinfo_xingbie));
		assertEquals("北京市朝阳区建国路1号", text(info, R.id.setting_userinfo_myadress));
		click(info, R.id.setting_userinfo_xingbie);
		clickInPopup(R.id.btn_pick_wowman);
		type(info, R.id.setting_userinfo_nianling, "29");
		// tiaoguo sends the profile to updateInfo and finishes; both the preferences and the
		// server's copy must hold the new sex and age.
		click(info, R.id.tiaoguo);
		waitFor(info::isFinishing);
		assertEquals("1", sp().getString("sex"));
		assertEquals("29", sp().getString("age"));
		assertEquals("29", member("age"));
		assertEquals("1", member("sex"));
	}

	@Test
	public void profileAvatarComesFromTheAlbum() throws IOException {
		logInZhangSan("0");
		UserInfoActivity info = start(UserInfoActivity.class, new Intent());
		click(info, R.id.stting_head_photo);
		clickInPopup(R.id.btn_pick_xiangce);
		// The album is asked with ACTION_PICK, and the answer carries a file URI under the cache
		// dir.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(new File(info.getCacheDir(), "DCIM/photo.png"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> !"head1.png".equals(sp().getString("head")));
		assertEquals(sp().getString("head"), member("head"));
		waitFor(() -> showsThePhoto((ImageView) info.findViewById(R.id.stting_head_photo)));
	}

	@Test
	public void settingsRowsDoTheirJobs() throws IOException {
		logInZhangSan("0");
		click(openTab(), R.id.setting_set);
		SettingActivity settings = (SettingActivity) current();
		// The version row shows "v1.0".
		assertEquals("v1.0", text(settings, R.id.version));
		click(settings, R.id.setting_amend);
		assertEquals(AmentCodeActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		// One file in each of the four cache folders from Constant.ConValue; setting_clear plus
		// its confirm dialog must delete all of them.
		File[] cached = { new File(Constant.ConValue.DELETE_PHOTO_PATHS, "a.png"),
				new File(Constant.ConValue.PHOTO_PATHS, "temp.png"),
				new File(Constant.ConValue.DELETE_PHOTO_COMPRESS, "b.jpg"),
				new File(Constant.ConValue.DELETE_PHOTO_CACHE, "c") };
		for (File file : cached) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		click(settings, R.id.setting_clear);
		confirm();
		for (File file : cached) {
			assertTrue(file.getPath(), !file.exists());
		}
		click(settings, R.id.setting_version);
		// The version check ends with the "没有更新" toast.
		waitFor(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));
		click(settings, R.id.setting_weixin);
		assertEquals(WeixinActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		// goregist logs out after a confirm: id_member becomes "" and the button is hidden.
		click(settings, R.id.goregist);
		confirm();
		assertEquals("", sp().getString("id_member"));
		assertEquals(View.GONE, settings.findViewById(R.id.goregist).getVisibility());
	}

	@Test
	public void weixinQrIsShownAndSaved() throws IOException {
		WeixinActivity weixin = start(WeixinActivity.class, new Intent());
		ImageView qr = (ImageView) weixin.findViewById(R.id.weixin_pic);
		// The QR code counts as loaded once a 240-wide bitmap is shown.
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 240);
		click(weixin, R.id.look_weixin);
		File saved = new File(Constant.ConValue.DELETE_PHOTO_PATHS, "weixin.jpg");
		// The save is done when weixin.jpg has bytes and the latest dialog is no longer the
		// progress dialog; a result dialog is then showing.
		waitFor(() -> saved.length() > 0 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// a file now takes the folder's name, so the folder cannot be made again
		saved.delete();
		saved.getParentFile().delete();
		saved.getParentFile().createNewFile();
		click(weixin, R.id.look_weixin);
		waitFor(() -> ShadowToast.showedToast("图片保存失败！"));
	}

	/** My page → 好友: the friends list once myFriend has answered with the given number of friends. */
	private ListView friends(int count) {
		// The card's addfriends opens FriendsActivity in the group; its list is filled when
		// myFriend answers.
		row(tasks(openTab()), 1).findViewById(R.id.addfriends).performClick();
		ListView list = ((PullDownView) current().findViewById(R.id.country_lvcountry)).getListView();
		// The adapter holds the friends plus two rows, a header and a footer, so one friend gives
		// 3.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
		return list;
	}

	@Test
	public void friendsAreListedByLetterAndTheSideBarJumps() {
		logInZhangSan("0");
		ListView list = friends(2);
		FriendsActivity friends = (FriendsActivity) current();
		// Each friend sits under its letter: 李四 under L, then 孙七 under S.
		assertEquals("L", text(row(list, 1), R.id.task_time));
		assertEquals("李四", text(row(list, 1), R.id.title));
		assertEquals("S", text(row(list, 2), R.id.task_time));
		assertEquals("孙七", text(row(list, 2), R.id.title));
		View sideBar = friends.findViewById(R.id.sidrbar);
		assertEquals(View.VISIBLE, sideBar.getVisibility());
		assertEquals(View.GONE, friends.findViewById(R.id.contact_title).getVisibility());
		waitFor(() -> sideBar.getHeight() > 0);
		// The touch lands at 18.5/27 of the side bar's height; for a 540-pixel bar that is y =
		// 370, and it must pick S.
		float s = sideBar.getHeight() * (18.5f / 27);
		long now = SystemClock.uptimeMillis();
		// ACTION_DOWN alone is enough to show the picked letter in the dialog view.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, s, 0));
		assertEquals("S", text(friends, R.id.dialog));
		// the row the list is asked to bring to the top (it is in touch mode)
		assertEquals("孙七", text(row(list, ReflectionHelpers.getField(list, "mResurrectToPosition")), R.id.title));
	}

	@Test
	public void friendWhoOnlyRegisteredIsUnderHashUntilNamed() throws IOException {
		// A new member is registered and logged in to get its id, since the server assigns it.
		call("register", "{\"phone\":\"13900000008\",\"password\":\"123456\",\"city\":\"1\"}");
		String id = call("login", "{\"phone\":\"13900000008\",\"password\":\"123456\"}").getAsJsonObject("memberlist")
				.get("id_member").getAsString();
		logIn(id, "13900000008");
		// Opening member 4's openApp link through LoadingActivity adds member 4 as a friend, shown
		// by the "添加好友成功" toast.
		start(LoadingActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://shop.example/index.php/Client/openApp?id_member=4")));
		waitFor(() -> ShadowToast.showedToast("添加好友成功"));
		logIn("4", "13800000004");
		ListView list = friends(1);
		// Without a name, the new friend is listed under "#", and the side bar still shows.
		assertEquals("#", text(row(list, 1), R.id.task_time));
		assertEquals(View.VISIBLE, current().findViewById(R.id.sidrbar).getVisibility());
		logIn(id, "13900000008");
		put("validate", "0");
		UserInfoActivity info = start(UserInfoActivity.class, new Intent());
		// Once named 赵云 through the profile screen, the same friend moves under Z.
		type(info, R.id.setting_userinfo_mingcheng, "赵云");
		click(info, R.id.tiaoguo);
		waitFor(info::isFinishing);
		logIn("4", "13800000004");
		list = friends(1);
		assertEquals("Z", text(row(list, 1), R.id.task_time));
		assertEquals("赵云", text(row(list, 1), R.id.title));
	}

	@Test
	public void noticesAreListedAndTheMarkCleared() {
		logInZhangSan("0");
		put("notice", "2");
		// the main screen's mark of unread notices
		MainActivity.ticket_showImage = new ImageView(RuntimeEnvironment.getApplication());
		click(openTab(), R.id.setting_notice);
		NoticeActivity notices = (NoticeActivity) current();
		ListView list = (ListView) notices.findViewById(R.id.setting_notice_list);
		// 3 adapter rows, with the two notices at positions 1 and 2.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("您在永辉超市上传的小票已审核通过，获得10个金币。", text(row(list, 1), R.id.notice_showcontent));
		assertEquals("2024-05-02 20:00:00", text(row(list, 2), R.id.notice_sendtime));
		assertEquals(View.GONE, notices.findViewById(R.id.setting_notice_show).getVisibility());
		// Opening the notices clears the stored count to "", hides the main mark and, after the
		// return button, hides the page badge.
		assertEquals("", sp().getString("notice"));
		assertEquals(View.GONE, MainActivity.ticket_showImage.getVisibility());
		click(notices, R.id.setting_notice_retbtn);
		MySettingActivity page = (MySettingActivity) current();
		View badge = ((ViewGroup) page.findViewById(R.id.showbage).getParent()).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void noticesOutOfReachCloseTheLoadingDialog() {
		logInZhangSan("0");
		MainActivity.ticket_showImage = new ImageView(RuntimeEnvironment.getApplication());
		MySettingActivity page = openTab();
		tasks(page);
		// nothing answers there
		Constant.ConValue.PATH = "http://127.0.0.1:1/index.php/Client/";
		click(page, R.id.setting_notice);
		waitFor(() -> ShadowToast.showedToast("请求失败请检查网络是否完好!"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fieldEditorSavesTheDraft() {
		logInZhangSan("0");
		// Field number "4" edits the address, labelled 所在地; submit stores the draft in "address1"
		// and finishes straight away.
		UpdateAmendActivity amend = start(UpdateAmendActivity.class, new Intent().putExtra("number", "4"));
		assertEquals("所在地", text(amend, R.id.textView1));
		type(amend, R.id.userinfo_address, "上海市徐汇区");
		click(amend, R.id.submit);
		assertTrue(amend.isFinishing());
		assertEquals("上海市徐汇区", sp().getString("address1"));
	}

	// ----- the rules

	@Test
	public void loggedOutPageAsksToLogIn() {
		MySettingActivity page = openTab();
		ListView list = tasks(page);
		// Logged out, the list holds only the pull header, the card and the footer, and the card
		// shows 0 gold with the activity line hidden.
		assertEquals(3, list.getAdapter().getCount());
		View card = row(list, 1);
		assertEquals("0", text(card, R.id.gold_number));
		assertEquals(View.GONE, card.findViewById(R.id.setting_activity).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_login).getVisibility());
		click(page, R.id.no_login);
		Intent login = nextStarted(page);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is opened with flag "first", and the notice row also sends a logged-out
		// user to login.
		assertEquals("first", login.getStringExtra("flag"));
		click(page, R.id.setting_notice);
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void memberWithoutTasksFriendsOrNoticesIsInvited() {
		// Member 3 has no tasks, friends or notices on the server.
		logIn("3", "13800000003");
		MainActivity.ticket_showImage = new ImageView(RuntimeEnvironment.getApplication());
		MySettingActivity page = openTab();
		ListView list = tasks(page);
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_task).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.no_login).getVisibility());
		row(list, 1).findViewById(R.id.addfriends).performClick();
		FriendsActivity friends = (FriendsActivity) current();
		View invite = friends.findViewById(R.id.contact_title);
		// With no friends, the invite row is shown and the side bar is hidden.
		waitFor(() -> invite.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, friends.findViewById(R.id.sidrbar).getVisibility());
		invite.performClick();
		AddFriendsActivity add = start(AddFriendsActivity.class, nextStarted(friends));
		// goweixin shares to a chat (scene=0) with member 3's openApp link.
		click(add, R.id.goweixin);
		assertTrue(shared("share scene=0 url=http://shop.example/index.php/Client/openApp?id_member=3"));
		// retbtn brings the page back as the group's current child.
		click(friends, R.id.retbtn);
		click(current(), R.id.setting_notice);
		NoticeActivity notices = (NoticeActivity) current();
		TextView none = (TextView) notices.findViewById(R.id.setting_notice_show);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("暂时还没有通知!", none.getText().toString());
	}

	@Test
	public void refusedUploadKeepsTheHead() throws IOException {
		// a member the server no longer knows
		logIn("9", "13900000009");
		put("head", "head1.png");
		takeAvatar(tasks(openTab()), false);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("head1.png", sp().getString("head"));
	}

	@Test
	public void phoneRowOpensValidationOnceValidatedElseTheChange() {
		// A validated phone opens ValiteActivity; with validate "0" the row opens
		// UpdatePhoneActivity for field number "3".
		logInZhangSan("1");
		UserInfoActivity validated = start(UserInfoActivity.class, new Intent());
		click(validated, R.id.setting_userinfo_phonenumber);
		assertEquals(ValiteActivity.class.getName(), nextStarted(validated).getComponent().getClassName());
		put("validate", "0");
		UserInfoActivity unvalidated = start(UserInfoActivity.class, new Intent());
		click(unvalidated, R.id.setting_userinfo_phonenumber);
		Intent change = nextStarted(unvalidated);
		assertEquals(UpdatePhoneActivity.class.getName(), change.getComponent().getClassName());
		assertEquals("3", change.getStringExtra("number"));
	}
}
