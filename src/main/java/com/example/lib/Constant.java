/*
 * Holds app-wide mutable settings and layout tables. `init` stores a context and fills every path
 * field of `ConValue` from the server base and the external storage root, so those path fields
 * stay null until `init` runs. Other classes then read `ConValue` statically: the server paths,
 * the local cache and photo directories, the screen size fields and the parallel tab arrays.
 */
package com.example.lib;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.example.supermarket.R;
import com.example.supermarket.collect.CollectGroupTab;
import com.example.supermarket.map.MapGroupTab;
import com.example.supermarket.search.SearchGroupTab;
import com.example.supermarket.setting.SettingGroupTab;

/**
 * 全局常量：服务器地址、本地目录、请求重试参数
 */
public class Constant {

	/** 下次进入页面时是否切换软键盘 */
	public static boolean iskey = false;
	public static int retcount = 0;

	/**
	 * Set only by `init`, so `getContext` returns null before `init` has run.
	 */
	private static Context context;

	/**
	 * The server's base URL is one setting, the system property "supermarket.server"
	 * (ConValue.SERVER by default); every server path is built from it here.
	 */
	public static void init(Context c) {
		context = c;
		// The system property overrides the built-in base. If the property is absent, `SERVER` is
		// used.
		String server = System.getProperty("supermarket.server", ConValue.SERVER);
		// Each server path is the base with a suffix appended, so the base must end with "/". For
		// example, a base "X/" gives "X/index.php/Client/".
		ConValue.PATH = server + "index.php/Client/";
		ConValue.ACC_PATH = server + "index.php/Account/";
		ConValue.UPLOADINFO = server + "index.php/Upload/";
		ConValue.PHOTO_PATH = server + "Uploads/";
		ConValue.AD_PATH = Environment.getExternalStorageDirectory() + "/supermarket/";
		// Market list cache files share the same directory as the ad cache.
		ConValue.MARKET_PATH = ConValue.AD_PATH;
		// This photo root has no trailing "/", so the derived paths below add their own
		// separators.
		ConValue.DELETE_PHOTO_PATHS = Environment.getExternalStorageDirectory() + "/supermarket_photo";
		// This path ends with "/" so that a file name can be appended directly, as `CameraPhoto`
		// does with "temp.png".
		ConValue.PHOTO_PATHS = ConValue.DELETE_PHOTO_PATHS + "/camera/";
		ConValue.DELETE_PHOTO_COMPRESS = ConValue.DELETE_PHOTO_PATHS + "/compress";
		ConValue.DELETE_PHOTO_CACHE = ConValue.DELETE_PHOTO_PATHS + "/Cache";
	}

	public static Context getContext() {
		return context;
	}

	/** 设备标识 */
	public static String getLocaldeviceId(Context c) {
		// Returns the `ANDROID_ID` value from secure settings.
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isCellphone(String phone) {
		// `matches` tests the whole string: a "1", a digit from 3 to 9, then nine more digits, 11
		// digits in all. "13800000000" passes, "12800000000" fails on its second digit, and null
		// returns false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static class ConValue {
		/**
		 * Used only when the "supermarket.server" property is not set.
		 */
		public static final String SERVER = "http://127.0.0.1:8080/";
		public static String PATH;
		public static String ACC_PATH;
		public static String UPLOADINFO;
		public static String PHOTO_PATH;

		/** 本地缓存文件（城市、分类、广告、超市列表）的目录 */
		public static String AD_PATH;
		public static String MARKET_PATH;

		/** 设置里清除缓存的目录：图片相册（AsynImageLoader）、拍照、压缩、图片加载器的缓存 */
		public static String DELETE_PHOTO_PATHS;
		public static String PHOTO_PATHS;
		public static String DELETE_PHOTO_COMPRESS;
		public static String DELETE_PHOTO_CACHE;

		/** 本地缓存文件的DES密钥，也是配置文件名 */
		public static final String DES_KEY = "supermarket";

		public static final int TIME_OUT = 10000;
		public static final int ORDER = 1;
		public static final float ORDER_TIME = 1f;

		/**
		 * Both stay 0 until some caller assigns them.
		 */
		public static int screenWidth;
		public static int screenHeight;

		/** 定位失败时的默认坐标（经度,纬度） */
		public static String LOCAL_POINT = "116.397428,39.90923";
		public static boolean IS_SAME_CITY = false;

		/** 四个标签页：附近超市、拍小票活动、优惠券、我的 */
		public static Class<?>[] mTabClassArray = { MapGroupTab.class, SearchGroupTab.class,
				CollectGroupTab.class, SettingGroupTab.class };
		/**
		 * The four tab arrays are parallel: index i in each one describes the same tab, so a tab
		 * added to one array must be added to all four.
		 */
		public static String[] mTextviewArray = { "超市", "拍小票", "优惠券", "我的" };
		public static int[] mImageViewArray = { R.drawable.tab_market, R.drawable.tab_take,
				R.drawable.tab_coupon, R.drawable.tab_my };
		/**
		 * These drawables sit at the same indexes as `mImageViewArray`, one per tab.
		 */
		public static int[] cImageViewArray = { R.drawable.tab_market_on, R.drawable.tab_take_on,
				R.drawable.tab_coupon_on, R.drawable.tab_my_on };
	}
}
