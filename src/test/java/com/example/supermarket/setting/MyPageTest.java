package com.example.supermarket.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.google.gson.JsonParser;
import com.example.supermarket.R;
import com.example.supermarket.StandInTest;
import com.example.supermarket.UpdatePhoneActivity;
import com.example.supermarket.ValiteActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest extends StandInTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The device's SD card is in. */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Member 1 logged in, as LoginActivity stores it. */
	private static void logInZhangSan() {
		logIn("1", "13800000001");
		SpUtil sp = sp();
		sp.putVal("name", "张三");
		sp.putVal("sex", "0");
		sp.putVal("age", "28");
		sp.putVal("address", "北京市朝阳区建国路1号");
		sp.putVal("head", "head1.png");
		sp.putVal("validate", "0");
		sp.commit();
	}

	/** Taps a button of the popup window that is showing. */
	private static void clickInPopup(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	/** Whether the view shows the device's (blue) picture, after its trip through JPEG. */
	private static boolean showsThePhoto(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
		return Math.abs(Color.red(pixel) - 0x33) < 8 && Math.abs(Color.blue(pixel) - 0xcc) < 8;
	}

	/** The device's picture: a plain 400x300 photo written where the host was asked to put it. */
	private static File picture(File file) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Member 1's field as the stand-in keeps it (its login answer). */
	private static String member(String field) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "index.php/Client/login").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("json=" + URLEncoder.encode("{\"phone\":\"13800000001\",\"password\":\"123456\"}", "UTF-8")).getBytes());
		String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("memberlist").get(field).getAsString();
	}

	@Test
	public void profileIsSavedThroughUpdateInfo() throws IOException {
		logInZhangSan();
		UserInfoActivity info = start(UserInfoActivity.class, new Intent());
		assertEquals("张三", text(info, R.id.setting_userinfo_mingcheng));
		assertEquals("男", text(info, R.id.setting_userinfo_xingbie));
		click(info, R.id.setting_userinfo_xingbie);
		clickInPopup(R.id.btn_pick_wowman);
		type(info, R.id.setting_userinfo_nianling, "29");
		click(info, R.id.tiaoguo);
		waitFor(info::isFinishing);
		assertEquals("1", sp().getString("sex"));
		assertEquals("29", sp().getString("age"));
		assertEquals("29", member("age"));
	}

	@Test
	public void profileAvatarComesFromTheAlbum() throws IOException {
		logInZhangSan();
		UserInfoActivity info = start(UserInfoActivity.class, new Intent());
		click(info, R.id.stting_head_photo);
		clickInPopup(R.id.btn_pick_xiangce);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(new File(info.getCacheDir(), "DCIM/photo.png"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> !"head1.png".equals(sp().getString("head")));
		assertEquals(sp().getString("head"), member("head"));
		ImageView head = (ImageView) info.findViewById(R.id.stting_head_photo);
		waitFor(() -> showsThePhoto(head));
	}

	@Test
	public void weixinQrIsShownAndSaved() {
		WeixinActivity weixin = start(WeixinActivity.class, new Intent());
		ImageView qr = (ImageView) weixin.findViewById(R.id.weixin_pic);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 240);
		click(weixin, R.id.look_weixin);
		File saved = new File(Constant.ConValue.DELETE_PHOTO_PATHS, "weixin.jpg");
		waitFor(() -> saved.length() > 0 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fieldEditorSavesTheDraft() {
		logIn("1", "13800000001");
		UpdateAmendActivity amend = start(UpdateAmendActivity.class, new Intent().putExtra("number", "4"));
		assertEquals("所在地", text(amend, R.id.textView1));
		type(amend, R.id.userinfo_address, "上海市徐汇区");
		click(amend, R.id.submit);
		assertTrue(amend.isFinishing());
		assertEquals("上海市徐汇区", sp().getString("address1"));
	}
}
