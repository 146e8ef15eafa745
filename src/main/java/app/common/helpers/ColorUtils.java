/*
 * Resolves a theme attribute to a color value and forces an ARGB color to full opacity.
 */
package app.common.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * 颜色助手
 */

public final class ColorUtils {

	/**
	 * resolveAttribute with resolveRefs true stores the referenced resource in resourceId, so the
	 * attribute must point to a color resource rather than a literal color.
	 */
	public static int getThemeColor(Context context, int resId) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(resId, value, true);
		Resources r = context.getResources();
		return r.getColor(value.resourceId);
	}
	
	// 去掉透明度，返回不透明颜色
	public static int toOpaqueColor(int originColor){
		// Keeps only the RGB channels, e.g. 0x80123456 gives r=0x12, g=0x34, b=0x56 and returns
		// 0xFF123456.
		int r = (originColor & 0x00FF0000) >> 16;
        int g = (originColor & 0x0000FF00) >> 8;
        int b = (originColor & 0x000000FF);
        return Color.argb(0xFF, r, g, b);
	}
}
