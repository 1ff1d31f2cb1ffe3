/*
 * Loads images for ImageViews through three tiers: a PNG under ALBUM_PATH named after the URL's
 * last segment, a map of soft references, and finally a callback run on a new thread. A disk hit
 * is decoded down-sampled on the calling thread and set on the view. A memory hit is returned
 * without touching the view. A miss returns null while the thread caches the bitmap, writes it to
 * disk, and posts it to a Handler that shows it or a default drawable. The variant taking a
 * Handler also messages it when the disk or network path finishes.
 */
package com.example.lib;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.example.supermarket.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsynImageLoader {
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry falls
	 * through to a reload. Synchronized, as the load threads put into it while the UI thread reads.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Maps each URL to the first ImageView registered for it; a later view for the same URL does
	 * not replace the entry.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * Disk cache folder shared by all loads. Two URLs ending in the same file name map to the same
	 * file here.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory()+"/supermarket_photo";

	/**
	 * Corner radius passed to getRoundedCornerBitmap on every load.
	 */
	private static final float round=0;

	/**
	 * Fetches over the network through loadImageFromNet when neither disk nor memory holds the
	 * URL.
	 */
	public Bitmap loadDrawableFromNet(final ImageView imageView,
			final String imageUrl) {

		
		return loadDrawable(imageView, imageUrl,	new LoadCallBack() {
			@Override
			public Bitmap load(String url) {

				return loadImageFromNet(url);

			}
		});

	}
	public Bitmap loadDrawableFromNet(final ImageView imageView,
			final String imageUrl,final Handler dialog) {

		
		return loadDrawable(imageView, imageUrl,	new LoadCallBack() {
			@Override
			public Bitmap load(String url) {

				return loadImageFromNet(url);

			}
		},dialog);

	}

	/**
	 * Here imageUrl is a local file path. On a miss it is read with decodeFile, and its last
	 * segment also names the disk-cache copy.
	 */
	public Bitmap loadDrawableFromLocal(final ImageView imageView,
			final String imageUrl) {
		
		return loadDrawable(imageView, imageUrl,
				new LoadCallBack() {
					@Override
					public Bitmap load(String url) {
						return loadImageFromLocal(url);
					}
				});
		
	}

	private Bitmap loadDrawable(final ImageView imageView,
			final String imageUrl, final LoadCallBack load) {
	
		String[] s=imageUrl.split("/");
		String filename=null;
		if(s.length>0){
			filename=s[s.length-1];
		}
		String filepath=ALBUM_PATH+"/"+filename;
		File dirFile = new File(filepath);
		if(dirFile.exists()){
				
			BitmapFactory.Options options=new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight and decodes no pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds=true;
			Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
			
			// Targets about 128*128 pixels. A 1000x800 file gives ceil(sqrt(800000/16384)) = 7,
			// which rounds up to 8, so it decodes at 125x100.
			options.inSampleSize=computeSampleSize(options, -1, 128*128);	
			options.inJustDecodeBounds=false;			
			bitmap= BitmapFactory.decodeFile(filepath, options);
			if(bitmap!=null){
				bitmap=getRoundedCornerBitmap(bitmap, round);
				if(imageView!=null)imageView.setImageBitmap(bitmap);		
			}
			return bitmap;
			
		} else {
			
			// A memory hit is returned to the caller without being set on imageView.
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				Bitmap bitmap = softReference.get();
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					return bitmap;
				}
			}
			
			if(!imageViews.containsKey(imageUrl)){
				imageViews.put(imageUrl, imageView);
			}
					
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, such as the UI thread. handleMessage then runs on that thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					Bitmap bitmap = (Bitmap) msg.obj;
										
					
					if(bitmap!=null){
						bitmap=getRoundedCornerBitmap(bitmap, round);
						if(imageView!=null)imageView.setImageBitmap(bitmap);	
					}else{
						// A failed load shows the default commodity drawable, decoded through
						// FileIO's context.
						bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.commodity_logo_default);
						
						if(imageView!=null&&bitmap!=null)imageView.setImageBitmap(bitmap);
					}
					
										
				}
			};

			new Thread() {

				@Override
				public void run() {
					Bitmap bitmap = null;

					bitmap = load.load(imageUrl);

					
					// Only a successful load is cached and saved, so a URL that failed is fetched
					// again on the next call.
					if (bitmap != null) {
						
						int width=bitmap.getWidth();
						int height=bitmap.getHeight();
						
						imageCache.put(imageUrl,
								new SoftReference<Bitmap>(bitmap));
						String[] s=imageUrl.split("/");
						String filename=null;
						if(s.length>0){
							filename=s[s.length-1];
						}
						try{
							saveFile(bitmap, filename);
						}catch(IOException e){
							e.printStackTrace();
						}
					}

					// Posts the result even when it is null, so the view gets either the bitmap or
					// the default image.
					Message message = handler.obtainMessage(0, bitmap);

					handler.sendMessage(message);

				}

			}.start();

		}

		return null;

	}

	private Bitmap loadDrawable(final ImageView imageView,
			final String imageUrl, final LoadCallBack load,
			final Handler dialog) {

		String[] s=imageUrl.split("/");
		String filename=null;
		if(s.length>0){
			filename=s[s.length-1];
		}
		String filepath=ALBUM_PATH+"/"+filename;
		File dirFile = new File(filepath);
		if(dirFile.exists()){
				
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
			
			options.inSampleSize=computeSampleSize(options, -1, 128*128);
			options.inJustDecodeBounds=false;			
			bitmap= BitmapFactory.decodeFile(filepath, options);
			if(bitmap!=null){
				bitmap=getRoundedCornerBitmap(bitmap, round);
				if(imageView!=null)imageView.setImageBitmap(bitmap);
			}
			// The dialog handler is messaged on the disk path and after a network result is shown,
			// but not on a memory hit.
			dialog.sendMessage(dialog.obtainMessage());
			return bitmap;
			
		}else {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				Bitmap bitmap = softReference.get();
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					Log.d("width", String.valueOf(width));
					Log.d("height", String.valueOf(height));
					return bitmap;
				}
			}
			if(!imageViews.containsKey(imageUrl)){
				imageViews.put(imageUrl, imageView);
			}
					
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					int iRet = computeSampleSize(opts, -1, 800 * 1024);
					opts.inSampleSize = iRet;
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = (Bitmap) msg.obj;
					
					if(bitmap!=null){
						bitmap=getRoundedCornerBitmap(bitmap, round);
						if(imageView!=null)imageView.setImageBitmap(bitmap);


					}else{
						bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.commodity_logo_default);
						if(imageView!=null)imageView.setImageBitmap(bitmap);
					}
					dialog.sendMessage(dialog.obtainMessage());

				}
			};
			new Thread() {

				@Override
				public void run() {
					Bitmap bitmap = null;

					bitmap = load.load(imageUrl);

					if (bitmap != null) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						imageCache.put(imageUrl,
								new SoftReference<Bitmap>(bitmap));
						
						String[] s=imageUrl.split("/");
						String filename=null;
						if(s.length>0){
							filename=s[s.length-1];
						}
						try{
							saveFile(bitmap, filename);
						}catch(IOException e){
							e.printStackTrace();
						}
						
					}

					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);

				}
			}.start();

		}

		return null;
	}

	public Bitmap loadImageFromNet(String url) {
		InputStream in = null;
		URL onLineUrl;
		try {
			onLineUrl = new URL(url);
			// getContent is called once, opening one connection; its stream is closed once decoded.
			Object content = onLineUrl.getContent();
			if (content != null) {
				in = (InputStream) content;
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the URL is malformed or the fetch fails, in stays null and decodeStream returns null.
		Options options = new Options();
		// RGB_565 stores two bytes per pixel and drops alpha, which halves memory compared with
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	public Bitmap loadImageFromLocal(String path) {
		return BitmapFactory.decodeFile(path);
	}

	private interface LoadCallBack {
		Bitmap load(String url);
	}
	
	
	public  void saveFile(Bitmap bm,String fileName)throws IOException{
		// mkdir creates only the last folder, so the external storage directory itself must
		// already exist.
		File dirFile=new File(ALBUM_PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		String filepath=ALBUM_PATH+"/"+fileName;
		File myCaptureFile=new File(filepath);
		BufferedOutputStream bos=new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Written as PNG whatever the file name says. PNG is lossless, so the quality value 80 is
		// ignored.
		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
	}
	
	public  static Bitmap scaleToScreenWidth(Bitmap bm) {
        int bm_width = bm.getWidth();
        int bm_height = bm.getHeight();
        // Fits the width to the screen minus 20 pixels and keeps the aspect ratio. With
        // screenWidth 720, a 350x200 bitmap scales by 2.0 to 700x400.
        int view_width = Constant.ConValue.screenWidth-20;

        float scale = view_width / (float) (bm_width);
        int ok_height = (int) (bm_height * scale);

        Matrix matrix = new Matrix();
        matrix.postScale(view_width, ok_height);

        Bitmap resizeBitmap = Bitmap.createScaledBitmap(bm, view_width,
                ok_height, true);

        return resizeBitmap;
}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
	     
	     BitmapFactory.Options opts = new BitmapFactory.Options();
	      opts.inJustDecodeBounds = true;
	      int iRet = computeSampleSize(opts, -1, 800 * 1024);
	      opts.inSampleSize = iRet;
	      opts.inJustDecodeBounds = false;
	       
	    // Draws a mask rectangle inset by one pixel with radius roundPx, then paints bitmap
	    // through SRC_IN so only pixels inside the mask survive. With roundPx 0 the result is the
	    // image with a transparent one-pixel edge.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	        .getHeight(), Config.ARGB_8888);
	    
	    Canvas canvas = new Canvas(output);
	    
	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(1, 1,bitmap.getWidth()-1, bitmap.getHeight()-1);
	    
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	    
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	     
	    return output;
	  }
	
	/**
	 * Rounds the initial estimate up to a power of two when it is 8 or less, and up to a multiple
	 * of 8 when it is larger: 7 becomes 8, and 13 becomes 16.
	 */
	public static  int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		int roundedSize ;
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		
		return roundedSize;
	}

	/**
	 * A value of -1 disables a limit. lowerBound is the smallest factor that keeps the pixel count
	 * under maxNumOfPixels. upperBound keeps both sides at least minSideLength, or is 128 when
	 * unset; for 1000x800 with minSideLength 100 it is min(10, 8) = 8.
	 */
	private static int  computeInitialSampleSize(Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

}
