package cn.com.talsavio.cld.util;

import android.graphics.Bitmap;

public class FastBlur {

	/**
	 * 模糊图片。A box blur: one horizontal and one vertical pass, each averaging the 2*radius+1
	 * pixels around every pixel, alpha included. Pixels past an edge repeat the edge pixel.
	 * With canReuseInBitmap true and a mutable bitmap, the bitmap itself is blurred and returned;
	 * otherwise a mutable copy is blurred and the original is left as it is. A radius below 1
	 * returns that bitmap or copy unblurred. Returns null for a null bitmap.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null) {
			return null;
		}
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			Bitmap.Config config = sentBitmap.getConfig();
			bitmap = sentBitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
			if (bitmap == null) {
				return null;
			}
		}
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		// 横向：pix -> tmp，纵向：tmp -> pix
		boxBlur(pix, tmp, w, h, 1, w, radius);
		boxBlur(tmp, pix, h, w, w, 1, radius);

		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs lines of length len, count lines in all. Within a line, neighbours are step apart; the
	 * first pixels of two neighbouring lines are lineStep apart. Uses running sums, so the cost
	 * does not depend on the radius.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int count, int step, int lineStep,
			int radius) {
		int div = radius * 2 + 1;
		for (int line = 0; line < count; line++) {
			int start = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, len) * step];
				sa += (p >>> 24) & 0xff;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8)
						| (sb / div);
				int pOut = in[start + clamp(i - radius, len) * step];
				int pIn = in[start + clamp(i + radius + 1, len) * step];
				sa += ((pIn >>> 24) & 0xff) - ((pOut >>> 24) & 0xff);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
