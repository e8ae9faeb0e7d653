package com.app.dic.kkDic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording level bar. The recorder's handler sets nProgVal (0-100); the view keeps redrawing
 * while shown, so the bar follows it.
 */
public class VUMeter extends View
{
    public int nProgVal = 0;

    private final Paint m_Paint = new Paint();

    public VUMeter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        m_Paint.setColor(0xffc8c8c8);
        canvas.drawRect(0, 0, getWidth(), getHeight(), m_Paint);
        m_Paint.setColor(0xff2e7d32);
        canvas.drawRect(0, 0, getWidth() * nProgVal / 100, getHeight(), m_Paint);
        invalidate();
    }
}
