/*
 * Renders text as a QR code bitmap of exactly the requested size, with black modules on white. It
 * returns null for empty content, a non-positive size or an encoding failure.
 */
package app.common.helpers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成器
 */

public final class QrCodeGenerator {

	public static Bitmap createQrCodeBitmap( int widthPix, int heightPix, String content) {
		try {

			if (TextUtils.isEmpty(content)) {
				return null;
			}
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			// 绘制图片
			if (widthPix > 0 && heightPix > 0) {

				// UTF-8 content, highest error correction (H) and no quiet-zone margin; encoding
				// at the target size avoids a blurry upscale.
				Hashtable<EncodeHintType, String> hints = new Hashtable<>();
				// 二维码图片内容编码
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// 二维码图片容错率(L (7%), M (15%), Q (25%), H (30%))
				hints.put(EncodeHintType.ERROR_CORRECTION, "H");
				// 二维码图片间空白
				hints.put(EncodeHintType.MARGIN, "0");
				// 生成二维矩阵
				BitMatrix bm = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
				// 指出像素颜色值
				int[] pixels = new int[widthPix * heightPix];
				// 遍历整个图片
				for (int y = 0; y < heightPix; y++) {
					for (int x = 0; x < widthPix; x++) {
						// 获取byteMatrix输出绘制
						if (bm.get(x, y)) {
							// Set modules are opaque black and the rest opaque white.
							pixels[y * widthPix + x] = 0xff000000;
						} else {
							pixels[y * widthPix + x] = 0xffffffff;
						}
					}
				}
				Bitmap bmp = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
				// 通过像素绘制
				bmp.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
				return bmp;
			} else {
				return null;
			}
		} catch (WriterException e) {
		}
		return null;
	}

}
