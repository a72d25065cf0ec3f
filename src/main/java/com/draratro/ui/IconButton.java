/*
 * A clickable horizontal layout that inflates an icon image and a text label, then applies the
 * IconButton XML attributes to them. The setters return the button so calls can be chained, and
 * setting a non-positive resource id or a null drawable hides the icon.
 */
package com.draratro.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draratro.ui.utils.UiUtils;

public class IconButton extends LinearLayout {

	private ImageView mIcon;
	private TextView mLabel;

	public IconButton(Context context) {
		super(context);
		init(null, 0);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	/**
	 * defStyle is passed only to the attribute lookup in stylize, not to the superclass
	 * constructor.
	 */
	public IconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(attrs, defStyle);
	}

	public Drawable getIcon() {
		return mIcon.getDrawable();
	}

	/**
	 * The resource is always applied first. Only afterwards is the icon hidden if the id is zero
	 * or negative.
	 */
	public IconButton setIcon(int resId) {
		mIcon.setImageResource(resId);
		mIcon.setVisibility(View.VISIBLE);

		if (resId <= 0) {
			mIcon.setVisibility(View.GONE);
		}

		return this;
	}

	public IconButton setIcon(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
		mIcon.setVisibility(View.VISIBLE);

		if (drawable == null) {
			mIcon.setVisibility(View.GONE);
		}

		return this;
	}

	public CharSequence getText() {
		return mLabel.getText();
	}

	public IconButton setText(int resId) {
		mLabel.setText(resId);

		return this;
	}

	public IconButton setText(CharSequence text) {
		mLabel.setText(text);

		return this;
	}

	public IconButton setText(String text) {
		mLabel.setText(text);

		return this;
	}

	public ImageView getImage() {
		return mIcon;
	}

	public TextView getLabel() {
		return mLabel;
	}

	/**
	 * The layout must be inflated and both views found before stylize runs, because every
	 * attribute writes to mIcon or mLabel.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.ux_icon_button, this, true);

		mIcon = (ImageView) findViewById(R.id.ux_icon_button_icon);
		mLabel = (TextView) findViewById(R.id.ux_icon_button_label);

		setClickable(true);

		stylize(attrs, defStyle);
	}

	/**
	 * Applies only the attributes actually present, in the order getIndex reports them. Because of
	 * this, an all-sides padding value can overwrite, or be overwritten by, a single-side value
	 * depending on that order. The padding is applied to the icon, not to the button. The method
	 * returns early with no styling if obtainStyledAttributes gives null.
	 */
	private void stylize(AttributeSet attrs, int defStyle) {
		final Resources resources = getResources();
		final Theme theme = getContext().getTheme();
		final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.IconButton, defStyle, 0);

		if (a == null) {
			return;
		}

		Padding padding = new Padding();
		int index = 0;
		int count = a.getIndexCount();
		int i = 0;

		for (i = 0; i < count; i++) {
			index = a.getIndex(i);
			switch (index) {
				case 3:
					mLabel.setText(a.getString(index));
					break;
				case 0:
					mLabel.setTextSize(a.getDimensionPixelSize(index, 18));
					break;
				case 1:
					ColorStateList buttonColor = a.getColorStateList(index);

					if (buttonColor != null) {
						mLabel.setTextColor(buttonColor);
					} else {
						// Used when the attribute does not resolve to a colour state list. A plain
						// colour is read instead, with the resource colour as the default.
						mLabel.setTextColor(a.getColor(index, resources.getColor(R.drawable.ux_icon_button_text_color)));
					}
					break;
				case 4:
					mLabel.setTypeface(a.getString(index));
					break;
				case 6:
					int paddingAll = a.getDimensionPixelSize(index, 0);

					padding.bottom = padding.left = padding.right = padding.top = paddingAll;
					break;
				case 8:
					padding.top = a.getDimensionPixelSize(index, 0);
					break;
				case 7:
					padding.left = a.getDimensionPixelSize(index, 0);
					break;
				case 9:
					padding.right = a.getDimensionPixelSize(index, 0);
					break;
				case 10:
					padding.bottom = a.getDimensionPixelSize(index, 0);
					break;
				case 5:
					// The default is LEFT, and only RIGHT changes anything in applyGravity.
					applyGravity(a.getInt(index, Gravity.LEFT));
					break;
				case 2:
					setIcon(a.getResourceId(index, 0));
					break;
			}
		}

		mIcon.setPadding(padding.left, padding.top, padding.right, padding.bottom);

		a.recycle();
	}

	/**
	 * For RIGHT, the icon is detached and added again at the end, so it follows the label. This
	 * happens only while the icon is the first child, so repeated calls do not reorder anything.
	 * Other values keep the inflated order.
	 */
	private void applyGravity(int gravity) {
		switch (gravity) {
			case Gravity.RIGHT:

				if (getChildAt(0) == mIcon) {
					UiUtils.removeViewFromParent(mIcon);

					addView(mIcon);
				}

				break;
		}
	}

}
