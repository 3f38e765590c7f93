/*
 * Builds and shows a styled custom Toast from string options, with sizes given in dp.
 * SuperToastInput collects the options through chainable setters. showSuperToast fills in defaults
 * and inflates the super_toast layout. It then styles the layout's parts: background, corners,
 * padding, font, icon, text color, size and text. Showing the Toast is posted through UIHandler,
 * so only the last step is deferred. The view setup runs on the calling thread. The 13-argument
 * overload only wraps its arguments into a SuperToastInput.
 */
package com.fenvolia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolia.common.tasker.dynamic.TaskerDynamicExecutionException;
import com.fenvolia.common.web.ImageManager;

import java.util.ArrayList;
import java.util.List;

import static com.fenvolia.common.Util.getArrayFromCsv;
import static com.fenvolia.common.Util.isEmpty;
import static com.fenvolia.common.Util.isNotEmpty;
import static com.fenvolia.common.Util.parseColor;
import static com.fenvolia.common.Util.parseFloat;
import static com.fenvolia.common.Util.parseInt;
import static com.fenvolia.common.Util.setFont;
import static com.fenvolia.common.UtilScreen.dpToPixels;

public class ToastFenvolia {
	
	/**
	 * Holds nullable options, where null or empty means "use the default chosen in
	 * showSuperToast". The long constructor does not take gravity, toastOffsetX,
	 * toastIconMarginRight or iconBitmap, so those can only be set through their setters.
	 */
	public static class SuperToastInput{
		private String text;
		private String toastTextSize;
		private String toastTextColor;
		private String toastFontFile;
		private Boolean useHtml;
		private String backgroundColor;
		private String toastCornerRadius;
		private String padding;
		private String toastOffsetY;
		private String toastOffsetX;
		private String icon;
		private Boolean toastLong;
		private String toastIconSize;
		private String toastIconMarginRight;
		private Integer gravity;
		/**
		 * When both this and icon are set, this bitmap is used and icon is ignored.
		 */
		private Bitmap iconBitmap;
		public SuperToastInput(String text, String toastTextSize, String toastTextColor, String toastFontFile,
				Boolean useHtml, String backgroundColor, String toastCornerRadius, String padding, String toastOffsetY,
				String icon, Boolean toastLong, String toastIconSize) {
			super();
			this.text = text;
			this.toastTextSize = toastTextSize;
			this.toastTextColor = toastTextColor;
			this.toastFontFile = toastFontFile;
			this.useHtml = useHtml;
			this.backgroundColor = backgroundColor;
			this.toastCornerRadius = toastCornerRadius;
			this.padding = padding;
			this.toastOffsetY = toastOffsetY;
			this.icon = icon;
			this.toastLong = toastLong;
			this.toastIconSize = toastIconSize;
		}
		public SuperToastInput() {
			super();
		}
		public String getToastOffsetX() {
			return toastOffsetX;
		}
		public SuperToastInput setToastOffsetX(String toastOffsetX) {
			this.toastOffsetX = toastOffsetX;
			return this;
		}
		public Integer getGravity() {
			return gravity;
		}
		public SuperToastInput setGravity(Integer gravity) {
			this.gravity = gravity;
			return this;
		}
		/**
		 * Uses the application context from App.getContext(), so no Activity is needed.
		 */
		public void show() {
			showSuperToast(App.getContext(), this);
		}
		public String getText() {
			return text;
		}
		public SuperToastInput setText(String text) {
			this.text = text;
			return this;
		}
		public String getToastTextSize() {
			return toastTextSize;
		}
		public SuperToastInput setToastTextSize(String toastTextSize) {
			this.toastTextSize = toastTextSize;
			return this;
		}
		public String getToastTextColor() {
			return toastTextColor;
		}
		public SuperToastInput setToastTextColor(String toastTextColor) {
			this.toastTextColor = toastTextColor;
			return this;
		}
		public String getToastFontFile() {
			return toastFontFile;
		}
		public SuperToastInput setToastFontFile(String toastFontFile) {
			this.toastFontFile = toastFontFile;
			return this;
		}
		public Boolean getUseHtml() {
			return useHtml;
		}
		public SuperToastInput setUseHtml(Boolean useHtml) {
			this.useHtml = useHtml;
			return this;
		}
		public String getBackgroundColor() {
			return backgroundColor;
		}
		public SuperToastInput setBackgroundColor(String backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}
		public String getToastCornerRadius() {
			return toastCornerRadius;
		}
		public SuperToastInput setToastCornerRadius(String toastCornerRadius) {
			this.toastCornerRadius = toastCornerRadius;
			return this;
		}
		public String getPadding() {
			return padding;
		}
		public SuperToastInput setPadding(String padding) {
			this.padding = padding;
			return this;
		}
		public String getToastOffsetY() {
			return toastOffsetY;
		}
		public SuperToastInput setToastOffsetY(String toastOffsetY) {
			this.toastOffsetY = toastOffsetY;
			return this;
		}
		public String getIcon() {
			return icon;
		}
		public SuperToastInput setIcon(String icon) {
			this.icon = icon;
			return this;
		}
		public Boolean getToastLong() {
			return toastLong;
		}
		public SuperToastInput setToastLong(Boolean toastLong) {
			this.toastLong = toastLong;
			return this;
		}
		public String getToastIconSize() {
			return toastIconSize;
		}
		public SuperToastInput setToastIconSize(String toastIconSize) {
			this.toastIconSize = toastIconSize;
			return this;
		}
		public Bitmap getIconBitmap() {
			return iconBitmap;
		}
		public SuperToastInput setIconBitmap(Bitmap iconBitmap) {
			this.iconBitmap = iconBitmap;
			return this;
		}
		public String getToastIconMarginRight() {
			return toastIconMarginRight;
		}
		/**
		 * Unlike the other setters this returns void, so it cannot be part of a setter chain.
		 */
		public void setToastIconMarginRight(String toastIconMarginRight) {
			this.toastIconMarginRight = toastIconMarginRight;
		}
	}

