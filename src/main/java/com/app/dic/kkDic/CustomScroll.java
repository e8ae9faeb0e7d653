package com.app.dic.kkDic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroller around a CustomView. CustomView draws only about a screen of lines, starting at
 * m_nScrollPos, so every scroll moves that start to the first visible line.
 */
public class CustomScroll extends ScrollView
{
    public CustomScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // line n's band (draw's y - 21, shifted down 20) starts at SH_DRAW_TOP + n * LINE_HEIGHT - 1
        int nFont = Samhung.m_FontSizeNumber;
        CustomView.m_nScrollPos = Math.max(0, (t - Global.SH_DRAW_TOP[nFont] + 1) / Global.LINE_HEIGHT[nFont]);
    }
}
