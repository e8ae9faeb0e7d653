package com.app.dic.kkDic;

public class CommonFunc
{
    public static char MAKEWORD(byte low, byte high)
    {
        return (char) ((low & 0xff) | ((high & 0xff) << 8));
    }

    /**
     * The letter as the search box takes it. This dictionary has no per-face code tables, so the
     * letter comes back unchanged.
     */
    public static char CodeConv(char wCode, byte byFace, int nDictionary)
    {
        return wCode;
    }
}
