/*
 * A ListView with a text header that turns a downward drag from the top into a refresh, and a text
 * footer that asks for more rows when clicked. Both report to a single IXListViewListener, and
 * nothing happens without one. The caller ends each round with stopRefresh or stopLoadMore, which
 * put back the header and footer texts. The refreshing flag blocks another pull until stopRefresh,
 * and setRefreshTime changes the header text only while no refresh is showing.
 */
package com.jy.wuliuc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {
	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	// 上次刷新的提示
	private String timeText = "下拉刷新";
	/**
	 * -1 means no gesture start is recorded; onTouchEvent goes back to it after UP or CANCEL.
	 */
	private float downY = -1;
	private boolean refreshing;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = dp(8);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextSize(12);
		header.setPadding(0, pad, 0, pad);
		header.setText(timeText);
		// isSelectable false keeps the header from acting as a clickable row.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pad * 2, 0, pad * 2);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * 显示或隐藏加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		// The footer count checks keep repeated calls from adding the footer twice or removing it
		// when it is absent.
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		} else if (!enable && getFooterViewsCount() > 0) {
			removeFooterView(footer);
		}
	}

	/**
	 * Clears the flag that blocks a new pull and shows the time text again, which setRefreshTime
	 * may have changed during the refresh.
	 */
	public void stopRefresh() {
		refreshing = false;
		header.setText(timeText);
	}

	public void stopLoadMore() {
		footer.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		timeText = "最后更新: " + time;
		if (!refreshing) {
			header.setText(timeText);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下被子控件接收时，从第一次移动算起
			if (downY < 0) {
				downY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 在顶部下拉超过50dp时刷新
			if (downY >= 0 && !refreshing && listener != null && getFirstVisiblePosition() == 0
					&& ev.getY() - downY > dp(50)) {
				// Example at density 2: dp(50) is 100, so the finger must end more than 100 px
				// below downY.
				refreshing = true;
				header.setText("正在刷新...");
				listener.onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		// Always handed on to ListView so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	/**
	 * Rounds to the nearest pixel: 50 dp at density 1.5 is 75.5, which truncates to 75.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
