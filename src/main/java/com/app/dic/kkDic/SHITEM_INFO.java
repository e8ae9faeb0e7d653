/*
 * Plain record of a data position, a length, and style and face bytes.
 */
package com.app.dic.kkDic;

public class SHITEM_INFO
{
    int   nDataPos;
    int   nDataLen;
    byte  byStyleInfo;
    byte  byFaceInfo;
}
