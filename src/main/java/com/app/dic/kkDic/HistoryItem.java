/*
 * Records one history entry as a dictionary number narrowed to a byte plus an entry index, and
 * packs both into five bytes.
 */
package com.app.dic.kkDic;

public class HistoryItem
{
    byte byDic;

    int nIndex;

    public HistoryItem()
    {
    }

    public HistoryItem(int nDic, int nIndex0)
    {
        byDic = (byte) nDic;
        nIndex = nIndex0;
    }

    public void put(int nDic, int nIndex0)
    {
        byDic = (byte) nDic;
        nIndex = nIndex0;
    }

    public byte getByDic()
    {
        return byDic;
    }

    public int getNIndex()
    {
        return nIndex;
    }

    public byte[] getBytes()
    {
        // Byte 0 holds the dictionary number and bytes 1 to 4 hold the index, as written by
        // util.IntToByte4.
        byte byArray[] = new byte[5];
        byArray[0] = byDic;
        util.IntToByte4(nIndex, byArray, 1);
        return byArray;
    }
}
