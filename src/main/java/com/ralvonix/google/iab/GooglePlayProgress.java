package com.ralvonix.google.iab;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvonix.framework.R;

/**
 * Shows a mono logo with the colored logo painted over it from the left, up to the fraction set by
 * setPercent.
 */
public class GooglePlayProgress extends ImageView {

	public int colorImage = 0;
	public int monoImage = 0;
	
	private float progress = 0;
	private float shownProgress = -1;

	int width = 10;
	int height = 10;

	public GooglePlayProgress(Context context) {
		super(context);
		setAttrs();
	}

	public GooglePlayProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttrs();
	}

	public GooglePlayProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs();
	}

	/**
	 * An id of 0 means the drawable was not found, and draw then falls back to the framework's own
	 * logo drawables.
	 */
	void setAttrs() {
		Resources res = getContext().getResources();
		colorImage = res.getIdentifier("logo_colors", "drawable",
				getContext().getPackageName());

		monoImage = res.getIdentifier("logo_mono", "drawable",
				getContext().getPackageName());
	}

	/**
	 * Expects a fraction from 0 to 1, not 0 to 100. Stored here, and the view is redrawn to show it.
	 */
	public void setPercent(float percent) {
		progress = percent;
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The image already shows this progress: nothing is decoded or set again, since setting
		// the image redraws the view.
		if (progress == shownProgress) {
			super.draw(canvas);
			return;
		}
		// Colored logo is drawn over the mono logo, revealed left to right by progress
		Bitmap bm = null;
		if (colorImage == 0) {
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_colors);
		} else {
			bm = BitmapFactory.decodeResource(getResources(), colorImage);
		}
		if (bm != null) {
			width = bm.getWidth();
			height = bm.getHeight();
		}

		Bitmap bmAlpha = null;
		if (monoImage == 0) {
			bmAlpha = BitmapFactory.decodeResource(getResources(), R.drawable.logo_mono);
		} else {
			bmAlpha = BitmapFactory.decodeResource(getResources(), monoImage);
		}
		Bitmap mutableBitmap = Bitmap.createBitmap(bmAlpha.getWidth(), bmAlpha.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mutableBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		c.drawBitmap(bmAlpha, 0, 0, null);
		// Source and destination rects match, so the color is copied unscaled. Width 200 at 0.25
		// reveals columns 0 to 49.
		c.drawBitmap(bm, new Rect(0, 0, (int) (progress * width), height), new Rect(0, 0, (int) (progress * width), height),
		paint);
		paint.setXfermode(null);

		// The result replaces the image just before the normal ImageView drawing.
		shownProgress = progress;
		setImageBitmap(mutableBitmap);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		super.draw(canvas);
	}
}
