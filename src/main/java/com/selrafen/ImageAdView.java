/*
 * Clickable ad tile showing a bitmap, an optional caption below it, or both. The constructor
 * scales the given padding by the shared AdConfig ratios. It sizes the image as a share of the
 * banner height and places the text under it. Touches switch a pressed gradient on and off, and a
 * click reports this view's id to the listener set by AdLayout.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 图片广告视图，有描述文字时显示图片和文字，否则单独图片。
 *
 */
public final class ImageAdView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Child ids count up from here, so the image gets 4097. The text gets 4098, or 4097 when no
	 * bitmap was given.
	 */
	private final int baseId = 4096;
	private final float textSize = 9.0F;
	private Context context;
	private ImageView imageView;
	private TextView textView;
	private int idCounter;
	private int textId;
	private int imageId;
	private final int paddingLeft;
	private final int paddingTop;
	private final int paddingRight;
	private final int paddingBottom;
	/**
	 * The image takes 70% of the banner height when there is a caption, and 100% when there is
	 * none.
	 */
	private double imageHeightRatio = 0.7D; //图片高度占有率，如有描述文字则占有率降为0.7
	
	private AdListener listener;
	
	public final void setAdListener(AdListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// Pressed state: a gradient on down and transparent on up or cancel. Other actions leave
		// the background unchanged.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			setBackgroundDrawable(Util.createGradient(new int[]{Color.rgb(0x9b, 0xe1, 0x23), Color.rgb(0x4b, 0x78, 0x0f)}));
		} else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
			setBackgroundColor(Color.TRANSPARENT);
		} 
		// Calling super keeps normal click handling, so a down/up pair still reaches onClick.
		return super.onTouchEvent(ev);
	}
	
	
	/**
	 * 图片描述
	 * 
	 * @param context
	 * @param bitmap
	 * @param adText
	 * @param paddingLeft
	 * @param paddingTop
	 * @param paddingRight
	 * @param paddingBottom
	 */
	public ImageAdView(Context context, Bitmap bitmap,
			String adText, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom) {
		super(context);
		this.setOnClickListener(this);
		
		this.context = context;
		this.idCounter = baseId;
		// Padding is scaled by the banner ratios and truncated to int. For example, with
		// widthRatio 0.75 a left padding of 15 becomes 11.
		this.paddingLeft = (int) (AdConfig.widthRatio * paddingLeft);
		this.paddingTop = (int) (AdConfig.heightRatio * paddingTop);
		this.paddingRight = (int) (AdConfig.widthRatio * paddingRight);
		this.paddingBottom = (int) (AdConfig.heightRatio * paddingBottom);
		if (bitmap != null) {
			this.imageView = new ImageView(this.context);
			this.imageId = (++this.idCounter);
			this.imageView.setId(this.imageId);
			this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.imageView.setPadding(this.paddingLeft, this.paddingTop,
					this.paddingRight, this.paddingBottom);
			this.imageView.setImageBitmap(bitmap);
			
			//设置图片透明度
			this.imageView.setAlpha(AdConfig.backgroundAlpha);
			
			// With heightPx 72, a captioned image is 50 px tall (0.7 × 72 = 50.4, truncated) and
			// an icon-only image is 72 px.
			this.imageHeightRatio = (adText.trim().equals("") ? 1.0D : this.imageHeightRatio);
			addView(this.imageView,
					Util.layoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							(int) (this.imageHeightRatio * AdConfig.heightPx)));
		}
		// Blank text ends construction here, leaving an image-only tile with no TextView.
		if (adText.trim().equals(""))
			return;
		this.textView = new TextView(this.context);
		this.textId = (++this.idCounter);
		this.textView.setId(this.textId);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		// 9sp bold text, stretched horizontally by the width-to-height ratio factor that AdLayout
		// computed.
		this.textView.setTextScaleX(AdConfig.textScale);
		this.textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		this.textView.setText(adText);
		LayoutParams params = Util.layoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// When no bitmap was given, imageId is still 0.
		params.addRule(RelativeLayout.BELOW, this.imageId);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(this.textView, params);
	}

	/**
	 * The only click listener is registered on this view itself, so v.getId() is the id AdLayout
	 * assigned (256 plus the body index).
	 */
	@Override
	public final void onClick(View v) {
		if (listener != null)
			listener.OnClickAd(v.getId());
	}

	@Override
	protected final void onDetachedFromWindow() {
		Util.log("image", "onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	/**
	 * Only the GONE case does anything, and it just logs; VISIBLE and INVISIBLE are no-ops.
	 */
	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case View.GONE:
			Util.log("image", "image  is  GONE");
			break;
		case View.VISIBLE:
			break;
		case View.INVISIBLE:
			break;
		}
	}
}
