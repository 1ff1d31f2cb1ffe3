/*
 * Walks each account flow screen by screen, starting every next activity from the intent the
 * previous one launched, and checks where the flow ends: on the login screen, in stored
 * preferences, or with finished screens. Passwords set in the flows are proven by logging in with
 * them through the login screen. The last test checks that ImageShower replaces the small image it
 * starts from.
 */
package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountFlowsTest extends StandInTest {

	/**
	 * Reads a view's text by id; the id must name a TextView.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Asks for the SMS code on a code screen, types it and goes on. */
	private static Intent passCode(android.app.Activity screen, String phone) {
		click(screen, R.id.button1);
		// On these screens the code is typed into the field with id regist_phone.
		type(screen, R.id.regist_phone, codeFor(phone));
		click(screen, R.id.goregist);
		// The intent the code screen launches, for the caller to start.
		return nextStarted(screen);
	}

	private static boolean logsIn(String phone, String password) {
		// Starts a fresh login screen and waits until it either finishes or shows the
		// wrong-password toast. A finished screen is reported as success.
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_name, phone);
		type(login, R.id.login_pass, password);
		click(login, R.id.goLogin);
		waitFor(() -> login.isFinishing() || "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		return login.isFinishing();
	}

	@Test
	public void registerLeadsToLoginWithTheNewNumber() {
		RegistActivity regist = start(RegistActivity.class, new Intent());
		type(regist, R.id.regist_phone, "13900000009");
		click(regist, R.id.goregist);
		RegistCodeActivity code = start(RegistCodeActivity.class, nextStarted(regist));
		// The code screen shows the number carried over from the first screen.
		assertEquals("13900000009", text(code, R.id.showtext));
		RegistSetActivity set = start(RegistSetActivity.class, passCode(code, "13900000009"));
		// On this screen too, the regist_phone field takes the new password.
		type(set, R.id.regist_phone, "abcdef");
		click(set, R.id.goregist);
		Intent toLogin = nextStarted(set);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The login screen opened by the flow arrives with the new number already filled in.
		assertEquals("13900000009", text(start(LoginActivity.class, toLogin), R.id.login_name));
		assertTrue(logsIn("13900000009", "abcdef"));
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		ForgetPassActivity forget = start(ForgetPassActivity.class, new Intent());
		type(forget, R.id.regist_phones, "13800000002");
		click(forget, R.id.goregists);
		ForgetCodeActivity code = start(ForgetCodeActivity.class, nextStarted(forget));
		ForgetSetActivity set = start(ForgetSetActivity.class, passCode(code, "13800000002"));
		// Same chain as registering, but the new password replaces the old one for a number that
		// already exists.
		type(set, R.id.regist_phone, "newpass2");
		click(set, R.id.goregist);
		assertEquals(LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());
		assertTrue(logsIn("13800000002", "newpass2"));
	}

	@Test
	public void loggedInMemberChangesPassword() {
		logIn("1", "13800000001");
		AmentCodeActivity code = start(AmentCodeActivity.class, new Intent());
		// The code screen gets an empty intent, so the code typed is the one for the logged-in
		// number.
		AmendActivity amend = start(AmendActivity.class, passCode(code, "13800000001"));
		type(amend, R.id.new_pass, "changed1");
		click(amend, R.id.gosave);
		Intent toLogin = nextStarted(amend);
		// The login intent carries the number under "ph".
		assertEquals("13800000001", toLogin.getStringExtra("ph"));
		assertTrue(logsIn("13800000001", "changed1"));
	}

	@Test
	public void changedPhoneIsSavedOnceItsCodeIsChecked() {
		logIn("1", "13800000001");
		UpdatePhoneActivity update = start(UpdatePhoneActivity.class, new Intent());
		type(update, R.id.login_name, "13700000007");
		click(update, R.id.gopass);
		PhoneCodeActivity code = start(PhoneCodeActivity.class, nextStarted(update));
		click(code, R.id.button1);
		type(code, R.id.regist_phone, codeFor("13700000007"));
		click(code, R.id.goregist);
		// Both the code screen and the screen that opened it finish once the code is accepted.
		waitFor(code::isFinishing);
		// The new number is stored under "phone1".
		assertEquals("13700000007", sp().getString("phone1"));
		assertTrue(update.isFinishing());
	}

	@Test
	public void verifiedPhoneSavesValidate() {
		logIn("2", "13800000002");
		// Taken before the flow starts, for the comparison at the end.
		long before = dispatchers();
		ValiteActivity valite = start(ValiteActivity.class, new Intent());
		type(valite, R.id.regist_phone, "13600000006");
		click(valite, R.id.goregist);
		ValiteCodeActivity code = start(ValiteCodeActivity.class, nextStarted(valite));
		click(code, R.id.button1);
		type(code, R.id.regist_phone, codeFor("13600000006"));
		click(code, R.id.goregist);
		waitFor(code::isFinishing);
		// After a good code, validate is stored as the text "1".
		assertEquals("1", sp().getString("validate"));
		assertTrue(valite.isFinishing());
		// The code and the phone went through the app's one queue, which started no new threads.
		assertTrue(dispatchers() <= before);
	}

	@Test
	public void phoneSetValidatesTheTypedPhone() {
		logIn("1", "13800000001");
		PhoneSetActivity set = start(PhoneSetActivity.class, new Intent());
		type(set, R.id.check_phone, "13500000005");
		// No code step here: once the screen finishes, the typed number is saved as "phone" and
		// validate is set to "1".
		click(set, R.id.gocheck);
		waitFor(set::isFinishing);
		assertEquals("1", sp().getString("validate"));
		assertEquals("13500000005", sp().getString("phone"));
	}

	@Test
	public void imageShowerShowsTheLargeImage() {
		// The start stores the screen width, and a list row has already loaded the small image.
		Constant.ConValue.screenWidth = 480;
		// The row loads the full PHOTO_PATH address of the same file that the shower is given by
		// name alone.
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		new AsynImageLoader().loadDrawableFromNet(row, Constant.ConValue.PHOTO_PATH + "128_goods1.png");
		waitFor(() -> row.getDrawable() != null);
		ImageShower shower = start(ImageShower.class, new Intent().putExtra("url", "128_goods1.png"));
		ImageView image = (ImageView) shower.findViewById(R.id.imageshow);
		// The small image shows first, scaled to the screen width less 20, with the loading dialog;
		// once the dialog closes the large one has replaced it.
		Dialog loading = ShadowDialog.getLatestDialog();
		// Waits on this dialog object itself, taken before it can close.
		waitFor(() -> !loading.isShowing());
		// 480 - 20 = 460, so any other bitmap width shows that the scaled small image is gone.
		assertNotEquals(460, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