	/**
	 * A null color leaves the layout's own color untouched. A non-null color also adds a black
	 * shadow with radius 1 and offset (1,1).
	 */
	public static void setTextColor(Integer textColor, final TextView t1) {
		if (textColor != null) {
			t1.setTextColor(textColor);
			t1.setShadowLayer(1, 1, 1, Color.BLACK);
		}
	}

	public static void setTextSize(String sTextSize, TextView t1) {
		if (sTextSize != null) {
			// Text that cannot be parsed falls back to 10. TextView.setTextSize(float) reads the
			// value as sp.
			Float textSize = parseFloat(sTextSize, 10.0f);
			t1.setTextSize(textSize);
		}
	}

	/**
	 * This overload cannot set the X offset, gravity, icon margin or icon bitmap.
	 */
	public static void showSuperToast(Context context, String text, String toastTextSize_, String toastTextColor_,
			String toastFontFile_, Boolean useHtml, String backgroundColor_, String toastCornerRadius,
			String padding, String toastOffsetY_, String icon, Boolean toastLong, String toastIconSize) {
		showSuperToast(context, new SuperToastInput(text, toastTextSize_, toastTextColor_, toastFontFile_, useHtml, backgroundColor_, toastCornerRadius
			, padding, toastOffsetY_, icon, toastLong, toastIconSize));
	}

