/*
 * Builds QR code bitmaps with ZXing, optionally with a logo scaled into the centre, and draws
 * light text onto a copy of a bitmap. createQrCode encodes the content into a bit matrix at the
 * requested pixel size and turns it into black and white pixels. When a logo is given, it then
 * passes the result to overlayBitmap.
 */
package com.melvilor.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeHelper {

	/**
	 * Returns null for a missing or zero-sized base, returns the base itself for a missing or
	 * zero-sized overlay, and returns null if drawing throws.
	 */
	private static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2,int widthScale) {
		if (bmp1 == null) {
			return null;
		}
		if (bmp2 == null) {
			return bmp1;
		}

		int w1 = bmp1.getWidth();
		int h1 = bmp1.getHeight();

		int w2 = bmp2.getWidth();
		int h2 = bmp2.getHeight();

		if (w1 == 0 || h1 == 0) {
			return null;
		}

		if (w2 == 0 || h2 == 0) {
			return bmp1;
		}
		// Scales the overlay to 1/widthScale of the base width. Example: a base 500 px wide,
		// widthScale 5 and a logo 200 px wide give 0.5, so the logo is drawn 100 px wide.
		float scale = (w1 * 1.0f / widthScale) / w2;
		// initial a new bitmap
		Bitmap bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
		try {
			Canvas cv = new Canvas(bitmap);
			// draw bmp1
			cv.drawBitmap(bmp1, 0, 0, null);
			// draw bmp2 on the center of bmp1
			cv.scale(scale, scale, w1/2, h1/2);
			// The logo's centre is placed on the scaling pivot (w1/2, h1/2), so scaling shrinks it
			// about that point and it stays centred.
			cv.drawBitmap(bmp2, (w1 - w2) / 2, (h1 - h2) / 2, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}
		return bitmap;
	}

	/**
	 * Draws onto a new ARGB_4444 copy of the same size, so the input bitmap is left unchanged. The
	 * text is light grey, size 60, at x=180, and each line split on "\n" gets its own baseline 100
	 * px below the previous one, so "a\nb" lands on baselines 180 and 280.
	 */
	public static Bitmap drawText(Bitmap bitmap, String text) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 新建画布
		Bitmap textBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(textBitmap);
		// 设置画笔
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setColor(Color.parseColor("#dedbde"));
		paint.setTextSize(60);
		if(text.contains("\n")){
			String[] lines = text.split("\n");
			if(lines.length>0){
				for (int i = 0; i < lines.length; i++) {
					canvas.drawText(lines[i], 180,180+i*100, paint);
				}
			}
		} else{
			canvas.drawText(text, 180,180, paint);
		}
		// 保存
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return textBitmap;
	}

	/**
	 * 生成二维码图片
	 * 
	 * @param context
	 *            上下文参数
	 * @param content
	 *            将要表达的内容
	 * @param widthPix
	 *            图片宽度
	 * @param heightPix
	 *            图片高度
	 * @param logo
	 *            位于二维码中心的logo图片
	 */
	public static Bitmap createQrCode(Context context, String content,
			int widthPix, int heightPix, Bitmap logo) {
		// Null or empty content returns null without attempting an encode.
		if (content == null || "".equals(content)) {
			return null;
		}
		// 配置参数
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 容错级别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放
		BitMatrix matrix = null;
		// Level H is ZXing's highest error-correction level, so the most damaged area can be
		// recovered, which matters once a logo covers the centre.
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
					widthPix, heightPix, hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// A WriterException leaves matrix null, and null is returned.
		if (matrix == null) {
			return null;
		}
		int width = widthPix;
		int height = heightPix;
		// 二维矩阵转为一维像素数组
		int[] pixels = new int[width * height];
		// Fills row-major: module (x, y) goes to index y*width + x, black when set and white
		// otherwise.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if(matrix.get(x, y)){
					pixels[y * width + x]=Color.BLACK;
				}
				else
					pixels[y * width + x]=Color.WHITE;
			}
		}
		// 生成二维码图片
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null) {
			bitmap = overlayBitmap(bitmap,logo,5);
		}
		return bitmap;
	}
}
