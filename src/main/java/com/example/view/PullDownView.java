/*
 * A vertical container that owns a ScrollOverListView and a load-more footer, and turns the list's
 * touch callbacks into onRefresh and onMore calls on an OnPullDownListener. A refresh starts when
 * the list raises its static canRefleash flag on release, which onMotionUp reads and clears; a
 * load-more starts from a footer click or a pull at the bottom and is guarded by mIsFetchMoreing.
 * Callers end each cycle with RefreshComplete or notifyDidMore, which post to a Handler on the
 * thread that built the view, so the header and footer are reset there.
 */
package com.example.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * LinearLayout that wraps ScrollOverListView and adds a footer for loading more plus the refresh
 * and load-more callbacks.
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener
{
	/**
	 * Minimum finger travel in raw pixels from the down point before a move reaches the list's
	 * pull and scroll handling.
	 */
	private static final int START_PULL_DEVIATION = 50;
    
    private OnPullDownListener mOnPullDownListener;
    
	private ScrollOverListView mListView;

    private RelativeLayout mFooterView;
    
    private TextView mFooterTextView;
    private ProgressBar mFooterLoadingView;
    
    private boolean mIsPullUpDone;
    private float mMotionDownLastY;
    
    /**
     * True from the start of a load-more until the WHAT_DID_MORE message is handled; blocks
     * repeated onMore calls in between.
     */
    private boolean mIsFetchMoreing;
    private boolean mEnableAutoFetchMore;
    
    /**
     * Tracks whether mFooterView is attached, so repeated addFootView or removeFootView calls do
     * nothing.
     */
    private boolean isAddFootView = false;
    
    private static final int WHAT_DID_REFRESH = 3;	
    
	private static final int WHAT_DID_MORE = 5;
	
    /**
     * Runs the completion steps on the Handler's thread, so notifyDidMore and RefreshComplete may
     * be called from a background thread.
     */
    private Handler mUIHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
			{
			case WHAT_DID_REFRESH:
				// Collapses the header and stamps the update time.
				mListView.onRefreshComplete();
				break;
			case WHAT_DID_MORE:
				// 更新数据
				mIsFetchMoreing = false;
				mFooterTextView.setText("加载更多");
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
            
        }
    };  
    public void notifyDidMore()
    {
    	mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
    }  
    
    public void RefreshComplete(){
    	mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
    }
     
    public void setOnPullDownListener(OnPullDownListener listener)
    {
        mOnPullDownListener = listener;
    }

    public ListView getListView()
    {
        return mListView;
    }

	public void enableAutoFetchMore(boolean enable, int index)
	{
	    if (enable)
	    {
	        // index is how many rows from the end count as the bottom; with 1, only the last row's
	        // appearance counts.
	        mListView.setBottomPosition(index);
	    }
	    else
	    {
	        // Disabling only hides the spinner; the list's bottom position keeps its old value.
	        mFooterLoadingView.setVisibility(View.GONE);
	    }
	    
	    mEnableAutoFetchMore = enable;
	}

    private void initHeaderViewAndFooterViewAndListView(Context context)
    {
        // 设置布局方向
        setOrientation(LinearLayout.VERTICAL);

        // 初始化Footer
        mFooterView = (RelativeLayout)
                LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
        // The footer is built here but only attached to the list by addFootView.
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
        mFooterView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks while a load is in flight are ignored.
				if (!mIsFetchMoreing)
				{
					mIsFetchMoreing = true;
					
					// 更新地脚提示
					mFooterTextView.setText("数据加载中...");
					mFooterLoadingView.setVisibility(View.VISIBLE);
					
					mOnPullDownListener.onMore();
				}
			}
		});

        // 初始化ListView
        mListView = new ScrollOverListView(context);
        // Every touch callback from the list comes to this view.
        mListView.setOnScrollOverListener(this);
        // A transparent cache color hint keeps the list from drawing a solid background while it
        // scrolls.
        mListView.setCacheColorHint(0);
        addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        // A no-op default so callbacks are harmless before setOnPullDownListener is called.
        mOnPullDownListener = new OnPullDownListener()
        {   
            @Override
            public void onRefresh()
            {
            }

            @Override
            public void onMore()
            {
            }
        };
    }
    
    public PullDownView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initHeaderViewAndFooterViewAndListView(context);
    }   
    
    public PullDownView(Context context)
    {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
    }  
    
    public void removeFootView(){
	    	if(isAddFootView){
	    		isAddFootView = false;
	        	mListView.removeFooterView(mFooterView);
	    	}
    }
    
    
    public void addFootView(){
	 	    if(!isAddFootView){
	 	    isAddFootView = true;
	        mListView.addFooterView(mFooterView);
	 	    }
    }

    public interface OnPullDownListener
    {
        /**
         * 刷新数据
         */

        void onRefresh();

        /**
         * 获取更多
         */
        void onMore();
    }
    
    /**
     * True when more non-footer rows exist than are on screen. E.g. first visible 0, last visible
     * 10 and one footer give 10 shown; a count of 21 minus the footer gives 20, and 10 < 20
     * returns true.
     */
    private boolean isFillScreenItem()
    {
        int firstVisiblePostion = mListView.getFirstVisiblePosition();
        int lastVisiblePostion = mListView.getLastVisiblePosition()
                - mListView.getFooterViewsCount();
        int showItemNumber = lastVisiblePostion - firstVisiblePostion + 1;
        
        int itemNumber = mListView.getCount() - mListView.getFooterViewsCount();
        
        if (showItemNumber < itemNumber)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean onListViewTopAndPullDown(int delta)
    {
        // Returning true makes the list consume the move while the header is being pulled, so it
        // doesn't scroll at the same time.
        return true;
    }

    @Override
    public boolean onListViewBottomAndPullUp(int delta)
    {
        // Nothing happens when auto load-more is off or a load is already running, and the list
        // scrolls as usual.
        if (!mEnableAutoFetchMore || mIsFetchMoreing)
        {
            return false;
        }

        // 如果Item是满屏幕的话，自动获取更多
        if (isFillScreenItem())
        {
            mIsFetchMoreing = true;
            mFooterTextView.setText("数据加载中...");
			mFooterLoadingView.setVisibility(View.VISIBLE);
            mOnPullDownListener.onMore();
            // Returning true consumes the move that started the load.
            return true;
        }
        return false;
    }

    @Override
    public boolean onMotionDown(MotionEvent ev)
    {
        // Each new gesture records its starting y for the deviation check.
        mIsPullUpDone = false;
        mMotionDownLastY = ev.getRawY();
        return false;
    }

    @Override
    public boolean onMotionMove(MotionEvent ev, int delta)
    {
        // Moves within 50 px of the down point are consumed here, so the list neither scrolls nor
        // pulls the header yet; down at 300 and a move to 340 gives 40 and is swallowed.
        if (mIsPullUpDone || ((int) Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean onMotionUp(MotionEvent ev)
    {
    	// The list raises canRefleash just before this callback when the header was released past
    	// its height; clearing it means each release calls onRefresh once.
    	if (ScrollOverListView.canRefleash)
		{
    		ScrollOverListView.canRefleash = false;
			mOnPullDownListener.onRefresh();
		}       
        
        // Returning false lets the list finish the up event itself.
        return false;
    }

    public void setHideHeader()
    {
        // Only stops future pulls; a header already open is not collapsed.
        mListView.showRefresh = false;
    }

    public void setShowHeader()
    {
        mListView.showRefresh = true;
    }
    
    public void setHideFooter()
    {
        // Hides the footer and turns off auto load-more; it stays attached to the list if
        // addFootView was called.
        mFooterView.setVisibility(View.GONE);
        mFooterTextView.setVisibility(View.GONE);
        mFooterLoadingView.setVisibility(View.GONE);
        this.enableAutoFetchMore(false, 1);
    }
    
    public void setShowFooter()
    {
        // Shows the footer text with the spinner hidden and turns auto load-more on from the last
        // row.
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(View.GONE);
        this.enableAutoFetchMore(true, 1);
    }
}
