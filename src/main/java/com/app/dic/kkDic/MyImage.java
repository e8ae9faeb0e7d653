/*
 * Wraps Canvas drawing of text, rectangles and bitmaps, and renders Drawables into ARGB_8888
 * bitmaps. Each method builds its own Paint or Rect per call and keeps no state, so callers supply
 * the Canvas and, for bitmaps, the Paint. The anchored drawImage overloads place an image relative
 * to (x, y) by half-sizes chosen from the anchor's two nibbles.
 */
package com.app.dic.kkDic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MyImage
{
    public void drawString(Canvas g, String str, int x, int y, int nSize,
            String strColor)
    {
        // A fresh Paint per call; Color.parseColor throws IllegalArgumentException for a colour
        // string it cannot parse.
        Paint mPaint = new Paint();
        mPaint.setTextSize(nSize);
        mPaint.setColor(Color.parseColor(strColor));
        g.drawText(str, x, y, mPaint);
    }

    // ----------------------------------------------
    // Function to draw text with shadow.
    // ----------------------------------------------
    public void drawShadhowText(Canvas g, String str, int x, int y,
            int forcolor, int shcolor, Paint mPaint)
    {
        // The shadow is drawn first, 2 px down and right, so the foreground text covers it. A copy
        // of mPaint keeps the caller's size and typeface without changing its colour.
        Paint paint = new Paint(mPaint);
        paint.setColor(shcolor);
        g.drawText(str, x + 2, y + 2, paint);
        paint.setColor(forcolor);
        g.drawText(str, x, y, paint);
    }

    // ----------------------------------------------
    // Function to draw a text with custom color & size
    // ----------------------------------------------
    public void drawCustomeText(Canvas g, String str, int x, int y,
            int forcolor, int shcolor, int nSize)
    {
        // Unlike drawShadhowText, the shadow is offset by 1 px and drawn with a fresh Paint at
        // nSize.
        Paint paint = new Paint();
        paint.setTextSize(nSize);
        paint.setColor(shcolor);
        g.drawText(str, x + 1, y + 1, paint);
        paint.setColor(forcolor);
        g.drawText(str, x, y, paint);
    }

    public void drawRect(Canvas g, int left, int top, int right, int bottom,
            int color)
    {
        Paint paint = new Paint();
        paint.setColor(color);
        g.drawRect(left, top, right, bottom, paint);
    }

    public void drawImage(Canvas g, Bitmap img, int x, int y, int anchor,
            Paint mPaint)
    {
        // The high nibble scales half the width and the low nibble half the height; e.g. anchor
        // 0x11 on a 40x20 image at (100, 50) puts the top-left at (80, 40), centring it, while
        // anchor 0 puts it at (x, y).
        if (img != null)
            g.drawBitmap(img, x - (img.getWidth() >> 1) * (anchor >> 4), y
                    - (img.getHeight() >> 1) * (anchor & 0xf), mPaint);
    }

    public void drawImage(Canvas g, Bitmap img, int x, int y, Paint mPaint)
    {

        // x + w/2 - w centres the image on x; for odd widths the integer division shifts it left,
        // e.g. width 41 at x = 100 gives 100 + 20 - 41 = 79.
        if (img != null)
            g.drawBitmap(img,
                    x + img.getWidth() / 2 - img.getWidth(),
                    y - img.getHeight() / 2, mPaint);
    }

    void drawImage(Canvas g, Bitmap img, int x, int y, int srcx, int srcy,
            int srcw, int srch, int anchor, Paint mPaint)
    {
        if (img != null)
        {
            // Same nibble anchoring as above, but using the source region's size, so only the srcw
            // x srch cut from (srcx, srcy) is drawn, unscaled.
            int i = (x - (srcw >> 1) * (anchor >> 4));
            int j = (y - (srch >> 1) * (anchor & 0xf));
            Rect srcRt = new Rect(srcx, srcy, srcx + srcw, srcy + srch);
            Rect dstRt = new Rect(i, j, i + srcw, j + srch);
            g.drawBitmap(img, srcRt, dstRt, mPaint);
        }
    }

    void drawImage(Canvas g, Bitmap img, int x, int y, int srcx, int srcy,
            int srcw, int srch, Paint mPaint)
    {
        if (img != null)
        {
            // Always centres the region on (x, y), as anchor 0x11 would.
            int i = (x - (srcw >> 1));
            int j = (y - (srch >> 1));
            Rect srcRt = new Rect(srcx, srcy, srcx + srcw, srcy + srch);
            Rect dstRt = new Rect(i, j, i + srcw, j + srch);
            g.drawBitmap(img, srcRt, dstRt, mPaint);
        }
    }

    public Bitmap loadBitmap(Drawable bmp, int nWidth, int nHeight)
    {
        // The Drawable is stretched to nWidth x nHeight; a width or height of zero or less makes
        // createBitmap throw.
        Bitmap bitmap1 = Bitmap.createBitmap(nWidth, nHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap1);
        bmp.setBounds(0, 0, nWidth, nHeight);
        bmp.draw(canvas);
        return bitmap1;
    }

    public Bitmap loadBitmap(Drawable bmp)
    {
        // Uses the Drawable's minimum size, so a Drawable reporting 0 for either side makes
        // createBitmap throw.
        Bitmap bitmap1 = Bitmap.createBitmap(bmp.getMinimumWidth(),
                bmp.getMinimumHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap1);
        bmp.setBounds(0, 0, bmp.getMinimumWidth(), bmp.getMinimumHeight());
        bmp.draw(canvas);
        return bitmap1;
    }

    public Bitmap loadScaledBitmap(Drawable bmp, int nsrcWidth, int nsrcHeight,
            int ndstWidth, int ndstHeight)
    {
        Bitmap bitmap1 = Bitmap.createBitmap(nsrcWidth, nsrcHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap1);
        bmp.setBounds(0, 0, nsrcWidth, nsrcHeight);
        bmp.draw(canvas);

        // Renders at the source size first, then resamples to the destination size with filtering
        // enabled.
        Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap1, ndstWidth,
                ndstHeight, true);
        return retBitmap;
    }

    // Copies a width x height region from (x_src, y_src) to (x_dest, y_dest).
    public void drawRegion(Canvas g, Bitmap bmp, int x_src, int y_src,
            int width, int height, int x_dest, int y_dest, Paint mPaint)
    {
        // Source and destination share width and height, so the region is copied without scaling.
        Rect srcRt = new Rect(x_src, y_src, x_src + width, y_src + height);
        Rect dstRt = new Rect(x_dest, y_dest, x_dest + width, y_dest + height);
        g.drawBitmap(bmp, srcRt, dstRt, mPaint);
    }

    public Bitmap getRegionImage(Bitmap bmp, int x_src, int y_src, int width,
            int height)
    {
        // Returns a new bitmap of the sub-region; the region must lie inside bmp or createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(bmp, x_src, y_src, width, height);

        return bitmap;
    }

    void setColor(Canvas g, int rr, int gg, int bb)
    {
        // drawRGB fills the whole clip area with this opaque colour rather than setting a drawing
        // colour.
        g.drawRGB(rr, gg, bb);
    }

}
