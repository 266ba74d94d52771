/*
 * Immutable value for one ad body, built by AdParser.parseBody from one JSON element and read by
 * the layout and by AdView.open for its landing page.
 */
package com.selrafen;

/**
 * 广告体数据：图片（IMG）或文字（TEXT），及其宽度占比和落地页。
 */
public final class AdBody {
	private final String id;
	/**
	 * Compared with "IMG" to tell image bodies from text bodies; AdParser ignores case, but
	 * ExampleHost does not.
	 */
	private final String type;
	/**
	 * AdParser gives 100 when the JSON omits WidthPercent.
	 */
	private final int widthPercent;
	private final String image;
	private final String text;
	private final String title;
	private final String content;
	private final String link;

	public AdBody(String id, String type, int widthPercent, String image, String text,
			String title, String content, String link) {
		this.id = id;
		this.type = type;
		this.widthPercent = widthPercent;
		this.image = image;
		this.text = text;
		this.title = title;
		this.content = content;
		this.link = link;
	}

	public final String getId() {
		return this.id;
	}

	public final String getType() {
		return this.type;
	}

	/** 占广告位宽度的百分比 */
	public final int getWidthPercent() {
		return this.widthPercent;
	}

	public final String getImage() {
		return this.image;
	}

	public final String getText() {
		return this.text;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getContent() {
		return this.content;
	}

	/** 落地页地址 */
	public final String getLink() {
		return this.link;
	}
}
