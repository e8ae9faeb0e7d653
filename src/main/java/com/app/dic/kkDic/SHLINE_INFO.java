/*
 * Holds a line's item list, created empty, together with its offset, an end flag, spacing and two
 * float values.
 */
package com.app.dic.kkDic;

import java.util.Vector;

public class SHLINE_INFO
{
    Vector<SHITEM_INFO> ptrSHItemInfo;
    int    nOffset;
    boolean  bEnd;
    float     mod;
    float     fd;
    byte bySpaceNum;

    public SHLINE_INFO()
    {
        ptrSHItemInfo = new Vector<SHITEM_INFO>();
    }
}
