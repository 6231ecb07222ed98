/*
 * Draws a View into a new ARGB_8888 bitmap of the same size. A view with no width or height gives
 * null, because createBitmap rejects sizes of 0.
 */
package com.ralvonix.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class AEBitmapUtils {

	/** 把 View 画到一张同样大小的新 Bitmap 上；View 没有大小时返回 null */
	public static Bitmap convertViewToBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
