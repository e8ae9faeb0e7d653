/*
 * Renders a CustomView onto a 600 by 600 bitmap and reads back, through Robolectric's
 * ShadowCanvas, what text it drew and where. drawn joins the text events in order and breaks a
 * line wherever y changes.
 */
package com.app.dic.kkDic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.shadows.ShadowCanvas;

/** Reads what a CustomView draws: its characters, a line break wherever the baseline moves. */
class Lines
{
    static ShadowCanvas draw(CustomView view)
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    static String drawn(CustomView view)
    {
        ShadowCanvas canvas = draw(view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++)
        {
            // Equal y means the same line.
            if (i > 0 && canvas.getDrawnTextEvent(i).y != canvas.getDrawnTextEvent(i - 1).y)
                text.append('\n');
            text.append(canvas.getDrawnTextEvent(i).text);
        }
        return text.toString();
    }
}
