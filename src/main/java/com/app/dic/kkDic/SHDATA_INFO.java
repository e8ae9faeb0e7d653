/*
 * Holds one data block's lines in a list that the constructor creates empty, plus picture and mark
 * layout values for callers to fill.
 */
package com.app.dic.kkDic;

import android.graphics.Rect;

import java.util.Vector;

public class SHDATA_INFO
{
    Vector<SHLINE_INFO> ptrSHLineInfo;

    int    nPictureID;
    int    nPictureLine;
    int    nPictureWidth;
    int    nPictureHeight;
    byte   bySpaceNum;
    boolean  bMark;
    Rect  rcMark;
    boolean  bPicture;

    public SHDATA_INFO()
    {
        ptrSHLineInfo = new Vector<SHLINE_INFO>();
    }
}
