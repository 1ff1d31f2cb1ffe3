package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StandInTest {

	/**
	 * Each call starts a fresh screen, so the attempts in one test do not share field contents.
	 */
	private LoginActivity login(String phone, String password) {
		LoginActivity screen = start(LoginActivity.class, new Intent());
		type(screen, R.id.login_name, phone);
		type(screen, R.id.login_pass, password);
		click(screen, R.id.goLogin);
		return screen;
	}

	@Test
	public void registeredPhoneLogsInAndSavesTheMember() {
		LoginActivity screen = login("13800000001", "123456");
		// Finishing marks a successful reply; the member's id, user name, name and validate flag
		// are stored, but no password is kept.
		waitFor(screen::isFinishing);
		assertEquals("1", sp().getString("id_member"));
		assertEquals("13800000001", sp().getString("APP_LOGIN_USER_NAME"));
		assertEquals("张三", sp().getString("name"));
		assertEquals("0", sp().getString("validate"));
		assertNull(sp().getString("APP_LOGIN_USER_PASSWORD"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheServersDescription() {
		LoginActivity screen = login("13800000001", "000000");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected password shows the server's text, keeps the screen open and stores no member.
		assertTrue(!screen.isFinishing());
		assertEquals(null, sp().getString("id_member"));
	}

	@Test
	public void emptyFieldsShowTheirToasts() {
		// Empty fields are caught before any request is made, so these toasts are checked without
		// waiting.
		login("", "123456");
		assertEquals("邮箱/手机号不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}
}
