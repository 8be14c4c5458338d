/*
 * Builds its layout in code: a centred title above a row of two equal-width buttons. Both buttons
 * share one click listener, which calls doConfirm or doCancel on the interface set through
 * setClicklistener. Clicks before a listener is set do nothing.
 */
package com.jy.wuliuc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题和两个按钮，点击后不自动关闭，由调用者dismiss
 */
public class MyConfirmDialog extends Dialog {
	private ClickListenerInterface clickListenerInterface;
	/**
	 * Kept as a field so the shared listener can tell which button was pressed.
	 */
	private Button confirm;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public MyConfirmDialog(Context context, String title, String confirmText, String cancelText) {
		super(context);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp converted by truncation: density 2.75 gives 44 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(0, 0, 0, pad);
		root.addView(tvTitle);
		LinearLayout buttons = new LinearLayout(context);
		confirm = new Button(context);
		confirm.setText(confirmText);
		Button cancel = new Button(context);
		cancel.setText(cancelText);
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				if (clickListenerInterface == null) {
					return;
				}
				// Compared by identity, so any button that is not confirm counts as cancel.
				if (v == confirm) {
					clickListenerInterface.doConfirm();
				} else {
					clickListenerInterface.doCancel();
				}
			}
		};
		for (Button b : new Button[] { confirm, cancel }) {
			b.setOnClickListener(l);
			// Width 0 with weight 1 splits the row evenly between the two buttons.
			buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons);
		setContentView(root);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
