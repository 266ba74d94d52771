/*
 * Banner container that lays out one child view per ad body in a horizontal row. The main
 * constructor paints the gradient background and sizes itself from AdConfig.widthPx/heightPx. It
 * also writes the shared scale ratios into AdConfig before drawing the bodies, because the child
 * ImageAdViews read those ratios while they are being built. Clicks from either child type come
 * back through OnClickAd and are forwarded to the listener set with setAdListener. deleteFlag
 * carries the queue's removal state for the caller.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告视图控件
 *
 */
public class AdLayout extends RelativeLayout implements AdListener {
	private final String imgType = "IMG";
	private final String textType = "TEXT";
	/**
	 * Ids of the bodies drawn in the last drawBodies pass. It is cleared at the start of each
	 * pass, so it never collects ids across redraws.
	 */
	private List bodies = new ArrayList();
	private Context context;
	private String tag = "ad";
	private AdHead head;
	private List bodyList;
	private boolean fit;
	private boolean deleteFlag;
	private AdListener listener;

	public final boolean isDelete() {
		return deleteFlag;
	}

	public final void markDelete() {
		this.deleteFlag = true;
	}

	public final AdHead getHead() {
		return head;
	}

	public final List getBodyList() {
		return bodyList;
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Util.log(tag, "AdLayout(Context context, AttributeSet attrs)");
	}

	public AdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Util.log(tag, "AdLayout(Context context, AttributeSet attrs, int defStyle)");
	}

	public AdLayout(Context context, AdHead head,
			List bodyList, boolean fit,
			boolean isDelete) {
		super(context);
		Util.log(tag, "AdLayout(Context context, AdHead head, List bodyList, boolean fit, boolean isDelete)");
		this.context = context;
		this.head = head;
		this.bodyList = bodyList;
		this.deleteFlag = isDelete;
		this.fit = fit;

		this.setBackgroundDrawable(Util.createGradient(new int[] {
				AdConfig.startBackgroundColor, AdConfig.endBackgroundColor }));
		LayoutParams params = new LayoutParams((int) AdConfig.widthPx,
				(int) AdConfig.heightPx);
		this.setLayoutParams(params);

		// Scale from design units to pixels. For example, widthPx 480 over designWidth 640 gives
		// 0.75, and heightPx 72 over 96 also gives 0.75, so textScale is 1.0.
		AdConfig.widthRatio = AdConfig.widthPx / AdConfig.designWidth;
		AdConfig.heightRatio = AdConfig.heightPx / AdConfig.designHeight;
		// ImageAdView stretches its text by how much wider than the design the banner is shaped.
		AdConfig.textScale = AdConfig.widthRatio / AdConfig.heightRatio;

		drawBodies(bodyList);
	}

	/**
	 * Builds one child per body, in list order. IMG bodies become ImageAdView and TEXT bodies
	 * become AdBannerView; a body of any other type, or an image whose load runs out of memory,
	 * adds no child.
	 */
	private void drawBodies(List list) {
		this.bodies.clear();
		Util.log(tag, "drawBodies(List list)");

		for (int i = 0; i < list.size(); i++) {
			AdBody body = (AdBody) list.get(i);
			this.bodies.add(body.getId());
			// widthPercent is a share of the banner width. With 25 percent and widthPx 480, the
			// child is 120 px wide.
			int width = (int) ((float) (body.getWidthPercent() / 100.0) * AdConfig.widthPx);
			
			View adView = null;
			// Child ids are 256 plus the body index, so a skipped body leaves a gap in the
			// sequence. ImageAdView reports this id to the listener when clicked.
			int id = 256 + i;
			Bitmap adBitmap = null;
			if (body.getType().equalsIgnoreCase(this.imgType)) {
				// An image with blank text is treated as an icon and gets no padding. A captioned
				// image gets 15/5/15/5 design units, which ImageAdView scales by the ratios.
				boolean isIconPic = body.getText().trim().equals("");
				int left = isIconPic ? 0 : 15;
				int top = isIconPic ? 0 : 5;
				int right = isIconPic ? 0 : 15;
				int bottom = isIconPic ? 0 : 5;
				try {
					adBitmap = Util.loadBitmap(body.getImage());
					ImageAdView imageAd = new ImageAdView(this.context,
							adBitmap, body.getText(), left, top, right, bottom);
					imageAd.setAdListener(this);
					adView = imageAd;
				} catch (OutOfMemoryError e) {
					if ((adBitmap != null) && (!adBitmap.isRecycled())) {
						adBitmap.recycle();
						Util.log("ad bmp is recycled");
					}
				}
			} else if (body.getType().equalsIgnoreCase(this.textType)) {
				AdBannerView textAd = new AdBannerView(this.context,
						body.getTitle(), body.getContent());
				textAd.setListener(this);
				adView = textAd;
			}
			if (adView != null) {
				adView.setId(id);
				LayoutParams params = Util.layoutParams(width,
						LayoutParams.FILL_PARENT);
				// Each child is anchored RIGHT_OF the child added last, so the row stays
				// contiguous even when a body produced no view.
				if (getChildCount() > 0) {
					params.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
				}
				addView(adView, params);
			}
		}
	}

	public final void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Relays the clicked child's id to the outer listener. The click is dropped if no listener has
	 * been set.
	 */
	@Override
	public void OnClickAd(int type) {
		if (this.listener != null)
			this.listener.OnClickAd(type);
	}
}
