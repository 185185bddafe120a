/*
 * Per-row holder for the mail list that keeps a row's child views, bitmaps and scratch buffers
 * together, so a row can be rebound through these fields.
 */
package com.dorrezo.hermes.ui.mail;

import android.database.CharArrayBuffer;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.hermes.ui.common.CategoryColorView;

import java.util.Date;

final class MailListViewHolder {

	public ImageView starIcon;
	public ImageView readIcon;
	public TextView subjectView;
	public TextView senderView;
	public ImageView thumbnailIcon;
	public ImageView attachmentIcon;
	public ImageView flagIcon;
	public ImageView contactPhoto;
	public LinearLayout headerLayout;
	public ImageView importanceIcon;
	public FrameLayout photoFrame;
	public TextView dateView;
	
	public Bitmap contactPhotoBitmap;
	public Bitmap defaultBitmap;
	public CategoryColorView categoryColorView;
	/** Hides the row's indicator (EmailListItemLayout). */
	public boolean hideIndicator;

	/**
	 * The buffers are allocated once per holder: 256-char subject and sender buffers, a Date and a
	 * StringBuffer with 32 chars of initial capacity. Rebinding a row can reuse them instead of
	 * allocating new ones.
	 */
	public CharArrayBuffer subjectBuffer = new CharArrayBuffer(256);
	public CharArrayBuffer senderBuffer = new CharArrayBuffer(256);
	public Date dateValue = new Date();
	public StringBuffer titleBuffer = new StringBuffer(32);
	

}
