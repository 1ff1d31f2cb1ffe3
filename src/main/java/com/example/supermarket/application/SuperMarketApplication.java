/*
 * Application subclass that, in onCreate, publishes itself through the static application field,
 * starts JPush, hands the application context to MyVolley, FileIO and Constant, creates the photo
 * cache folder and configures the global ImageLoader over it. It also opens the private
 * "SUPERMARKET" preferences file, which every put and get method here reads or writes, so those
 * methods only work after onCreate has run. getNetworkType and isNetworkConnected query
 * ConnectivityManager on each call and keep no state.
 */
package com.example.supermarket.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class SuperMarketApplication extends Application {

	/**
	 * Static handle to the running instance; it stays null until onCreate assigns it.
	 */
	public static SuperMarketApplication application = null;
	private SharedPreferences sharedPreferences = null;

	public final static String PREFS_NAME_APP_SETTING = "SUPERMARKET";// SharedPreferences 文件名
	File cacheDir;
	/**
	 * Codes returned by getNetworkType; 0, meaning no usable network, has no constant.
	 */
	public final static int NETTYPE_WIFI = 1;
	public final static int NETTYPE_CMWAP = 2;
	public final static int NETTYPE_CMNET = 3;

	public static final String CITYID = "CITYID";
	public static final String CITYNAME = "CITYNAME";
	public static final String LOCLCITY = "LOCLCITY";
	public static final String POINT = "POINT";
	
	 public void onCreate() {
        super.onCreate();
        application = this;
        super.onCreate();
        JPushInterface.setDebugMode(true); 
        JPushInterface.init(this);    		
        JPushInterface.getRegistrationID(this);
        MyVolley.init(application.getApplicationContext());
        FileIO.setContext(application.getApplicationContext());

		// Resolved before the image loader is configured, because initImageLoadCofig passes
		// cacheDir to UnlimitedDiscCache.
		cacheDir = StorageUtils.getOwnCacheDirectory(application.getApplicationContext(), "supermarket_photo/Cache");
		if (cacheDir.exists() == false) {
			// 创建文件夹
			cacheDir.mkdirs();
		}
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		sharedPreferences = getSharedPreferences(PREFS_NAME_APP_SETTING, 0);

		Constant.init(this);
		// Runs last so that cacheDir and Constant.init are both in place, as the configuration
		// builder is given Constant.getContext().
		initImageLoadCofig();

	 }
    

	@Override
	public void onTerminate() {
	}
     
	/** * 获取当前网络类型 *  
	 *  
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络 */ 
	public int getNetworkType() { 
		// Stays 0 when there is no active network, for a mobile network with empty extra info, and
		// for network types other than mobile and WiFi.
		int netType = 0; 
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		if (networkInfo == null) { 
			return netType; 
		} 
		int nType = networkInfo.getType(); 
		if (nType == ConnectivityManager.TYPE_MOBILE) { 
			String extraInfo = networkInfo.getExtraInfo(); 
			if(!Utils.isEmpty(extraInfo)){ 
				// Compared after lowercasing, so "CMNET" gives 3, while any other non-empty value
				// such as "cmwap" gives 2.
				if (extraInfo.toLowerCase().equals("cmnet")) { 
					netType = NETTYPE_CMNET; 
		        } else { 
		        	netType = NETTYPE_CMWAP; 
		        } 
		    }
		} else if (nType == ConnectivityManager.TYPE_WIFI) { 
			netType = NETTYPE_WIFI; 
		} 
		return netType; 
	} 
             
	/** 检查网络是否连接 @return */ 
	public boolean isNetworkConnected() {  
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// 方便取用sharedPreferences
	public SharedPreferences getsharePreferences() {
		// Returns the field either way, so the result is null only before onCreate has run.
		if (sharedPreferences != null) {
			return sharedPreferences;
		}
		return null;
	}
	
	/**						//保存用户点击的位置（最近点）
	 * @param point
	 */
	public void putPrePoint(String point){
		
		// commit writes synchronously on the calling thread and its boolean result is ignored;
		// like every put and get here, this throws NullPointerException if called before onCreate
		// has set sharedPreferences.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(POINT, point);
		editor.commit();
	}
	
	public void putCityId(String cityId) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(CITYID, cityId);
		editor.commit();
	}
	
	public void putCityName(String cityName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(CITYNAME, cityName);
		editor.commit();
	}

	public void putLoclCity(String loclCity) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LOCLCITY, loclCity);
		editor.commit();
	}
	
	public String getCityId(){
		// An unset key reads back as the empty string.
		return sharedPreferences.getString(CITYID, "");
	}
	
	public String getCityName(){
		return sharedPreferences.getString(CITYNAME, "");
	}
	
	public String getLoclCity(){
		return sharedPreferences.getString(LOCLCITY, "");	
	}
	
	public String getPrePoint(){
		return sharedPreferences.getString(POINT, "");	
	}
	
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initImageLoadCofig() {

		// 1、得到ImageLoader的唯一实例对象
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 2、构造一个ImageLoaderConfiguration对象（这里使用到了建造者模式）
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Constant.getContext())
			    .threadPriority(Thread.NORM_PRIORITY - 2)
			    .denyCacheImageMultipleSizesInMemory()//禁止在内存中缓存图像的多种大小	
			    .discCacheFileNameGenerator(new Md5FileNameGenerator())//文件名生成器的文件	
			    .memoryCacheSize(2 * 1024 * 1024)//内存缓存大小限制 2MB
			    .discCacheSize(50 * 1024 * 1024)//文件缓存大小限制	
			    .tasksProcessingOrder(QueueProcessingType.LIFO)
			    .discCache(new UnlimitedDiscCache(cacheDir))//没有大小限制和默认的缓存标准	
			    .discCacheFileCount(100)//100个文件	
			    .writeDebugLogs()	
			    .build();
		// 3、完成ImageLoader的初始化
		imageLoader.init(config);

	}

}
