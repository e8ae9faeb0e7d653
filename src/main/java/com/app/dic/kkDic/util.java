package com.app.dic.kkDic;

/**
 * Byte-buffer helpers. Text in the buffers is UTF-16LE, so a 2-byte value is low byte first; 4-byte
 * values take the same order, as the dictionary files store them.
 */
public class util
{
    public static int Byte2ToInt(byte[] buf, int pos)
    {
        return (buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8);
    }

    public static char Byte2ToChar(byte[] buf, int pos)
    {
        return (char) Byte2ToInt(buf, pos);
    }

    public static int Byte4ToInt(byte[] buf, int pos)
    {
        return Byte2ToInt(buf, pos) | (Byte2ToInt(buf, pos + 2) << 16);
    }

    public static void IntToByte4(int value, byte[] buf, int pos)
    {
        for (int i = 0; i < 4; i++)
            buf[pos + i] = (byte) (value >> (8 * i));
    }

    /** Copies len bytes of src to the start of dst. */
    public static void wmemcpyUni(byte[] src, int len, byte[] dst)
    {
        System.arraycopy(src, 0, dst, 0, len);
    }

    public static int memcmp(byte[] a, byte[] b, int len)
    {
        return memcmp(a, 0, b, 0, len);
    }

    public static int memcmp(byte[] a, int aPos, byte[] b, int bPos, int len)
    {
        for (int i = 0; i < len; i++)
        {
            int d = (a[aPos + i] & 0xff) - (b[bPos + i] & 0xff);
            if (d != 0)
                return d;
        }
        return 0;
    }

    /** Compares bytes with the characters of an ASCII string. */
    public static int memcmp(byte[] a, String s, int len)
    {
        for (int i = 0; i < len; i++)
        {
            int d = (a[i] & 0xff) - (i < s.length() ? s.charAt(i) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    /** Number of 2-byte characters before the first 0x0000. */
    public static int wcslen(byte[] buf)
    {
        int n = 0;
        while (n * 2 + 1 < buf.length && (buf[n * 2] != 0 || buf[n * 2 + 1] != 0))
            n++;
        return n;
    }

    /** Writes count characters of src from srcPos as UTF-16LE bytes into dst from dstPos. */
    public static void CharToByte(char[] src, int srcPos, int count, byte[] dst, int dstPos)
    {
        for (int i = 0; i < count; i++)
        {
            dst[dstPos + i * 2] = (byte) src[srcPos + i];
            dst[dstPos + i * 2 + 1] = (byte) (src[srcPos + i] >> 8);
        }
    }
}
