/*
 * Builds an ad banner as a RelativeLayout holding up to two text views, a bold marquee title and a
 * smaller description that is cut off at the end, each added only when its text is not blank. The
 * constructor gives the children ids by counting up from a base value, so the description can be
 * placed below the title by its id. Touches switch the background between a gradient and
 * transparent. Clicks on the banner are passed to an optional listener.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 广告Banner视图
 */
public final class AdBannerView extends RelativeLayout implements
		View.OnClickListener {
	private final float titleTextSize = 15.0F;
	/**
	 * Child ids start one above this value: with both texts the title gets 8193 and the
	 * description 8194, and with a blank title the description takes 8193.
	 */
	private final int idBase = 8192;
	private Context context;
	private TextView titleView;
	private TextView descView;
	/**
	 * Holds the last id given out during construction and is not used after the constructor
	 * finishes.
	 */
	private int idCounter;
	private int titleId;
	private int descId;
	/**
	 * May stay null, and onClick then returns without doing anything.
	 */
	private AdListener listener;

	public final void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Down shows the pressed gradient; up clears the background.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int colors[] = { Color.rgb(155, 225, 35),
					Color.rgb(75, 120, 15) };

			setBackgroundDrawable(Util.createGradient(colors));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		// Handing on to the superclass keeps normal click detection, which is what makes onClick
		// fire for this view.
		return super.onTouchEvent(event);
	}

	public AdBannerView(Context context, String title,
			String description) {
		super(context);

		setOnClickListener(this);

		this.context = context;

		setPadding(0, 0, 0, 0);

		// Starting from the base again for each banner keeps the id order fixed: the title first
		// if it is present, then the description.
		this.idCounter = idBase;

		// trim() makes a title of only whitespace count as absent. A null title throws
		// NullPointerException before any child is added.
		if (!title.trim().equals("")) {
			this.titleView = new TextView(this.context);

			this.idCounter += 1;
			this.titleId = this.idCounter;

			this.titleView.setId(this.titleId);
			this.titleView.setTextColor(AdConfig.textColor);
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
			this.titleView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			this.titleView
					.setTransformationMethod(SingleLineTransformationMethod
							.getInstance());
			this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			this.titleView.setHorizontallyScrolling(true);
			this.titleView.setFocusable(true);
			this.titleView.setFocusableInTouchMode(true);
			// A repeat limit of -1 makes the marquee scroll without end.
			this.titleView.setMarqueeRepeatLimit(-1);
			// A marquee only scrolls while its TextView has focus, which is why the view is made
			// focusable and asks for focus here.
			this.titleView.requestFocus();

			RelativeLayout.LayoutParams layoutParams = Util.layoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// A title shown alone may wrap and is centred vertically;
			// with a description it stays on one line.
			if (description.trim().equals("")) {
				this.titleView.setSingleLine(false);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			} else {
				this.titleView.setSingleLine(true);
			}
			this.titleView.setText(title);
			addView(this.titleView, layoutParams);
		}

		if (!description.trim().equals("")) {
			this.descView = new TextView(this.context);

			this.idCounter += 1;

			this.descId = this.idCounter;
			this.descView.setId(this.descId);
			this.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
			this.descView.setTextColor(AdConfig.textColor);
			this.descView.setEllipsize(TextUtils.TruncateAt.END);

			RelativeLayout.LayoutParams layoutParams = Util.layoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			if (title.trim().equals("")) {
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			} else {
				// titleId is valid here only because the title branch above ran and set it.
				layoutParams.addRule(RelativeLayout.BELOW, this.titleId);
			}

			this.descView.setText(description);
			addView(this.descView, layoutParams);
		}
	}

	/**
	 * Only this banner registers the listener in the constructor, so the id passed on is the
	 * banner's own id and not a child's.
	 */
	public final void onClick(View view) {
		if (this.listener == null) {
			return;
		}
		this.listener.OnClickAd(view.getId());
	}
}
