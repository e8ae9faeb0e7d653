package com.app.dic.kkDic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows an entry's heading: the text items before the entry's first 0x0D.
 */
public class CustomKeyView extends TextView
{
    public CustomKeyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Null data or a length below 1 clears the heading.
     */
    public void setData(byte[] lpData, int nLen)
    {
        StringBuilder heading = new StringBuilder();
        int i = 0;
        while (lpData != null && i < nLen)
        {
            if (lpData[i] == (byte) 0x21)
            {
                i += 2 + (lpData[i + 1] & 0xff);
            }
            else if (lpData[i] == (byte) 0x23)
            {
                int nDataLen = util.Byte2ToInt(lpData, i + 3);
                i += 5;
                for (int j = i; j < i + nDataLen; j += 2)
                    heading.append(util.Byte2ToChar(lpData, j));
                i += nDataLen;
            }
            else
            {
                break;
            }
        }
        setText(heading);
    }
}
