/*
 * Custom title bar view that inflates its layout into itself, shows a title text and exposes a
 * click listener for its back button. It is built from XML through its single constructor, and
 * setTitle and setBackButtonOnClickListener rely on that inflation having run, which is skipped in
 * the layout editor's edit mode.
 */
package com.quanotra.mitube.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mitube.R;

// 共用標題列
public class CommonTitleBar extends RelativeLayout {

	private TextView tv_title;
	private View view;

	private Context mContext;

	View iv_back;

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (isInEditMode()) {
			return;
		}
		initLayoutInflater();
	}

	private void initLayoutInflater() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With this view passed as root, the layout is attached as its children and inflate
		// returns this same view.
		view = layoutInflater.inflate(R.layout.comm_titlebar, this);

		tv_title = view.findViewById(R.id.txt_title);
		setTitle("");

		iv_back = view.findViewById(R.id.backBtn);
	}

	public void setBackButtonOnClickListener(OnClickListener onClickListener) {
		if (iv_back == null) {
			iv_back = view.findViewById(R.id.backBtn);
		}
		iv_back.setOnClickListener(onClickListener);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

}
