/*
 * Inflates a title and two image buttons into itself from a layout and exposes setters for them; a
 * button becomes visible only when an icon and listener are set through setButton, and nothing
 * here hides it again.
 */
package com.quanotra.mitube.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mitube.R;

/**
 * The screens' action bar: a title between a left and a right button, each shown once set.
 */
public class MTActionBar extends RelativeLayout {

	private TextView tv_title;
	private ImageButton btn_left;
	private ImageButton btn_right;

	public MTActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_mt_actionbar, this);
		tv_title = findViewById(R.id.mt_actionbar_title);
		btn_left = findViewById(R.id.mt_actionbar_left);
		btn_right = findViewById(R.id.mt_actionbar_right);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * Does the same as setTitle(String).
	 */
	public void updateTitleText(String title) {
		tv_title.setText(title);
	}

	/**
	 * Sets the left button and takes the title from a string resource rather than a String.
	 */
	public void setTitle(int leftIconRes, OnClickListener leftListener, int titleRes) {
		setButton(btn_left, leftIconRes, leftListener);
		tv_title.setText(titleRes);
	}

	public void setRightButton(int iconRes, OnClickListener listener) {
		setButton(btn_right, iconRes, listener);
	}

	/**
	 * A null listener still makes the button visible, with no click action.
	 */
	private void setButton(ImageButton button, int iconRes, OnClickListener listener) {
		button.setImageResource(iconRes);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
