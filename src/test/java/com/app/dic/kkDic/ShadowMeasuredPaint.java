package com.app.dic.kkDic;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * The host's glyph widths. Robolectric's LEGACY graphics measures every glyph 0 wide, so no text
 * could be laid out or hit; here a wide glyph (Hangul, CJK) is as wide as the text size and any
 * other half of it. robolectric.properties applies it to the whole host.
 */
@Implements(Paint.class)
public class ShadowMeasuredPaint extends ShadowPaint
{
    @Implementation
    protected int getTextWidths(String text, int start, int end, float[] widths)
    {
        for (int i = start; i < end; i++)
            widths[i - start] = text.charAt(i) >= 0x1100 ? getTextSize() : (int) (getTextSize() / 2);
        return end - start;
    }
}
