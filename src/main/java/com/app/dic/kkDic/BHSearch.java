/*
 * Looks up keys in a read-only dictionary made of two files: a position file of 4-byte record
 * offsets, one per key index, and a data file holding a checked, masked header, a two-level hash
 * index and length-prefixed records. OpenDB must succeed first; it parses the header into the
 * index and data bounds, the key count and the hash bit positions. Search hashes a key through
 * QSearchDisk into a candidate list, and then QSearch compares each candidate record, or QTrieDic
 * repeats that for growing prefixes. iKeyPoint is the shared cursor: lookups set it to a record's
 * offset, and GetKeyData and GetCurrentKeyIndex read from it.
 */
package com.app.dic.kkDic;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// Search Engine

class BHSearch {
	/**
	 * Values of byDfrFileType, read from the header, which pick how Search works and whether each
	 * record starts with an extra length-prefixed field (every type except BH_EQUAL_SEARCH).
	 */
	static final byte BH_EQUAL_SEARCH = 1;
	static final byte BH_TRIE_SEARCH = 0; 
	static final byte BH_DIC_SEARCH = 2;
	/**
	 * Capacity of dwpKeyList; QSearchDisk stops collecting candidates at this count.
	 */
	static final int BH_2TH_KEYSMAX = 1000;
	static final String BH_HEAD_INFO =  "(C)PMI (2005-2011) Mobile Search Ver 4.0";
	/**
	 * Tag bytes of the header's tag-value list parsed in OpenDB; BH_HEADEND ends the list.
	 */
	static final byte BH_HEADERLEN = 44;
	static final byte BH_DICTIONTYPE = 45;
	static final byte BH_ENCODECHAR = 46;
	static final byte BH_KEYNUMBER = 47;
	static final byte BH_DATAMAXSIZE = 48;
	static final byte BH_BHASHINFO = 49;
	static final byte BH_INDEXSTART = 50;
	static final byte BH_INDEXLEN = 51;
	static final byte BH_DATASTART = 52;
	static final byte BH_DATALEN = 53;
	static final byte BH_KEYPOSSTART = 54;
	static final byte BH_KEYPOSLEN = 55;
	static final byte BH_HEADEND =		56;

    private int iKeyNumber;
    private int iMaxDataSize;
    /**
     * Absolute offset in the data file of the current record. Lookups and SetCurrentDBPos set it;
     * GetKeyData and GetCurrentKeyIndex read from it.
     */
    private int iKeyPoint;
    private byte byDfrFileType;
    private byte bySW;
    private byte byPBectorLen;
    /**
     * Pairs of a byte index into the length-prefixed key and a bit index (0 = most significant),
     * used for the first-level hash; only the first byPBectorLen entries are used.
     */
    private byte[] bpPBectorQ;
    private byte[] bpPBectorR;

    /**
     * Number of valid entries at the front of dwpKeyList after QSearchDisk; each entry is a record
     * offset relative to iDataStart.
     */
    private int dwSameKeys;
    
	private int dwpKeyList[];//[BH_2TH_KEYSMAX];

	private int iHeaderLen;

	private int iIndexStart;
	
    private long iIndexLen;
	
    private int iDataStart;
	
    private long iDataLen;
	
	public boolean m_bSecurityType ; 
    private RandomAccessFile DfrFile; 
    private RandomAccessFile PosFile;
	
    public void setBySW(byte bySW) { 
        this.bySW = bySW; 
    } 
    public byte getBySW() { 
        return bySW; 
    } 
  
    // Construction 
    public BHSearch() { 
    	
    	 bpPBectorQ = new byte[16]; 
    	 bpPBectorR = new byte[16];
    	 m_bSecurityType = true;
    	 iHeaderLen = 0;
    	 iIndexStart = 0;
    	 iIndexLen = 0;
    	 iDataStart = 0;
    	 iDataLen = 0;
    	 dwpKeyList = new int[BH_2TH_KEYSMAX];
        this.iKeyNumber = 0; 
        this.iMaxDataSize = 0; 
        this.DfrFile = null; 
        this.PosFile = null; 
        this.iKeyPoint=0; 
        this.byDfrFileType = BH_EQUAL_SEARCH; 
        this.bySW = 0; 
    } 
   
