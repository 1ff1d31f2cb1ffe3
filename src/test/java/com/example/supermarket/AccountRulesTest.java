/*
 * Checks that the account screens refuse a wrong code, a number already taken and a password under
 * six characters, and that the first two start no next screen.
 */
package com.example.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountRulesTest extends StandInTest {

	@Test
	public void wrongCodeIsRefused() {
		RegistCodeActivity code = start(RegistCodeActivity.class, new Intent().putExtra("phone", "13900000001"));
		click(code, R.id.button1);
		String sent = codeFor("13900000001");
		// Types a code sure to differ from the one sent.
		type(code, R.id.regist_phone, sent.equals("000000") ? "111111" : "000000");
		click(code, R.id.goregist);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(org.robolectric.Shadows.shadowOf(code).getNextStartedActivity());
	}

	@Test
	public void takenPhoneIsRefused() {
		RegistActivity regist = start(RegistActivity.class, new Intent());
		// This is the number other tests log in with, so it counts as registered.
		type(regist, R.id.regist_phone, "13800000001");
		click(regist, R.id.goregist);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(org.robolectric.Shadows.shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void shortPasswordIsRefused() {
		RegistSetActivity set = start(RegistSetActivity.class, new Intent().putExtra("phone", "13900000002"));
		type(set, R.id.regist_phone, "12345");
		click(set, R.id.goregist);
		// Read right after the click with no wait, so the length check must show its toast at
		// once.
		assertEquals("密码少于六位", ShadowToast.getTextOfLatestToast());
	}
}