	public static void showSuperToast(Context context, SuperToastInput input) {
		String text = input.text;
		String toastTextSize_ = input.toastTextSize;
		String toastTextColor_ = input.toastTextColor;
		String toastFontFile_ = input.toastFontFile;
		Boolean useHtml = input.useHtml;
		String backgroundColor_ = input.backgroundColor;
		String padding = input.padding;
		String toastOffsetY_ = input.toastOffsetY;
		String toastOffsetX_ = input.toastOffsetX;
		Integer gravity_ = input.gravity;
		String icon = input.icon;
		// A null toastLong gives a short Toast.
		Boolean toastLong = input.toastLong == null ? false : input.toastLong;
		String toastIconSize = input.toastIconSize;
		String toastCornerRadius = input.toastCornerRadius;
		String toastTextSize;
		// Null or empty size becomes "14", so setTextSize later always receives a value.
		if (isEmpty(toastTextSize_))
			toastTextSize = "14";
		else
			toastTextSize = toastTextSize_;
		String toastTextColor = toastTextColor_;
		String toastFontFile = toastFontFile_;
		String backgroundColor = backgroundColor_;
		String toastIconSize_;
		if (isEmpty(toastIconSize))
			toastIconSize_ = "30";
		else
			toastIconSize_ = toastIconSize;
		// Because the radius defaults to "30" here, the null check before setCornerRadius always
		// passes.
		if (isEmpty(toastCornerRadius))
			toastCornerRadius = "30";
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, because this view becomes the Toast's own view.
		View layout = inflater.inflate(R.layout.super_toast, null);
		View root = layout.findViewById(R.id.toast_layout_root);
		
		final TextView t1 = (TextView)layout.findViewById(R.id.textView_toast);
		// The cast relies on the root's layout background being a GradientDrawable, whose color
		// and corner radius are then changed.
		GradientDrawable shape = (GradientDrawable) root.getBackground();
		if (backgroundColor != null) {
			// A color that cannot be parsed becomes 0, which as ARGB is fully transparent.
			Integer color = parseColor(backgroundColor, 0);
			shape.setColor(color);
		}
		if (toastCornerRadius != null) {
			// The radius is parsed as a float (default 20) and cut to an int dp before conversion,
			// so "12.7" becomes 12 dp.
			shape.setCornerRadius(dpToPixels(context, (int) parseFloat(toastCornerRadius, 20f).floatValue()));
		}
		// Values follow setPadding order: left, top, right, bottom.
		if (isEmpty(padding))
			padding = "16,4,16,4";
		if (padding != null) {
			String[] paddings = getArrayFromCsv(padding, ",");
			// If the split gives no entries but the whole string parses as an integer, that value
			// is used as the only entry.
			boolean singleWithZero = paddings.length == 0 && parseInt(padding, null) != null;
			if (singleWithZero)
				paddings = new String[]{padding};
			if (paddings != null && paddings.length >= 1) {
				int index = 0;
				List<Integer> paddingsActual = new ArrayList<Integer>();
				Integer paddingPixels = null;
				while (index < paddings.length) {
					String paddingString = paddings[index];
					// Each entry is read as dp, and an entry that cannot be parsed becomes 4 dp.
					paddingPixels = dpToPixels(context, parseInt(paddingString, 4));
					paddingsActual.add(paddingPixels);
					index++;
				}
				// missing sides repeat the last given value
				while (index < 4) {
					paddingsActual.add(paddingPixels);
					index++;
				}
				// Entries beyond four are ignored. For example, "10,5" gives left 10, top 5, right
				// 5, bottom 5 dp, each in pixels.
				t1.setPadding(paddingsActual.get(0), paddingsActual.get(1), paddingsActual.get(2), paddingsActual.get(3));
			}
		}
		try {
			// Any font error is rethrown with only its message, and the Toast is then never shown.
			setFont(t1, toastFontFile);
		} catch (Exception e) {
			throw new TaskerDynamicExecutionException(e.getMessage());
		}

		Bitmap iconBitmap = input.getIconBitmap();
		ImageView imageView = (ImageView)layout.findViewById(R.id.imageView_toast);
		if (icon != null || iconBitmap != null) {
			// If the size cannot be parsed, it stays null and is passed to resize or getImage as
			// is.
			Integer toastIconSizeNumber = parseInt(toastIconSize_, null);
			if (toastIconSizeNumber != null) {
				toastIconSizeNumber = dpToPixels(context, toastIconSizeNumber);
			}
			Bitmap bitmap;
			if (iconBitmap!=null) {
				bitmap = ImageManager.resize(iconBitmap, toastIconSizeNumber, toastIconSizeNumber);
			}
			else{
				bitmap = ImageManager.getImage(context, icon, toastIconSizeNumber, toastIconSizeNumber, 30000);
			}
			// If no bitmap is produced, the image view is hidden, leaving a text-only Toast.
			if (bitmap != null) {
				imageView.setImageDrawable(new BitmapDrawable(context.getResources(),bitmap));
				String toastIconMarginRight = input.getToastIconMarginRight();
				// Only the right margin is set, converted from dp. The other margins are reset to
				// 0.
				Integer marginRight = parseInt(toastIconMarginRight, null);
				if (marginRight!=null){
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					lp.setMargins(0,0,dpToPixels(context, marginRight),0);
					imageView.setLayoutParams(lp);
				}
			}else{
				imageView.setVisibility(View.GONE);
			}
		} else {
			imageView.setVisibility(View.GONE);
		}
		if (isNotEmpty(toastTextColor)) {
			// Color parse failures are swallowed, so the layout's color stays.
			try {
				setTextColor(parseColor(toastTextColor), t1);
			} catch (Exception e) {
			}
		}

		setTextSize(toastTextSize, t1);

		// A null text keeps whatever text the layout already has. A null useHtml is treated as
		// plain text.
		if (text != null) {
			if (useHtml == null)
				useHtml = false;
			CharSequence txt = text;
			if (useHtml)
				txt = Html.fromHtml(text);
			t1.setText(txt);
		}
		// The X offset defaults to 0 when it is missing or cannot be parsed.
		Integer toastOffsetX = parseInt(toastOffsetX_, 0);
		UIHandler handler = new UIHandler();
		// The runnable is always queued, never run inline, because runDirectlyIfUiThread is left
		// false.
		handler.post(()->{
			final Toast toast = new Toast(context);
			Integer gravity = null;
			// Gravity and offsets are only applied when this value is non-null. Otherwise the
			// system's default Toast placement is kept.
			Integer toastOffsetY = parseInt(toastOffsetY_, 30);
			if (toastOffsetY != null) {
				int yOffset = dpToPixels(context, toastOffsetY);
				Integer offsetX = toastOffsetX;
				if (offsetX == null)
					offsetX = 0;
				int xOffset = dpToPixels(context, offsetX);
				// With all defaults the Toast sits at the bottom, with an X offset of 0 and a Y
				// offset of 30 dp.
				gravity = gravity_;
				if (gravity==null)
					gravity = Gravity.BOTTOM;
				toast.setGravity(gravity, xOffset, yOffset);
			}

			toast.setDuration(toastLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		});

	}

}