    /**
     * bitMasks[k] selects bit k counting from the most significant; bitWeights[i] is 1 << i, the
     * weight of the i-th hash bit.
     */
    byte[] bitMasks = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01}; 
    short[] bitWeights = {(short) 0x0001, (short) 0x0002, (short) 0x0004, (short) 0x0008, 
        (short) 0x0010, (short) 0x0020, (short) 0x0040, (short) 0x0080, 
        (short) 0x0100, (short) 0x0200, (short) 0x0400, (short) 0x0800, 
        (short) 0x1000, (short) 0x2000, (short) 0x4000}; 

    /**
     * When m_bSecurityType is set, XORs lpInput in place with the four bytes util.IntToByte4
     * writes for nValue, repeating every four bytes, so byte 5 uses the same mask byte as byte 1.
     * The result, masked or not, is then copied to lpOut by util.wmemcpyUni.
     */
    void OnDBSecurity(byte[] lpInput, byte[] lpOut, int nValue, int nLen)
    {
    	byte[] pBuf = new byte[5];   
    	pBuf[0] = 0;
    	util.IntToByte4(nValue, pBuf, 1);


    	if(m_bSecurityType)
    	{
    		for (int i = 0; i < nLen; ++i)
    		{
    			lpInput[i] ^= pBuf[1];				
    			if(++i >= nLen)
    				break;
    			lpInput[i] ^= pBuf[2];				
    			if(++i >= nLen)
    				break;
    			lpInput[i] ^= pBuf[3];				
    			if(++i >= nLen)
    				break;
    			lpInput[i] ^= pBuf[4];				
    		}							
    	}    	
    	util.wmemcpyUni(lpInput, nLen, lpOut);
    }
    public boolean exist (String strDB1, String strDB2){    	    
    	File posFile = new File(strDB1);
    	File dfrFile = new File(strDB2);
    	
    	// True if either file exists; both are not required.
    	return posFile.exists() || dfrFile.exists();
    }
    
    // Execute Open Dic Content
    boolean OpenDB(String strDBFile1,String strDBFile2)             
    { 
    	
    	try {
			PosFile = new RandomAccessFile (strDBFile1, "r");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	try {
			DfrFile = new RandomAccessFile (strDBFile2, "r");
		} catch (IOException e) {
			e.printStackTrace();
		}     	
    	
        // A failed open leaves that field unchanged, which is null on a new object. CloseDB closes
        // whichever file did open.
        if(PosFile == null || DfrFile == null) {
            CloseDB();
            return false; 
        }
        else 
        { 
            try { 
            	int iPos = 0;
                byte[] lpHead = new byte[300];
                byte[] lpHead1 = new byte[300]; 
                // The first 40 bytes must match BH_HEAD_INFO under util.memcmp. They are followed
                // by a BH_HEADERLEN tag and a 2-byte length no larger than the 300-byte buffer.
                DfrFile.read(lpHead,0,40);
                if (util.memcmp(lpHead, BH_HEAD_INFO, 40) != 0) {
                	DfrFile.close();
                	PosFile.close();
                	return false;
                }
                DfrFile.read(lpHead,0,3);
				if(lpHead[iPos++] != BH_HEADERLEN) {
					CloseDB();
					return false;
				}
				iHeaderLen =  util.Byte2ToInt(lpHead,iPos);
				iPos += 2;
				if (iHeaderLen > 300) {
					CloseDB();
					return false;
				}
				DfrFile.read(lpHead,0,iHeaderLen);

                // Only the first iHeaderLen - 43 bytes are unmasked. lpHead1 then holds tag bytes,
                // each followed by its value, until BH_HEADEND, and any unknown tag rejects the
                // file.
                OnDBSecurity(lpHead, lpHead1,20090923, iHeaderLen - 43);
                iPos = 0;
                byte by = lpHead1[iPos++];
                while(by != BH_HEADEND)
				{
                	switch(by)
					{
                	case BH_DICTIONTYPE:	byDfrFileType = lpHead1[iPos++];						break;
                	case BH_ENCODECHAR:		setBySW(lpHead1[iPos++]);				  				 break;
                	case BH_KEYNUMBER:		iKeyNumber = util.Byte4ToInt(lpHead1, iPos); iPos += 4; break;
                	case BH_DATAMAXSIZE:	iMaxDataSize = util.Byte4ToInt(lpHead1, iPos); iPos += 4; break;
                	// A count byte, then up to 16 (Q, R) pairs. The cursor always moves past 32
                	// bytes, so the count does not change where the next tag is read.
                	case BH_BHASHINFO:	
						byPBectorLen = lpHead1[iPos++];
						for (int i = 0; i < byPBectorLen; ++i)
						{
							bpPBectorQ[i] = lpHead1[i*2+iPos];
							bpPBectorR[i] = lpHead1[i*2+iPos+1];
						}
						iPos += 32;
						break;
                	case BH_INDEXSTART:		iIndexStart = util.Byte4ToInt(lpHead1, iPos); iPos += 4; break;
                	case BH_INDEXLEN:		iIndexLen = util.Byte4ToInt(lpHead1, iPos); iPos += 4;	break;
                	case BH_DATASTART:		iDataStart = util.Byte4ToInt(lpHead1, iPos); iPos += 4;	break;
                	case BH_DATALEN:		iDataLen = util.Byte4ToInt(lpHead1, iPos); iPos += 4;	  break;
                	case BH_KEYPOSSTART:
                	case BH_KEYPOSLEN:		iPos += 4;	break;
                	default:
                			DfrFile.close(); 
                			PosFile.close(); 
                		return false;
					}
					by = lpHead1[iPos++]; 
				}
                 
                iKeyPoint = iDataStart; 
            } catch (IOException e) {
				e.printStackTrace();
			} 
             
        }              
                
                
        return true; 
    } 
    
    // Execute Close Dic Content

    void CloseDB() 
    { 
        if(DfrFile != null) 
            try {
				DfrFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
        if(PosFile != null) 
            try {
				PosFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
    } 
  
    // Get Keyword number
    int GetKeywordNum() 
    { 
        return iKeyNumber; 
    } 
  
    // Get Attribute Data Max Len
    int GetDataMaxLen() 
    { 
        return iMaxDataSize; 
    } 
  
    // Get Current DB Position
    int GetCurrentDBPos() 
    { 
        return iKeyPoint; 
    } 
  
    // Set Current DB Position
    void SetCurrentDBPos(int nDBPos) 
    { 
        iKeyPoint = nDBPos; 
    } 
  
    // Get SearchHash Key From DB File
    int GetSHKeyFromIndex(int nIndex, byte[] lpRealKey) 
    { 
        int nLen = 0;
        if(nIndex >= 0 && nIndex < iKeyNumber) 
        { 
        	nIndex *= 4;
            byte[] lpBuf = new byte[300]; 
            try {
				StreamSkip(PosFile, nIndex);

				PosFile.read(lpBuf,0,4);
				iKeyPoint = util.Byte4ToInt(lpBuf,0);
				if(StreamSkip(DfrFile, iKeyPoint) == false)
					return -1; 
				if(byDfrFileType != BH_EQUAL_SEARCH) 
                { 
					nLen = DfrFile.readByte() & 0xff;
                	DfrFile.read(lpBuf,0,nLen); 
                } 
				nLen = DfrFile.readByte() & 0xff;
                DfrFile.read(lpBuf,0,nLen); 
                nLen = DfrFile.readInt();
                       
        		nLen = DfrFile.readByte() & 0xff;
        		// length of the real key
        		nLen = DfrFile.readByte() & 0xff;
                nLen = DfrFile.read(lpRealKey,0,nLen);
                
                lpRealKey[nLen] = 0; 
            
			} catch (IOException e) {
				e.printStackTrace();
			}            

        } 
        else 
            return -1; 
          
        return nLen; 
    } 
  
    // Get DB Index by Key
    //If lpData !=NULL then save one record to lpData, nDataMaxLen is MaxSize of lpData 
    int Search(byte[] lpKey, int nKeyLen, byte[] lpRealKey, byte[] lpData, int nDataMaxLen) 
    { 
        int nIndex = 0; 
         
        // Only BH_EQUAL_SEARCH and BH_DIC_SEARCH are handled; any other type, BH_TRIE_SEARCH
        // included, returns 0 without searching.
        switch(byDfrFileType) 
        { 
        case BH_EQUAL_SEARCH: 
            nIndex = QSearch(lpKey, nKeyLen, lpRealKey,lpData,nDataMaxLen); 
            break; 
        case BH_DIC_SEARCH: 
            nIndex = QTrieDic(lpKey,  nKeyLen,  lpRealKey, lpData, nDataMaxLen); 
            break; 
        }


          
        return nIndex; 
    } 

    //Search Engine by exact Key match
    int QSearch(byte[] lpKey, int nKeyLen, byte[] lpRealKey, byte[] lpData, int nDataMaxLen) 
    { 
        // Checks each candidate from QSearchDisk whose offset lies inside the data area, comparing
        // the length byte and then the key bytes. On the first match it sets iKeyPoint and copies
        // the stored real key (or lpKey for BH_EQUAL_SEARCH) plus two zero bytes into lpRealKey.
        // It returns the data length clamped to nDataMaxLen, copying the data when lpData is
        // non-null, or 0 when no data is requested; -1 if nothing matches.
        byte[] lpBuf = new byte[300]; 
        QSearchDisk(lpKey, nKeyLen); 
        for(int k = 0; k < dwSameKeys; ++k) 
        { 
            if(dwpKeyList[k] < iDataLen) 
            { 
                int dwPoint = dwpKeyList[k] + iDataStart; 
                try {
                    if(StreamSkip(DfrFile, dwPoint) == false) 
                        return -1; 
                    int len = (DfrFile.readByte() & 0xff); 
                    if(nKeyLen == len) 
                    { 
                        DfrFile.read(lpBuf,0,len);
                        if(util.memcmp(lpKey, lpBuf, nKeyLen) == 0) 
                        { 
                            iKeyPoint = dwPoint; 
                            if(byDfrFileType != BH_EQUAL_SEARCH) 
                            { 
                                len = (DfrFile.readByte() & 0xff); 
                                DfrFile.read(lpRealKey,0,len);
                            } 
                            else 
                                util.wmemcpyUni(lpKey, len, lpRealKey); 
                            lpRealKey[len] = 0; 
                            lpRealKey[len + 1] = 0; 
                            if(nDataMaxLen > 0) 
                            { 
                                DfrFile.read(lpBuf,0,4);
                                len = util.Byte4ToInt(lpBuf,0);
                                if(len > nDataMaxLen) 
                                    len = nDataMaxLen; 
                                if(lpData != null) 
                                    DfrFile.read(lpData,0,len);
                                return len; 
                            } 
                            return 0; 
                        } 
                    } 
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            } 
        } 
        return -1; 
    } 

    //Search Engine by Trie Dic Structure
    int QTrieDic(byte[] lpKey, int nKeyLen, byte[] lpRealKey, byte[] lpData, int nDataMaxLen) 
    { 
        // Tries prefixes of length 2, 4, 6 and so on, because i is incremented twice per pass: for
        // nKeyLen 4 it tries 2, then 4. It stops at the first prefix with no record, or once
        // lpRealKey's first nKeyLen bytes equal lpKey, leaving iKeyPoint at the last match, whose
        // data GetKeyData then fetches. Returns -1 when even the first prefix fails.
        int nIndex = -1; 
        int i,j; 
        // key length grows by two bytes per step
        for(i = 1; i <= nKeyLen; ++i) 
        { 
        	++i;
            j = QSearch(lpKey, i, lpRealKey, lpData,0); 
            if(j < 0) 
                break; 
            nIndex = j;
            if(util.memcmp(lpKey, 0, lpRealKey,0, nKeyLen) == 0) 
                break; 
        } 
        if(nIndex >= 0)
            if(lpData != null && nDataMaxLen > 0) 
                nIndex = GetKeyData(null, lpData, nDataMaxLen); 

        return nIndex; 
    } 


    //Search Hash Engine
    //Collects the data positions of the keys matching the hash into dwpKeyList
    protected void QSearchDisk(byte[] lpKey, int nKeyLen) 
    { 
        if(DfrFile == null) 
            return; 
        int dwPoint; 
		byte byKeyLen = 0;
        byte[] szBuf = new byte[300];
		byte[] lpRealKey = new byte[300];
		byte[] lpBuf = new byte[4];
		int iCurDic = 0;
        short j; 
		int i; 

        // Create Data BitVectors 
        szBuf[0] = (byte)(nKeyLen);
        // The hashed bytes are the key length followed by the key, zero-padded to 300 bytes, so
        // the same key always gives the same bits.
        for(i = 0; i < nKeyLen; ++i) 
            szBuf[i+1] = lpKey[i]; 
        for(i = nKeyLen + 1; i < 300; ++i) 
            szBuf[i] = 0; 
        // First-level hash: bit i of j is the bit at byte bpPBectorQ[i], bit bpPBectorR[i] of
        // szBuf. If only the bits for i = 0 and i = 2 are set, j = 1 + 4 = 5, and the slot read is
        // at iIndexStart + 20.
        for(j = 0, i = 0; i < byPBectorLen; ++i) 
        { 
            if((szBuf[bpPBectorQ[i] & 0xff] & bitMasks[bpPBectorR[i] & 0xff]) != 0) 
            { 
                j = (short)(bitWeights[i] + j);
            } 
        } 
          
        // Get Index Position 
        dwPoint = j;
        dwPoint *= 4;
        dwPoint += iIndexStart;
       
        // Jump to Index Position
        try {
			if(StreamSkip(DfrFile, dwPoint) == false) 
			    return; 
			DfrFile.read(lpBuf,0,4);
			dwPoint = util.Byte4ToInt(lpBuf,0);
			
		} catch (IOException e) {
			e.printStackTrace();
		}             

        // A slot with its top bit set names a single record directly: adding 0x80000000 clears
        // that bit, so 0x80000010 gives data offset 0x10. Otherwise the slot holds the offset of a
        // bucket within the index area.
        if(dwPoint < 0) 
        { 
            dwPoint = (int) (dwPoint + 0x80000000L);
            dwSameKeys = 1; 
            dwpKeyList[0] = dwPoint; 
            return; 
        } 
        else if(dwPoint > iIndexLen) 
            return; 
        dwSameKeys = 0; 
        dwPoint = iIndexStart + dwPoint;
        try {
			if(StreamSkip(DfrFile, dwPoint) == false) 
			    return; 
			// Bucket layout: a key-count byte (at most 15), that many (byte, bit) position pairs,
			// a 4-byte entry count no larger than iKeyNumber, then entries of a 2-byte hash and a
			// 4-byte data offset.
			byKeyLen = DfrFile.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		} 

        if(byKeyLen > 15) 
            return; 
        try {
			DfrFile.read(lpRealKey,0,byKeyLen*2);
			
            DfrFile.read(lpBuf,0,4);
            iCurDic = util.Byte4ToInt(lpBuf,0);
		} catch (IOException e) {
			e.printStackTrace();
		} 
        if(iCurDic > iKeyNumber) 
            return; 
            
        int m = 0;
        // Second-level hash of the same buffer, using the bucket's own bit positions and weighted
        // as above.
        for(j = 0, i = 0; i < byKeyLen; ++i) 
        { 
			byte byBytePos;
			byte byBitPos;
			byBytePos = lpRealKey[m++];
			byBitPos = lpRealKey[m++];
            if( (szBuf[byBytePos] & 0xFF & (bitMasks[byBitPos] & 0xFF)) != 0) 
            { 
                j = (short)( bitWeights[i] + j); 
            } 
        } 
        for(i = 0; i < iCurDic; ++i) 
        { 
            try {
				DfrFile.read(lpBuf,0,2);
                
				short wd = (short) util.Byte2ToInt(lpBuf,0);
    			DfrFile.read(lpBuf,0,4);
                dwPoint = util.Byte4ToInt(lpBuf,0);

                if(dwPoint > iDataLen) 
                {
                    dwSameKeys = 0; 
                    return; 
                }
                
                // Entries are scanned in stored order, and the first one whose hash is not below j
                // ends the scan. The run of consecutive entries with hash equal to j becomes the
                // candidate list, up to BH_2TH_KEYSMAX, and any entry offset beyond iDataLen
                // empties it.
                if (wd >= j) 
                {
                	while(i < iCurDic && wd == j) 
                    { 
                        dwpKeyList[dwSameKeys] = dwPoint; 
                        ++dwSameKeys; 
                        if(dwSameKeys >= BH_2TH_KEYSMAX) 
                            return; 
                        ++i; 
						DfrFile.read(lpBuf,0,2);
		                
						wd = (short) util.Byte2ToInt(lpBuf,0);
						DfrFile.read(lpBuf,0,4);
		                dwPoint = util.Byte4ToInt(lpBuf,0);

                    } 
                    return; 
                } 
			} catch (IOException e) {
				e.printStackTrace();
			} 
        } 
    } 

    //Get Current Index stored after the current record
    int GetCurrentKeyIndex() 
    { 
        // Walks past the record at iKeyPoint: the optional leading field (length + 1), the key
        // (length + 1), the 4-byte data length and the data. For BH_EQUAL_SEARCH with iKeyPoint
        // 100, key length 6 and data length 20, wd = 100 + 7 + 24 = 131. Returns the 4-byte value
        // stored there, or -1 when wd reaches the end of the data area.
        int nIndex = -1; 
        byte[] szBuf =  new byte[300];
          
        // Get Index Position
       try {
		StreamSkip(DfrFile, iKeyPoint);
		 int len = 0; 
         int wd  = iKeyPoint;
		if(byDfrFileType != BH_EQUAL_SEARCH) 
		 { 
		     len = (DfrFile.readByte() & 0xff); 
		     DfrFile.read(szBuf,0,len);
		     wd += len + 1; 
		 } 
		len = (DfrFile.readByte() & 0xff); 
		{ 
		 DfrFile.read(szBuf,0,len);
		 wd += len + 1; 
		} 
		DfrFile.read(szBuf,0,4);
		 		 
		len = util.Byte4ToInt(szBuf,0);
		wd += len+4 ;
		if(wd >= iDataStart + iDataLen) 
		 nIndex = -1; 
		else 
		{ 
		 StreamSkip(DfrFile, wd);
		 DfrFile.read(szBuf,0,4);
		 nIndex = util.Byte4ToInt(szBuf,0);
		     
		} 
		} catch (IOException e) {
			e.printStackTrace();
		} 

        return nIndex; 
    } 
  
    // Get Real Key from DB File
    public int GetKeyFromIndex(int nIndex, byte[] lpRealKey) 
    { 
        // Sets iKeyPoint from the position file, then reads only the key; returns its length, or
        // -1 for an out-of-range index.
        int nKeyLen; 
		    
        if(nIndex >= 0 && nIndex < iKeyNumber) 
        { 
            try {
				StreamSkip(PosFile, nIndex * 4);
				 byte[] lpBuf = new byte[4]; 
				 PosFile.read(lpBuf,0,4);
				iKeyPoint = util.Byte4ToInt(lpBuf,0);
			} catch (IOException e) {
				e.printStackTrace();
			}             

            nKeyLen = GetKeyData(lpRealKey,null,0); 
        } 
        else 
            return -1; 
        return nKeyLen; 
    } 
  
    //Get Real Key Data from DB File
    protected int GetKeyData(byte[] lpRealKey, byte[] lpData, int nMaxLen) 
    {
		// Reads the record at iKeyPoint. Returns the key length when nMaxLen is 0 or less,
		// otherwise the stored data length clamped to nMaxLen; returns -1 when no data file is
		// open or the seek fails. The key goes to lpRealKey with a trailing zero, or is skipped
		// through lpBuf, and data is copied only when lpData is non-null.
		int nKeyLen = 0;
    	
		if(DfrFile == null) 
        { 
            return -1; 
        } 
		else
		{ 
			try {
                if(StreamSkip(DfrFile, iKeyPoint) == false) 
                    return -1; 
                int len = 0; 
                byte[] lpBuf = new byte[300];
                if(byDfrFileType != BH_EQUAL_SEARCH) 
                { 
                    len = (DfrFile.readByte() & 0xff); 
                    DfrFile.read(lpBuf,0,len);
                } 
                len = (DfrFile.readByte() & 0xff); 
                nKeyLen = len; 
                if(lpRealKey != null) 
                { 
                	DfrFile.read(lpRealKey,0,len);
                	lpRealKey[len] = 0; 
                } 
                else 
                	DfrFile.read(lpBuf,0,len);
                if(nMaxLen > 0) 
                { 
                	DfrFile.read(lpBuf,0,4);
                	len = util.Byte4ToInt(lpBuf,0);
                    if(len > nMaxLen) 
                        len = nMaxLen; 
                    if(lpData != null) 
                    	DfrFile.read(lpData,0,len);
                    nKeyLen = len; 
                } 
          
            }
			catch (IOException e) {
    			e.printStackTrace();
    		} 
    	} 
		return nKeyLen;
    } 
    
    int GetKeyFromDataLen(int nIndex) 
    { 
    	// Passes iMaxDataSize with no buffer, so only the data length is read, clamped to
    	// iMaxDataSize.
    	int nDataLen = 0; 
        if(nIndex >= 0 && nIndex < iKeyNumber) 
        { 
            try {
				StreamSkip(PosFile, nIndex * 4);
				byte[] buf = new byte[4];
				
				PosFile.read(buf,0,4);
				iKeyPoint = util.Byte4ToInt(buf,0);
			} catch (IOException e) {
				e.printStackTrace();
			} 

            nDataLen = GetKeyData( null, null, iMaxDataSize); 
        } 
        else 
            return -1; 
        return nDataLen; 
    } 
  
   
    int GetKeyFromData(int nIndex, byte[] lpData, int nDataMaxLen) 
    { 
    	// Same lookup as GetKeyFromDataLen, but copies up to nDataMaxLen data bytes into lpData.
    	int nDataLen = 0; 
        if(nIndex >= 0 && nIndex < iKeyNumber) 
        { 
            try {
				StreamSkip(PosFile, nIndex * 4);
	            byte[] buf = new byte[4];
	            PosFile.read(buf,0,4);
	            iKeyPoint = util.Byte4ToInt(buf,0);
			} catch (IOException e) {
				e.printStackTrace();
			} 

            nDataLen = GetKeyData(null, lpData, nDataMaxLen); 
        } 
        else 
            return -1; 
        return nDataLen; 
    } 

    private boolean StreamSkip(RandomAccessFile file, int nFilePoint) 
    { 
        // Seeks to an absolute offset rather than skipping relative to the current position. A
        // null file returns true without moving; only a seek error returns false.
        if(file != null) 
        { 
            try { 
                file.seek(nFilePoint);
            } 
            catch (java.io.IOException e) { 
            	e.printStackTrace();
                return false; 
            } 
        } 
        return true; 
    } 


}
