/*
 * Full-screen image viewer: takes a thumbnail path from the "url" extra, shows the thumbnail
 * scaled to screen width, then loads the full-size image into the same view behind a loading
 * dialog. Any touch, or goBack, closes it.
 */
package com.example.supermarket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.view.ImageLoadingDialog;

public class ImageShower extends Activity 
{
	private ImageLoadingDialog dialog;
	   @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.imageshower);
			String smalurlString=this.getIntent().getStringExtra("url");
			// The full-size path is the thumbnail path with every "128_" removed, e.g.
			// "p/128_a.jpg" becomes "p/a.jpg"; the extra must be present, since replace is called
			// on it directly.
			String bigurlString=smalurlString.replace("128_", "");

			
			ImageView image=(ImageView)this.findViewById(R.id.imageshow);
			AsynImageLoader loader=new AsynImageLoader();
			Bitmap bitmap =loader.loadDrawableFromNet(null, Constant.ConValue.PHOTO_PATH+smalurlString);
			// If the thumbnail bitmap is null, nothing is displayed and the full-size image is
			// never requested.
			if(bitmap!=null){
			image.setImageBitmap(AsynImageLoader.scaleToScreenWidth(bitmap));
			dialog = new ImageLoadingDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			loader.loadDrawableFromNet(image, Constant.ConValue.PHOTO_PATH+bigurlString, handler);
			}
			
		}
		    
		/**
		 * Any message from the loader closes the dialog; the message's content is not read.
		 */
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		 };

		@Override
		public void onDestroy()
		{

			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			super.onDestroy();
		}
		@Override
		public boolean onTouchEvent(MotionEvent event){
			this.finish();
			return true;
		}
		   
		public void goBack(View view)
		{
			this.finish();
		}
}
