package com.example.supermarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.lib.SpUtil;
import com.example.supermarket.util.MyVolley;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Runs the real screens against the server stand-in, started once for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	/**
	 * Shared by the tests of a class; a new server, on a new port, starts for each class.
	 */
	protected static StandInServer server;
	private static final Map<String, String> codes = new HashMap<String, String>();
	/**
	 * StandInServer.LOG outlives each class, so its handler is added only once per JVM rather than
	 * once per class.
	 */
	private static boolean codesHeard;
	/**
	 * A log line such as "sendCode phone=13800000001 ... code=123456" records code 123456 for that
	 * phone.
	 */
	private static final Pattern CODE = Pattern.compile("sendCode phone=(\\d+) .* code=(\\d+)");

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port.
		server = new StandInServer(0, new File("stubs/server/data"));
		server.start();
		// Set again for every class, since each class has a new port.
		System.setProperty("supermarket.server", server.url());
		if (codesHeard) {
			return;
		}
		codesHeard = true;
		StandInServer.LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				Matcher m = CODE.matcher(record.getMessage());
				if (m.find()) {
					codes.put(m.group(1), m.group(2));
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/** A reply still on its way must not reach the next test's screens. */
	@After
	public void dropRequests() {
		// Cancel first so no queued reply is delivered, then stop the network threads counted by
		// dispatchers.
		MyVolley.getRequestQueue().cancelAll(request -> true);
		MyVolley.getRequestQueue().stop();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper, where Volley delivers its replies, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Give up after 30 seconds with an assertion error rather than hang.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Replies are delivered on the main looper, so it is idled between checks; the sleep
			// gives the network threads time.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The request queues' network threads now running. */
	protected static long dispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** The SMS code that the stand-in printed for the phone, once it has. */
	protected static String codeFor(String phone) {
		waitFor(() -> codes.containsKey(phone));
		// Removed, so a later code for the same phone is waited for afresh.
		return codes.remove(phone);
	}

	protected static SpUtil sp() {
		return new SpUtil(RuntimeEnvironment.getApplication());
	}

	/** Stores a logged-in member as LoginActivity does. */
	protected static void logIn(String idMember, String phone) {
		SpUtil sp = sp();
		sp.putVal("APP_LOGIN_USER_NAME", phone);
		sp.putVal("id_member", idMember);
		sp.putVal("phone", phone);
		// Committed before returning, so the screens built next read the member.
		sp.commit();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		view.performClick();
	}

	/** Waits for the screen to start the next one and answers its intent. */
	protected static Intent nextStarted(Activity screen) {
		// getNextStartedActivity hands each intent out only once, so it is kept the moment it is
		// seen.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}
}
