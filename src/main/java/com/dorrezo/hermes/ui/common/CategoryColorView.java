/*
 * Shows one or more category colors as gradient blocks on a small bitmap sized from the default
 * category icon. setCategories pulls ids written in angle brackets from a text field, looks up
 * their colors through the content resolver and paints them; setCategory paints a single value
 * directly. Both hide the view on empty input and skip drawing when the key matches the last one
 * drawn. drawColors reuses one bitmap and canvas, choosing vertical strips for fewer than four
 * colors and a two-by-two grid otherwise.
 */
package com.dorrezo.hermes.ui.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.CategoryInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryColorView extends ImageView {

	private Context context;
	private Canvas canvas;
	private int tileWidth;
	private int tileHeight;

	/**
	 * The last input drawn, compared case-insensitively to skip redrawing; hiding the view does
	 * not clear it, so the same input later just becomes visible again.
	 */
	private String key;
	private Bitmap bitmap;
	private Paint paint = new Paint();

	public CategoryColorView(Context context) {
		super(context);
		init(context);
	}

	public CategoryColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setCategories(String categoriesField) {
		if (TextUtils.isEmpty(categoriesField)) {
			if (this.bitmap != null) {
				this.bitmap = null;
				this.canvas = null;
			}
			this.setVisibility(View.GONE);
			return;
		}

		if (this.key != null && this.key.equalsIgnoreCase(categoriesField)) {
			this.setVisibility(View.VISIBLE);
			return;
		}

		final ArrayList<Integer> value = queryColors(categoriesField);
		
		// When no colors are found, the key, bitmap and visibility stay as they were.
		if (value == null || value.size() == 0) {
			return;
		}

		this.key = categoriesField;
		drawColors(value);
	}

	public void setCategory(int categoryId) {
		if (categoryId == 0) {
			if (this.bitmap != null) {
				this.bitmap = null;
				this.canvas = null;
			}
			this.setVisibility(View.GONE);
			return;
		}

		if (this.key != null && this.key.equalsIgnoreCase(Integer.toString(categoryId))) {
			this.setVisibility(View.VISIBLE);
			return;
		}

		// The id itself goes to drawColors as the color value, with no lookup.
		ArrayList<Integer> value = new ArrayList<Integer>();
		value.add(categoryId);
		
		
		this.key = Integer.toString(categoryId);
		drawColors(value);
	}

	public void drawColors(ArrayList<Integer> colors) {

		if (this.bitmap == null) {
			// Created once and reused; the canvas is reattached to it on every draw.
			this.bitmap = Bitmap.createBitmap(tileHeight, tileWidth,Bitmap.Config.RGB_565);
		}

		if (this.canvas == null) {
			this.canvas = new Canvas(bitmap);
		} else {
			this.canvas.setBitmap(this.bitmap);
		}

		// Four or more colors use the grid, which draws only the first four.
		if (colors.size() < 4) {
			drawStrip(colors);
		} else {
			drawQuad(colors);
		}

		setImageBitmap(bitmap);
		setVisibility(View.VISIBLE);
	}

	public boolean hasBitmap() {
		return this.bitmap != null;
	}

	private void init(Context context) {
		this.context = context;
		// Stays invisible until a draw, or a call with a matching key, makes the view visible.
		setVisibility(View.INVISIBLE);
		// The tile size comes from the default category drawable, whose cast to BitmapDrawable
		// must hold.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_category_default);
		Bitmap stamp = drawable.getBitmap();
		this.tileHeight = stamp.getHeight();
		this.tileWidth = stamp.getWidth();
	}

	private void drawQuad(ArrayList<Integer> colors) {

		if (canvas != null) {

			int color;
			int gradientColorInt;

			// Example: a 28 px tile gives padding 2 and 12 px cells, laid out in two rows of two.
			float padding = tileHeight / 14f;
			float left = padding / 1;
			float top = padding / 1;
			float tileWidth = (this.tileWidth - (2 * padding)) / 2;
			float tileHeight = (this.tileHeight - (2 * padding)) / 2;
			int index = 0;

			clearCanvas(padding);

			for (int i = 0; i < 4; i++) {

				if (i == 2) {
					top += tileHeight;
					left = padding;
				}

				color = colors.get(index++).intValue();
				color &= 0x00FFFFFF; // keep 24 bits - sanitized
				// The top byte is the ARGB alpha, so each cell fades diagonally from alpha 0x96 at
				// its top-left to fully opaque at its bottom-right.
				gradientColorInt = 0x96000000 | color;

				paint.setShader(new LinearGradient(left, top, left + tileWidth,
						top + tileHeight, gradientColorInt, color | 0xFF000000,
						Shader.TileMode.CLAMP));
				canvas.drawRect(left, top, left + tileWidth, top + tileHeight,
						paint);

				left += tileWidth;

			}
		}
	}

	private void drawStrip(ArrayList<Integer> colors) {

		if (canvas != null) {

			int gradientColorInt;
			int index = 0;
			float padding = tileHeight / 14f;
			float left = padding / 1;

			// Strips share the inner width evenly; for example, 3 colors on a 28 px tile with
			// padding 2 give 8 px each, and each strip fades from top to bottom.
			float tileWidth = (this.tileWidth - (2 * padding)) / colors.size();

			clearCanvas(padding);

			while (true) {

				if (index >= colors.size()) {
					break;
				}

				int color = colors.get(index++).intValue();
				color &= 0x00FFFFFF; // keep 24 bits - sanitized
				gradientColorInt = 0x96000000 | color;

				paint.setShader(new LinearGradient(0, padding, 0, tileHeight
						- padding, gradientColorInt, color | 0xFF000000,
						Shader.TileMode.CLAMP));
				canvas.drawRect(left, padding, left + tileWidth, tileHeight
						- padding, paint);

				left += tileWidth;
			}
		}
	}

	private void clearCanvas(float padding) {
		// Paints a white inner rectangle; the shader is removed so the solid color applies.
		paint.setColor(0xFFFFFFFF);
		paint.setShader(null);
		canvas.drawRect(padding, padding, tileWidth - padding, tileHeight
				- padding, paint);
	}

	private ArrayList<Integer> queryColors(String categoriesField) {

		ArrayList<Integer> colors = null;

		if (!TextUtils.isEmpty(categoriesField)) {

			ArrayList<Long> categoryIds = new ArrayList<Long>();
			// Takes each non-empty text between angle brackets as an id, so "<3><7>" gives 3 and
			// 7; a non-numeric entry throws NumberFormatException.
			Matcher m = Pattern.compile("<(.+?)>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(categoriesField);

			while (m.find()) {
				categoryIds.add(Long.parseLong(m.group(1).trim()));
			}
			
			
			if (categoryIds.size() > 0) {

				ArrayList<Integer> queryColors = new ArrayList<Integer>();

				Cursor cursor = this.context
						.getContentResolver().query(CategoryInfo.categoryInfoUri,
								new String[] { "_id", "category_color" },
								buildWhereClause(categoryIds), null, null);

				if (cursor != null) {

					try {

						if (cursor.moveToFirst()) {

							do {

								queryColors.add(cursor.getInt(cursor
										.getColumnIndexOrThrow("category_color")));

							} while (cursor.moveToNext());

						}

					} finally {
						cursor.close();
					}

					// An empty result returns null, which setCategories treats as no match.
					colors = (queryColors.isEmpty() ? null : queryColors);
				}
			}
		}

		return colors;
	}

	private String buildWhereClause(ArrayList<Long> categoryIds) {

		String whereClause = null;
		int index = 0;
		StringBuilder whereFilter = new StringBuilder();

		if (categoryIds != null && !categoryIds.isEmpty()) {

			// One id gives "(_id=3)"; several give "((_id=3 ) OR (_id=7 ))", using at most the
			// first four ids.
			if (categoryIds.size() == 1) {

				whereFilter.append("_id="
						+ categoryIds.get(0));

			} else {

				while (index < categoryIds.size() && index < 4) {
					if (index > 0) {
						whereFilter.append(" OR ");
					}
					whereFilter.append("(");
					whereFilter.append("_id=");
					whereFilter.append(categoryIds.get(index++));
					whereFilter.append(" )");
				}
			}

			whereClause = "(" + whereFilter.toString() + ")";
		}

		return whereClause;
	}
}
