/*
 * Holds a camera tips panel that is inflated once, laid over the activity's content at full size,
 * and starts hidden. It is shown and hidden by sliding it in from or out to the bottom, and both
 * of its buttons hide it. Because the visibility flag is static, every instance reads and writes
 * one shared state.
 */
package com.example.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.lib.SpUtil;
import com.example.supermarket.R;

/**
 * 说明： 弹窗界面：从底部滑入/滑出的相机提示视图
 */

public class CameraFunc {
    public static final String CITY_CHOSE_RECEIVE = "CITY_CHOSE_RECEIVE";
    private Activity activity;
    private LayoutInflater inflater;
    private View view;
	private ImageButton close;
    private Button restart;
    public static String name = "";
    /**
     * Static, so the instance getter and every show or hide call share this one flag.
     */
    public static boolean isVisibile = false;
    SpUtil sp;
	
	public boolean isVisibile() {
		return isVisibile;
	}
	
	public CameraFunc(Activity context) {
		activity = context;
		inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.fragment_tips_camera, null);
		activity.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView();
			}
		});
		// Starts hidden, so the first showOrGoneView call slides the panel in.
		isVisibile = false;
		view.setVisibility(View.GONE);
		sp = new SpUtil(context);

        restart = (Button) view.findViewById(R.id.start_camara);
        restart.setOnClickListener(onClickListener);
	}
	
	public void removeView() {
		isVisibile = false;
		view.setVisibility(View.GONE);
		// The view is set GONE before the slide-out animation starts on it.
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
	}
	
	public void VisibileView() {
		isVisibile = true;
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
	}
	
	/**
	 * Flips the shared flag and returns its new value, true meaning the panel is now shown.
	 */
	public boolean showOrGoneView() {
		if(isVisibile) {
			isVisibile = false;
			view.setVisibility(View.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
		} else {
			isVisibile = true;
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
		}
		return isVisibile;
	}

    View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
           removeView();
        }
    };

}
