/*
 * Lays out and draws a scrollable dictionary entry from a tagged byte buffer, with collapsible
 * sub-entries, search highlighting, double-tap word lookup and pinch-to-resize text. SetData or
 * SetPosData keeps the buffer and runs, in this order, MakeDrawData, MakeMarkLine, SetViewState
 * and ResetScroll. MakeDrawData splits the buffer into entries, entries into wrapped lines and
 * lines into text items that point back into the buffer. MakeMarkLine flags entries that have more
 * deeply indented followers, and per-entry state and show flags then decide which entries draw and
 * pick up scroll lines. draw and getSelectWord walk the same structure with the same per-character
 * advance, and onTouch turns pinch distance into a new font size index that rebuilds the whole
 * layout.
 */
package com.app.dic.kkDic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Vector;

/**
 * Draws only the shown entries, keeping a running text position so that highlight flags stay
 * aligned with the characters even across hidden entries.
 */
public class CustomView extends TextView implements View.OnTouchListener{
	
	public Context con;
	/**
	 * First line to draw, counted in laid-out lines of shown entries. It is static, so every
	 * instance shares it, and SetData and SetPosData reset it to 0.
	 */
	public static int m_nScrollPos = 5;
	
	/**
	 * Size of the per-entry flag arrays, so an entry index must stay below 65535.
	 */
	public final int SH_LINEINDEX = 0xFFFF;
	/**
	 * Pixels kept free at the right edge by line wrapping and by the justification in
	 * GetOffsetWidth.
	 */
	final int RIGHT_OFFSET = 8;
	
	private static Samhung m_kActivity = null;	
	/**
	 * Defaults until setWidthHeight is called; a width of 0 makes SetData, SetPosData and
	 * ChangeFontSize skip layout.
	 */
	int VIEW_HEIGHT = 230;
	int VIEW_WIDTH = 258;
	
	
	private byte[] m_pbyBuf;
	private int m_nBufLen = 0;
	/**
	 * One flag per text byte, indexed by the running text position; a value of 1 marks a byte to
	 * highlight.
	 */
	private byte[] m_pbyFindPos;
	/**
	 * A line is highlighted only when its starting text position is at or after this value.
	 */
	private int m_nStartPos = 0;
	
	/**
	 * Number of whole lines that fit in VIEW_HEIGHT, set by ResetScroll.
	 */
	private int m_nScrollSize = 0;
	int m_nScrollMax = 0;		
	/**
	 * Total line count of the shown entries, the basis of the view height.
	 */
	private int m_nLineMax = 0;
	private boolean m_bDetailShow = false;
	private int[] m_nImagePos = new int[10];
	boolean bThread = false;
	/**
	 * True after SetPosData and false after SetData; it switches on highlight drawing in draw.
	 */
	private boolean m_bText = false;
	
	/**
	 * Per entry, whether a marked entry is expanded; MakeMarkLine, SetViewState and
	 * IsMouseInMarkPoint update it.
	 */
	private boolean[] m_pbyLineState = new boolean[SH_LINEINDEX];
	/**
	 * Per entry, whether it is drawn and counted for height; hidden entries only advance the
	 * running text position.
	 */
	private boolean[] m_pbyLineShow = new boolean[SH_LINEINDEX];
	private Vector<SHDATA_INFO> m_shDataInfo = new Vector<SHDATA_INFO>();
	GestureDetector m_gesture = null;
	int m_nPointNum;
	float x1, x2, y1, y2;
	double m_nDistance = 0;
	/**
	 * Column indexes into m_font. Only the normal and bold columns are ever filled or returned by
	 * GetCurrentFace.
	 */
	final int m_byFontNormal = 0;
	final int m_byFontBold = 1;
	final int m_byFontItalic = 2;
	final int m_byFontBoldItalic = 3;
	
	/**
	 * Indexed by face code 0 to 9, then by the normal or bold column.
	 */
	private Typeface[][] m_font = new Typeface[10][4];
	

	Rect rtSegment = new Rect(0, 0, 0, 0);
	
	/**
	 * Pointer spacing at the previous pinch move; -1 means no earlier sample, so the first move
	 * only records a distance.
	 */
	private double m_fDistance = -1;
	/**
	 * Pinch scale built up since the last font size step, so slow pinches still add up to a
	 * change.
	 */
	private double m_fScale = 1;
	
	private double fDist = -1;
	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);				

		// Faces 6 to 9 load typefaces from assets and all other faces use the default typeface, in
		// normal and bold each.
		for (int i = 0; i < 10; i++){
			String strFontfile = ""; 
			switch(i){
			case 6: strFontfile = "PronounSH.ttf"; break;
			case 7: strFontfile = "PronounTE.ttf"; break;
			case 8: strFontfile = "PronounTR.ttf"; break;
			case 9: strFontfile = "PronounTC.ttf"; break;					
			default: 				
				m_font[i][m_byFontNormal] = Typeface.defaultFromStyle(Typeface.NORMAL);
				m_font[i][m_byFontBold] = Typeface.defaultFromStyle(Typeface.BOLD);				
				break;
			}
			if (strFontfile.length() > 0){
				Typeface temp = Typeface.createFromAsset(getContext().getAssets(), strFontfile);
				m_font[i][m_byFontNormal] = Typeface.create(temp, Typeface.NORMAL);
				m_font[i][m_byFontBold] = Typeface.create(temp, Typeface.BOLD);
			}						
		}
		
		// A double tap asks getSelectWord for the word under the point and passes its bytes on
		// only when the returned length is positive.
		m_gesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				int nX = (int) e.getX();
				int nY = (int) e.getY();
				byte[] lpItemText = new byte[256];
				int nLen = getSelectWord(lpItemText, nX, nY);
				if (nLen > 0)
					Samhung.m_app.selectData(lpItemText, nLen);
					
				return true;					
			}			
		});

		// Registering as its own touch listener lets onTouch see every pointer count before
		// onTouchEvent.
		setOnTouchListener(this);		
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Paints the whole background first, then shifts all drawing down by 20 pixels.
		canvas.drawColor(Color.WHITE);
			
		int i, j, x, y;
		int jNum;   
		boolean bDrawEnd = false;
		m_Paint.setAntiAlias(true);
		canvas.translate(0, 20);
		int nDataNum;
		nDataNum = m_shDataInfo.size();	
				
		if (nDataNum > 0){
						
			// Begins at the top offset plus the scrolled lines, because lines above m_nScrollPos
			// are skipped without moving y, and the parent scroll view shows this band.
			y = Global.SH_DRAW_TOP[Samhung.m_FontSizeNumber] + m_nScrollPos * Global.LINE_HEIGHT[Samhung.m_FontSizeNumber];			
			
			char wCode;
			boolean bMark;
			boolean bPicture;
			Typeface[] lpLogFont = new Typeface[1];		
			float fe;
			int k;
			int nCharWid;
			int nDrawLineNum = 0;
			int[] nRealPos = new int[1];
			float fx = 30;
			
			for (i = 0; i < nDataNum; ++i){
							
				SHDATA_INFO pDataInfo = m_shDataInfo.get(i);
				
				// An entry whose show flag is off adds its text length through GetRealPos and
				// draws nothing.
				if (m_pbyLineShow[i]){
				
					bMark = pDataInfo.bMark;
					bPicture = pDataInfo.bPicture;
					jNum = pDataInfo.ptrSHLineInfo.size();
				
					for (j = 0; j < jNum; j++){				
						// Once more than m_nScrollPos + m_nScrollSize lines have been counted,
						// bDrawEnd stops both the line loop and the entry loop.
						if (nDrawLineNum > m_nScrollPos + m_nScrollSize) {
							bDrawEnd = true;
							break;
						}
						SHLINE_INFO pLineInfo = pDataInfo.ptrSHLineInfo.get(j);
					
						// lines outside the visible range only advance the text position
						if (nDrawLineNum< m_nScrollPos || nDrawLineNum > m_nScrollPos + m_nScrollSize) {
							for (k = 0; k < pLineInfo.ptrSHItemInfo.size(); k++){
								SHITEM_INFO pItemInfo = pLineInfo.ptrSHItemInfo.get(k);
								nRealPos[0] += pItemInfo.nDataLen;
							}						
							nDrawLineNum++;
							continue;
						}
						byte bySpace = pLineInfo.bySpaceNum;
						int nLineOffset = pLineInfo.nOffset;
						
						// Indent is the space count times the Korean space width, e.g. 2 spaces at
						// width 6 move x to 42.
						if (bySpace > 0){
							fx += Samhung.m_nKoSpaceWidth * bySpace;
						}
					
						// The hanging indent from GetSpecWidth applies to continuation lines only,
						// so the first line's numbering mark sticks out to the left.
						if (nLineOffset > 0 && j > 0){
							fx += nLineOffset;	
						}
						float fd = pLineInfo.fd;
						float mod = pLineInfo.mod;

						// The highlight goes on before the text so that the glyphs are painted
						// over it.
						if (m_bText && nRealPos[0] >= m_nStartPos){
							DrawTextSelectData(pLineInfo, fx, fd, mod, y - 21, nRealPos[0], canvas);					
						}
					
						int nCharCount = 0;
						for (k = 0; k < pLineInfo.ptrSHItemInfo.size(); k++){		
							SHITEM_INFO pItemInfo = pLineInfo.ptrSHItemInfo.get(k);
																	
							byte[] byColor = new byte[1];
							byte[] byFace = new byte[1];
							byte[] bySize = new byte[1];
							byte[] byStyle = new byte[1];										
							int nOffsetY;
							// GetLogFont turns the item's packed bytes into a color code, face,
							// pixel text size and style, and returns a vertical offset.
							nOffsetY = GetLogFont(pItemInfo, lpLogFont, byColor, byFace, bySize, byStyle);
							
							int textColor;
							// Color codes 1 to 5 pick fixed colors and every other code draws
							// black.
							if(byColor[0] == 5)
								textColor = 0xffff0000;
							else if(byColor[0] == 4)
								textColor = 0xff0000ff;
							else if(byColor[0] == 3)
								textColor = 0xff008000;
							else if(byColor[0] == 2)
								textColor = 0xff000080;
							else if(byColor[0] == 1)
								textColor = 0xff800000;
							else
								textColor = 0xff000000;
													
							m_Paint.setColor(textColor);
						
							if (byFace[0] > 10)		
								byFace[0] = 4;

							m_Paint.setTypeface(GetCurrentFace(byFace[0], byStyle[0]));
							m_Paint.setTextSize(bySize[0]);
							// Characters are drawn one at a time so that each gets the
							// justification gap. wp never holds more than one character before it
							// is cleared.
							char[] wp = new char[pItemInfo.nDataLen];
							int wLen = 0;								
							for (int l = 0; l < pItemInfo.nDataLen; l += 2){
								x = (int) fx;								
								// Two consecutive buffer bytes form one character code, so item
								// lengths and positions count bytes, two per character.
								wCode = CommonFunc.MAKEWORD(m_pbyBuf[pItemInfo.nDataPos + l], m_pbyBuf[pItemInfo.nDataPos + l +1]);
								// The first mod characters of a line get one extra pixel, e.g. mod
								// 3 widens characters 0, 1 and 2, which spreads the remainder of
								// the justification.
								fe = (mod > nCharCount) ? 1 : 0;	
								nCharCount++;

								// a leading space of the line is not drawn
								if (k == 0 && l == 0 && wCode == ' '){
									continue;					
								}					
								wp[wLen] = wCode;
								wLen++;
								
								String string = new String(wp, 0, wLen);
							
								canvas.drawText(string, x, y + nOffsetY + Global.SH_DRAW_TOP[Samhung.m_FontSizeNumber], m_Paint);
								float[] widths = new float[wLen];
								m_Paint.getTextWidths(string, widths);
								nCharWid = 0;
								for(int nL = 0; nL < wLen; nL++){
									nCharWid += (int) widths[nL];
								}								
								// Advances by the measured width plus the per-character gap fd and
								// the extra pixel fe, just as DrawSelectData and getSelectWord do.
								fx += (nCharWid + fd + fe);								
								for(int n = 0; n< wLen; n++){
									wp[n] = 0x00;
								}
								wLen = 0;																	
							}	
							// The running position counts each item's full byte length, including
							// a skipped leading space.
							nRealPos[0] += pItemInfo.nDataLen;														
						}
												
						// Each line starts again at the left margin of 30 pixels, where layout
						// also started its widths.
						fx = 30;
						
						// Lines of the first entry take 2 extra pixels; getSelectWord adds the
						// same so that hit testing lines up.
						if (i == 0) y += Global.LINE_HEIGHT[Samhung.m_FontSizeNumber] + 2;
						else y += Global.LINE_HEIGHT[Samhung.m_FontSizeNumber];						
						
						nDrawLineNum++;						
					}
					
					if (bDrawEnd) break;				
				}
				else{
					// Keeps the running text position in step for entries that are not drawn.
					GetRealPos(pDataInfo, nRealPos);
				}
			}
			invalidate();
	    }
	}
	
	/**
	 * Keeps a reference to lpData and reads len bytes of it, clears all entry flags and rebuilds
	 * the layout. The order matters: marks need entries, view state needs marks, and scroll needs
	 * show flags. The parent must be a CustomScroll, because the cast is unconditional.
	 */
	public void SetData(byte[] lpData, int len, boolean bDetailShow){
		m_pbyBuf = lpData;
		m_nBufLen = len;
		m_bText = false;
		m_bDetailShow = bDetailShow;	

		int i;
		for (i = 0; i < SH_LINEINDEX; i++){
			m_pbyLineState[i] = false;
			m_pbyLineShow[i] = false;
		}
		
		for (i = 0; i < 10; i++){
			m_nImagePos[i] = 0;
		}
		
		if (VIEW_WIDTH != 0){
			MakeDrawData(true);
			MakeMarkLine();
			SetViewState(bDetailShow);
			ResetScroll();
		}
		
		CustomScroll pScroll = (CustomScroll) this.getParent();
		pScroll.scrollTo(0, 0);
		m_nScrollPos = 0;	
	}
	
	/**
	 * Same as SetData, and also keeps per-byte highlight flags and a start position. lpPosData
	 * must cover every text position that a drawn line reaches, or the highlight scan reads past
	 * its end.
	 */
	public void SetPosData(byte[] lpData, int len, byte[] lpPosData, int nStartPos, boolean bDetailShow){
		m_pbyBuf = lpData;
		m_nBufLen = len;
		
		m_pbyFindPos = lpPosData;
		m_nStartPos = nStartPos;
		m_bDetailShow = bDetailShow;	
		m_bText = true;
		
		int i;
		for (i = 0; i < SH_LINEINDEX; i++){
			m_pbyLineState[i] = false;
			m_pbyLineShow[i] = false;
		}
		
		for (i = 0; i < 10; i++){
			m_nImagePos[i] = 0;
		}
		
		if (VIEW_WIDTH != 0){
			MakeDrawData(true);
			MakeMarkLine();
			SetViewState(bDetailShow);
			ResetScroll();
		}
		
		CustomScroll pScroll = (CustomScroll) this.getParent();
		pScroll.scrollTo(0, 0);
		m_nScrollPos = 0;	
	}
	
	/**
	 * Empties each line's items, then each entry's lines, then the entry list, so that no stale
	 * layout survives a rebuild.
	 */
	public void DeleteSHArrayBuffer(){
		
		int i, j, k, size1, size2, size3;
		
		size1 = m_shDataInfo.size();
		
		for (i = size1 - 1; i >= 0; i--){
			SHDATA_INFO pDataInfo = m_shDataInfo.get(i);
			size2 = pDataInfo.ptrSHLineInfo.size();
			for (j = size2 - 1; j >= 0; j--){
				SHLINE_INFO pLineInfo = pDataInfo.ptrSHLineInfo.get(j);
				size3 = pLineInfo.ptrSHItemInfo.size();
				for (k = size3 - 1; k >= 0; k--){
					pLineInfo.ptrSHItemInfo.get(k);					
				}
				if (size3 > 0) pLineInfo.ptrSHItemInfo.clear();					
			}			
			if (size2 > 0) pDataInfo.ptrSHLineInfo.clear();
		}	
		if (size1 > 0) m_shDataInfo.clear();
	}
	
	/**
	 * Parses the buffer tag by tag: 0x21 blocks are skipped, 0x2e is a picture, 0x23 is text, 0x0D
	 * ends an entry and 0x2b sets indent. Text is wrapped into lines against VIEW_WIDTH. Parsing
	 * stops at the first unknown tag, keeping the entries finished so far. Returns false only when
	 * there is no buffer.
	 */
	public boolean MakeDrawData(boolean bInit){
		DeleteSHArrayBuffer();
		if (m_pbyBuf != null){

			byte[] pbyBuf = m_pbyBuf;
			int i, size;

			boolean bFindSpec;
			int[] nDrawWid = new int[1];
			int nDrawWidth, nFindSpec = 0;
			// nDrawWid[0] is the x reached on the open line, counted from 0 and including the
			// 30-pixel margin. nDrawWidth is the usable width that justification aims for.
			nDrawWid[0] = 30;
			nDrawWidth = VIEW_WIDTH - nDrawWid[0];			
			
			// -1 means no entry has begun, so text before the first 0x0D is skipped. When the
			// current state is 2, counting starts at 0 and that leading text becomes entry 0.
			int nDataNum = -1;
			int nLineNum = 0;
			int nItemNum = 0;
			int nPictureLine = 0;
			int nCutLen, nDataLen, nNextLineNum = 0;
			
			if (Samhung.m_nCurrentState == 2) nDataNum = 0;
						
			byte byFace, byStyle; 
					
			SHDATA_INFO pDataInfo = new SHDATA_INFO();
			
			pDataInfo.bySpaceNum = 0;
			pDataInfo.bPicture = false;
			pDataInfo.nPictureID = -1;
			
			SHITEM_INFO pItemInfo;
			
			SHLINE_INFO pLineInfo = new SHLINE_INFO();
			pLineInfo.bySpaceNum = 0;
			pLineInfo.bEnd = false;
			pLineInfo.nOffset = 0;
			pLineInfo.fd = 0.0f;
			pLineInfo.mod = 0.0f;
			bFindSpec = false;
	
			for (i = 0; i < m_nBufLen;){				
				// 0x21: block with a one-byte length, skipped
				if (pbyBuf[i] == (byte)0x21){
					i++;
					size = pbyBuf[i] & 0xff;					
					i += 1 + size;
					continue;
				}
				// 0x2e: picture item
				else if (pbyBuf[i] == (byte)0x2e){
					i++;					
					nDataLen = util.Byte2ToInt(pbyBuf, i);
					i += 2;
					
					pLineInfo.bySpaceNum = pDataInfo.bySpaceNum;
					pLineInfo.bEnd = false;
					pLineInfo.nOffset = 0;
					pLineInfo.fd = 0.0f;
					pLineInfo.mod = 0.0f;
					
					GetPictureItem(pDataInfo, pbyBuf, i, nDataLen);
					i += nDataLen;
					nPictureLine = pDataInfo.nPictureHeight / Global.LINE_HEIGHT[Samhung.m_FontSizeNumber] + 1;
					for (int k = 0; k < nPictureLine; k++){
						pDataInfo.ptrSHLineInfo.addElement(pLineInfo);
						pLineInfo = new SHLINE_INFO();
						pLineInfo.bySpaceNum = 0;
						pLineInfo.bEnd = false;
						pLineInfo.nOffset = 0;
						pLineInfo.fd = 0.0f;
						pLineInfo.mod = 0.0f;	
					}
					continue;
				}
				// 0x23: text item (face byte, style byte, 2-byte length, text); skipped before the first entry
				else if (pbyBuf[i] == (byte)0x23 && nDataNum == -1){
					nDataLen = util.Byte2ToInt(pbyBuf, i + 3);
					i += 3 + 2;
					i += nDataLen;
				}
				else if (pbyBuf[i] == (byte)0x23){
					// The face byte packs the face in its high nibble and the color in its low
					// nibble. The style byte packs the style in its high nibble and a size flag in
					// its low nibble.
					pItemInfo = new SHITEM_INFO();
					
					byFace = pbyBuf[i + 1];					
					pItemInfo.byFaceInfo = byFace;
					byStyle = pbyBuf[i + 2];
					pItemInfo.byStyleInfo = byStyle;				
					
					nDataLen = util.Byte2ToInt(pbyBuf, i + 3);
					
					// Zero-length text only consumes its 5-byte header.
					if (nDataLen <= 0) {
						i += 3 + 2;
						continue;
					}
					i += 3 + 2;

					// split the text into lines that fit the view width
					while (nDataLen > 0){
						
						// GetDrawWidth gives -1 when the rest fits, leaving the loop through the
						// final else. It gives 0 when the whole item must move to a new line, and
						// a positive count when the item is split at that many bytes.
						nCutLen = GetDrawWidth(pItemInfo, pbyBuf, i, nDataLen, nDrawWid, pLineInfo.bySpaceNum * Samhung.m_nKoSpaceWidth + pLineInfo.nOffset, i);	
					
						// The line is closed without justification because nothing of this item
						// was placed on it; the same item is measured again on the new line.
						if (nCutLen == 0){
							pLineInfo.fd = 0.0f;
							pLineInfo.mod = 0.0f;
							
							pDataInfo.ptrSHLineInfo.addElement(pLineInfo);
							nLineNum++;
							
							// Only the first closed line of an entry is checked for a leading
							// numbering mark. Its width becomes the hanging indent of every later
							// line in that entry.
							if (nLineNum == 1 && nItemNum > 0){
								nFindSpec = GetSpecWidth(pLineInfo.ptrSHItemInfo.get(0));
								if (nFindSpec != 0) bFindSpec = true;
								else bFindSpec = false;
							}	
							nItemNum = 0;
														
							pLineInfo = new SHLINE_INFO();
							pLineInfo.bySpaceNum = pDataInfo.bySpaceNum;
							pLineInfo.bEnd = false;
							pLineInfo.nOffset = 0;
							pLineInfo.fd = 0.0f;
							pLineInfo.mod = 0.0f;
							
							if (bFindSpec){
								// The new line starts at margin + indent + hanging indent, e.g. 30
								// + 2 × 6 + 14 = 56.
								nDrawWid[0] = 30 + pLineInfo.bySpaceNum * Samhung.m_nKoSpaceWidth + nFindSpec;
								pLineInfo.nOffset = nFindSpec;	
							}
							else{
								nDrawWid[0] = 30 + pLineInfo.bySpaceNum * Samhung.m_nKoSpaceWidth;	
								pLineInfo.nOffset = 0;
							}
						}
						else if (nCutLen > 0){
							
							// The cut part goes on the open line, which is then marked as wrapped
							// and justified across the width that remains after the hanging
							// indent.
							pItemInfo.nDataLen = nCutLen;
							pItemInfo.nDataPos = i;
							pLineInfo.ptrSHItemInfo.addElement(pItemInfo);
							nItemNum++;
							
							pLineInfo.bEnd = true;	
							float[] tmpMod = new float[1];
							tmpMod[0] = pLineInfo.mod;							
							pLineInfo.fd = GetOffsetWidth(pLineInfo, nDrawWidth - pLineInfo.nOffset, pLineInfo.bySpaceNum, tmpMod);
							pLineInfo.mod = tmpMod[0];
							
							pDataInfo.ptrSHLineInfo.addElement(pLineInfo);
							i += nCutLen;							
							nLineNum++;												
							
							if (nLineNum == 1 && nItemNum > 0){
								nFindSpec = GetSpecWidth(pLineInfo.ptrSHItemInfo.get(0));
								if (nFindSpec != 0) bFindSpec = true;
								else bFindSpec = false;
							}	
							nItemNum = 0;
									
							// The rest of the split text becomes a fresh item with the same face
							// and style, starting nCutLen bytes later.
							pItemInfo = new SHITEM_INFO();
							pItemInfo.byFaceInfo = byFace;
							pItemInfo.byStyleInfo = byStyle;
							
							nDataLen -= nCutLen;

							pLineInfo = new SHLINE_INFO();
							pLineInfo.bySpaceNum = pDataInfo.bySpaceNum;
							pLineInfo.bEnd = false;
							pLineInfo.nOffset = 0;
							pLineInfo.fd = 0.0f;
							pLineInfo.mod = 0.0f;
							
							if (bFindSpec){
								nDrawWid[0] = 30 + pLineInfo.bySpaceNum * Samhung.m_nKoSpaceWidth + nFindSpec;
								pLineInfo.nOffset = nFindSpec;	
							}
							else{
								nDrawWid[0] = 30 + pLineInfo.bySpaceNum * Samhung.m_nKoSpaceWidth;	
								pLineInfo.nOffset = 0;
							}					
						}
						else{
							break;
						}
					}							
					
					// The part that fits joins the open line without closing it, so the following
					// items can continue on the same line.
					if (nDataLen > 0)
					{
						pItemInfo.byFaceInfo = byFace;						
						pItemInfo.byStyleInfo = byStyle;
						pItemInfo.nDataLen = nDataLen;
						pItemInfo.nDataPos = i;
						pLineInfo.ptrSHItemInfo.addElement(pItemInfo);
						nItemNum++;					
						i += nDataLen;										
					}
					continue;					
				}
				// 0x0D: end of an entry
				else if (pbyBuf[i] == (byte)0x0D && nDataNum == -1){
					i++;
					nDataNum++;
				}
				else if (pbyBuf[i] == (byte)0x0D){
											
					// The open line, even an empty one, becomes the entry's last line and is never
					// justified.
					pDataInfo.ptrSHLineInfo.addElement(pLineInfo);
					pDataInfo.bMark = false;					
					nNextLineNum = nLineNum + 1;
					
					// A full rebuild shows every entry and marks it as expanded; SetViewState then
					// narrows this for marked entries.
					if (bInit) {
						m_pbyLineState[nDataNum] = true;
                        m_pbyLineShow[nDataNum] = true;
					}
					
					m_shDataInfo.addElement(pDataInfo);					
					nDataNum++;
					
					pDataInfo = new SHDATA_INFO();
					pDataInfo.bySpaceNum = 0;
					pDataInfo.bPicture = false;
					pDataInfo.nPictureID = -1;
					
					pLineInfo = new SHLINE_INFO();
					pLineInfo.bySpaceNum = 0;
					pLineInfo.bEnd = false;
					pLineInfo.nOffset = 0;
					pLineInfo.fd = 0.0f;
					pLineInfo.mod = 0.0f;
					
					i++;
					// Width, hanging indent and line counters start afresh for the next entry.
					nDrawWid[0] =  30;
					bFindSpec = false;
					nLineNum = 0;					
					nItemNum = 0;		
					nFindSpec = 0;
				}
				// 0x2b: indentation (number of spaces)
				else if (pbyBuf[i] == (byte)0x2b){
					// The count byte after the tag sets the indent of the entry and of its open
					// line, and widens the current x by that many space widths.
					pDataInfo.bySpaceNum = pbyBuf[i + 1];
					pLineInfo.bySpaceNum = pbyBuf[i + 1];
					nDrawWid[0] += (pbyBuf[i + 1] * Samhung.m_nKoSpaceWidth); 
					i += 2;				
				}
				else{
					break;
				}				
			}
			return true;
		}
		else {
			// Without a buffer the line total drops to 0, so ResetScroll sizes the view to its
			// minimum.
			m_nLineMax = 0;
			return false;
		}
	}
	
	
	/**
	 * Shared by draw and by GetLetterWidth, which changes its typeface and size while measuring;
	 * draw therefore sets both again before each item.
	 */
	private final Paint m_Paint = new Paint();
	
	void GetPictureItem(SHDATA_INFO pDataInfo, byte [] pbyBuf, int nPos, int nLen){
		byte[] lpKey = new byte[256];  
		System.arraycopy(pbyBuf, nPos, lpKey, 0, nLen);
		
		return;
	}
	
	/**
	 * Marks an entry as a collapsible parent when the next entry is more deeply indented, and
	 * gives its followers the parent's expanded state. A second pass removes marks from parents
	 * that contain other marked parents, unless their indent is 1. It also removes the mark from a
	 * parent whose only line holds a single item of at most one character. An entry that loses its
	 * mark is left expanded.
	 */
	void MakeMarkLine(){
		int i, j, size;
		SHDATA_INFO pCurArray, pNextArray;		
		size = m_shDataInfo.size();
		
		if (size > 0){
			pCurArray = new SHDATA_INFO();
			pNextArray = new SHDATA_INFO();
			
			boolean bShow = true;
			
			// Runs from index 1 to size - 2, so entry 0 is never marked here. bShow carries the
			// state of the latest parent down to its children and resets to true when the indent
			// decreases.
			for (i = 1 ; i < size - 1 ; i++){
				pCurArray = m_shDataInfo.get(i);
				pNextArray = m_shDataInfo.get( i + 1);
			
				if (pCurArray.bySpaceNum < pNextArray.bySpaceNum){
					pCurArray.bMark = true;
					bShow = m_pbyLineState[i];
				}
				else if (pCurArray.bySpaceNum > pNextArray.bySpaceNum){
					m_pbyLineState[i] = bShow;
					bShow = true;
				}
				else {
					m_pbyLineState[i] = bShow;
				}
			}		
			
			// After the loop i is size - 1 when there are two or more entries, so the last entry
			// takes the carried state.
			m_pbyLineState[i] = bShow;
			for (i = 0; i < size - 1; i++) {
                pCurArray = m_shDataInfo.get(i);
                if (pCurArray.bMark) {
                	j=0;
                	j++;
                    if (i + j < size) {                    	
                        pNextArray = m_shDataInfo.get(i +j);
                        while (pCurArray.bySpaceNum < pNextArray.bySpaceNum) {
                        	// A nested marked child makes this parent a plain line unless its
                        	// indent is exactly 1, e.g. indents 2 → 3(marked) → 4 unmark the
                        	// indent-2 entry.
                        	if (pNextArray.bMark && pCurArray.bySpaceNum != 1){
                        		pCurArray.bMark = false;
                        		m_pbyLineState[i] = true;
	                             break;
                            }
                            if (pCurArray.bMark) {
								// This check runs at the first child only, because it always ends
								// the walk, whether or not the mark is removed.
								if (pCurArray.ptrSHLineInfo.size() == 1 && ((pCurArray.ptrSHLineInfo.get(0)).ptrSHItemInfo)
										.size() == 1) {
									SHITEM_INFO pItemInfo = (pCurArray.ptrSHLineInfo.get(0)).ptrSHItemInfo.get(0);
									if (pItemInfo.nDataLen <= 2) {
										pCurArray.bMark = false;
										m_pbyLineState[i] = true;
									}
									break;
								}
							}
                        	j++;
                            if (j < size - i) {
                                pNextArray = m_shDataInfo.get(i + j);
                            } else {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }		
		}
	}
	
	/**
	 * Returns the pixel width of a numbering mark that opens the item, or 0 when there is none. A
	 * single character counts for circled digits U+2460–2473, circled Hangul U+3260–327B, U+203B
	 * and '-'. U+C5B4 followed by U+C5B8 counts as two characters, and U+C5B4 alone keeps its own
	 * width.
	 */
	int GetSpecWidth(SHITEM_INFO pItemInfo){	
		byte b = (byte) (pItemInfo.byFaceInfo & 0x0f);		
		byte byFace = (byte) ((pItemInfo.byFaceInfo >> 4) & 0x0f);
		byte bySize = (byte) (pItemInfo.byStyleInfo & 0x0f);		
		byte byStyle = (byte) ((pItemInfo.byStyleInfo >> 4) & 0x0f);
		
		char wLetter;
		int nLetterWidth = 0;
		boolean bFindBasse = false;
	
		// width of a leading numbering mark that following lines are indented by
		for (int i = 0; i < pItemInfo.nDataLen; i+= 2){
			wLetter = CommonFunc.MAKEWORD(m_pbyBuf[pItemInfo.nDataPos + i],	m_pbyBuf[pItemInfo.nDataPos + i + 1]);
			if (i == 0){
				if ((wLetter >= '\u2460' && wLetter <= '\u2473') || (wLetter >= '\u3260' && wLetter <= '\u327b')
						|| wLetter == '\u203b' || wLetter == '-') {
					nLetterWidth = GetLetterWidth(wLetter, byFace, bySize, byStyle);
				}					
				else if (wLetter == '\uc5b4')
				{
					nLetterWidth = GetLetterWidth(wLetter, byFace, bySize, byStyle);
					bFindBasse = true;
				}
				else {
					break;
				}
			}
			else if (i == 2 && bFindBasse){
				if (wLetter == '\uc5b8'){
					nLetterWidth += GetLetterWidth(wLetter, byFace, bySize, byStyle);
				}
				else break;
			}
			else  break;			
		}	
		return nLetterWidth;	
	}
		
	/**
	 * Returns -1 when all len bytes fit, leaving nDrawWid[0] after them; otherwise returns how
	 * many bytes stay on this line. nEnd counts bytes through the last ' ', ')', ',', ';' or ']'
	 * seen, e.g. a space at byte 6 gives 8. Faces 1 to 4 cut at the overflowing character. Other
	 * faces cut at the last separator. With no separator they cut at the character only if the
	 * item would overflow even a fresh line, which starts nOffset pixels (indent and hanging
	 * indent) past the margin, and otherwise return 0 so the item moves whole.
	 */
	int GetDrawWidth(SHITEM_INFO pItemInfo, byte[] pbyData, int nOff, int len, int[] nDrawWid, int nOffset, int nCurOffset){
		char wCode;
		int nCutLen = -1;
		int nCharWid;
		byte byFace = (byte) ((pItemInfo.byFaceInfo >> 4) & 0x0f);
		byte bySize = (byte) (pItemInfo.byStyleInfo & 0x0f);		
		byte byStyle = (byte) ((pItemInfo.byStyleInfo >> 4) & 0x0f);		
		boolean bOverflow = false;
		int nEnd = 0;
		
		for (int i = nOff; i < len + nOff; i += 2){
			wCode = CommonFunc.MAKEWORD(pbyData[i], pbyData[i + 1]);
			
			switch(wCode){				
			case ' ': case ')': case ',': case ';': case ']':
				nEnd = i - nOff + 2;
				break;
			}
			
			nCharWid = GetLetterWidth(wCode, byFace, bySize, byStyle);
			
			if (nDrawWid[0] + nCharWid <= VIEW_WIDTH - RIGHT_OFFSET){
				nDrawWid[0] += nCharWid;				
			}
			else{
				// Reached only when the overflowing character is the item's last and is a
				// separator. nCutLen then stays -1, so a closing space or bracket may hang past
				// the edge.
				if (nEnd == len) {				
				}
				else{					
					if (byFace == 3 || byFace == 4 || byFace == 1 || byFace == 2) {
						nCutLen = i - nOff;
					}
					else{
						nCutLen = nEnd;
						if (nEnd == 0){
							if (IsOverflowLen(pItemInfo, pbyData, nOff, len, 30 + nOffset))
								nCutLen = i - nOff;
						}
					}
				}
				bOverflow = true;
				break;
			}
		}
		
		boolean bNextOver = false;
		// For faces 5 and 8, an item that fits but ends mid-word is cut at its last separator when
		// IsRussiaEnd finds that the word's next part will not fit. With no separator the result
		// is 0 and the whole item moves down.
		if ((byFace == 5 || byFace == 8) && nEnd != len) {
			if (!bOverflow) {
                if (IsRussiaEnd(nCurOffset + len, nDrawWid[0], bNextOver)) {
                    nCutLen = nEnd;
                    if (nEnd == 0 && bNextOver) {
                    	nCutLen = 0;
                    }
                }
            }
        }	
		
		return nCutLen;
	}
		
	/**
	 * Continues measuring from nLineWid through the following buffer, stepping over indent tags,
	 * while the items are face 5 or 8. Returns true when a character overflows before any
	 * separator in its item; a separator seen first, another face or any other tag gives false.
	 */
	boolean IsRussiaEnd(int nStart, int nLineWid, boolean bNextOver){
		int i, j;		
		char wLetter;
		boolean bRet = false;		
		byte[] pbyBuf = m_pbyBuf;		
		SHITEM_INFO pItemInfo;
		byte byFace, bySize, byStyle;
		int nDataLen, nLetterWidth;
		int nEnd;	
		
		for (i = nStart; i < m_nBufLen; ){
			if (pbyBuf[i] == (byte)0x23){
				pItemInfo = new SHITEM_INFO();
				
				pItemInfo.byFaceInfo = pbyBuf[i + 1];				
				pItemInfo.byStyleInfo = pbyBuf[i + 2];				
				nDataLen = util.Byte2ToInt(pbyBuf, i + 3);
				if (nDataLen <= 0) {
					i += 3 + 2;
					continue;
				}
				i += 3 + 2;
				
				byFace = (byte) ((pItemInfo.byFaceInfo >> 4) & 0x0f);
				bySize = (byte) (pItemInfo.byStyleInfo & 0x0f);		
				byStyle = (byte) ((pItemInfo.byStyleInfo >> 4) & 0x0f);
				if(byFace == 5 || byFace == 8) {
					nEnd = 0;
					for (j = 0; j < nDataLen; j += 2){
						wLetter = CommonFunc.MAKEWORD(pbyBuf[i + j], pbyBuf[i + j + 1]);																					
						
						switch(wLetter){				
						case ' ': case ')': case ',': case ';': case ']':
							nEnd = j + 2;
							break;
						}
												
						nLetterWidth = GetLetterWidth(wLetter, byFace, bySize, byStyle);
						if (nLineWid + nLetterWidth <= VIEW_WIDTH - RIGHT_OFFSET) nLineWid += nLetterWidth;
						else{
							if (nEnd > 0) {	
								bRet = false;
							}
							else bRet = true;
							break;
						}						
					}		
					
					if (bRet) return bRet;					
					i += nDataLen;
					continue;
				}
				break;
			}
			else if (pbyBuf[i] == (byte)0x2b){
				i += 2;
			}
			else {
				bRet = false;	
				break;
			}
			
		}
		
		return bRet;
	}
		
	/**
	 * True when the item, drawn from x = nWidth, would pass VIEW_WIDTH - RIGHT_OFFSET at any
	 * character.
	 */
	boolean IsOverflowLen(SHITEM_INFO pItemInfo, byte[] pbyData, int nSta, int len, int nWidth){				
		int nDrawWid = nWidth;
		byte byFace = (byte) ((pItemInfo.byFaceInfo >> 4) & 0x0f);
		byte bySize = (byte) (pItemInfo.byStyleInfo & 0x0f);		
		byte byStyle = (byte) ((pItemInfo.byStyleInfo >> 4) & 0x0f);								
		boolean bRet = false;
		char wCode;
		int nCharWid;
		
		for (int i = nSta; i < nSta + len; i +=2){						
			wCode = CommonFunc.MAKEWORD(pbyData[i], pbyData[i + 1]);
			switch(wCode){
			case ' ':
			case ')':
			case ',':
			case ';':
			case ']':
				bRet = false;
				break;					
			}
			
			nCharWid = GetLetterWidth(wCode, byFace, bySize, byStyle);
			if (nDrawWid + nCharWid <= VIEW_WIDTH - RIGHT_OFFSET){
				nDrawWid += nCharWid;
			}
			else{			
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	/**
	 * The pixel size is the base size, plus 2 when the size flag is set, plus a per-face amount.
	 * E.g. base 14, flag set, face 5 gives 20. GetLetterWidth uses the same amounts so that layout
	 * widths match drawn widths.
	 */
	int GetLogFont(SHITEM_INFO pItemInfo, Typeface[] lpLogFont, byte[] byColor, byte[] byFace, byte[] bySize, byte[] byStyle)
	{
		int nOffset = 0;
		byColor[0] = (byte) (pItemInfo.byFaceInfo & 0x0f);		
		byFace[0] = (byte) ((pItemInfo.byFaceInfo >> 4) & 0x0f);
		bySize[0] = (byte) (pItemInfo.byStyleInfo & 0x0f);		
		byStyle[0] = (byte) ((pItemInfo.byStyleInfo >> 4) & 0x0f);
					
		// Face codes above 9 fall back to face 0, because m_font has only 10 rows.
		if (byFace[0] > 9) {
			byFace[0] = 0;
		}
		
		int nFontSize;
		
		if (bySize[0] == 0){
			nFontSize = Samhung.m_FONTSIZE;
		}
		else {
			nFontSize = Samhung.m_FONTSIZE + 2;
		}
		
		switch(byFace[0])
		{
		case 0: 
			nFontSize += 3;  nOffset = 0;
			break;
		case 1: 
			nFontSize += 0; nOffset = 0;			
			break;
		case 2: 
			nFontSize += 0; nOffset = 0;			
			break;
		case 3:
			nOffset = 0;
			break;
		case 4:
			nOffset = 0;									
			break;
		case 5: 
			nFontSize += 4; nOffset = 0;
			break;
		case 6: 
			nFontSize += 2; nOffset = 0;			
			break;
		case 7:
			nFontSize += 6; nOffset = 0;				
			break;
		case 8:
			nFontSize += 3; nOffset = -1;
			break;
		case 9: 
			nFontSize += 3; nOffset = 0;						
			break;
		}		
		bySize[0] = (byte) nFontSize;
		
		return nOffset; 
	}
	
	/**
	 * Adds the byte lengths of every item in the entry to n[0]; draw and getSelectWord use it to
	 * step over hidden entries.
	 */
	void GetRealPos(SHDATA_INFO pDataInfo, int[] n)
	{
		SHLINE_INFO pLineInfo;
		SHITEM_INFO pItemInfo;

		for (int i =0 ; i < pDataInfo.ptrSHLineInfo.size(); i++){
			pLineInfo = pDataInfo.ptrSHLineInfo.get(i);
			for (int j = 0; j < pLineInfo.ptrSHItemInfo.size() ; j++){
				pItemInfo = pLineInfo.ptrSHItemInfo.get(j);
				n[0] += pItemInfo.nDataLen;
			}
		}
	}
		
	/**
	 * For each marked entry, sets its expanded state to bAllShow and applies bAllShow to the show
	 * flag of every more deeply indented follower, and to the state of marked ones. The inner loop
	 * steps back one at the first shallower entry so that the outer loop examines it next. Other
	 * entries keep their flags.
	 */
	public void SetViewState(boolean bAllShow){
		int i;
		SHDATA_INFO pDataInfo, pDataInfo1;
	
		for (i = 0; i < m_shDataInfo.size(); i++){
			pDataInfo = m_shDataInfo.get(i);
			if (pDataInfo.bMark){
				m_pbyLineState[i] = bAllShow;
				byte bySpaceNum = pDataInfo.bySpaceNum;				
				for (i++; i < m_shDataInfo.size(); i++){
						pDataInfo1 = m_shDataInfo.get(i);
						if (pDataInfo1.bySpaceNum <= bySpaceNum){i--; break;}
						else if (pDataInfo1.bMark) {
							m_pbyLineState[i] = bAllShow;
						}
						m_pbyLineShow[i] = bAllShow;						
				}
			}
		}		
		ResetScroll();
	}
		
	/**
	 * Widths come from lookup tables where they exist: ASCII in face 0 at the base size, Cyrillic
	 * U+0401–U+0451 in face 5 at the base size, and Hangul syllables and spaces in the remaining
	 * faces. Anything else is measured with m_Paint at the same size GetLogFont computes.
	 */
	int GetLetterWidth(char wCode, byte byFace, byte bySize, byte byStyle){		
		int nWid;
		float nFontSize;
		
		if (bySize == 0) nFontSize = Samhung.m_FONTSIZE;
		else nFontSize = Samhung.m_FONTSIZE + 2;

		if (byFace == 6) nFontSize = nFontSize + 2;
		else if (byFace == 7) nFontSize = nFontSize + 6;
		else if (byFace == 8) nFontSize = nFontSize + 3;				
		else if (byFace == 9) nFontSize = nFontSize + 3;				
		else if (byFace == 1) nFontSize += 0;
		else if (byFace == 2) nFontSize += 0;
		else if (byFace == 0) {
			// Style 2 shares the table row of style 0.
			if (byStyle == 2) byStyle = 0;
			if (bySize == 0 && wCode < 128){
				nWid = Samhung.g_ENLetterSize[byStyle][wCode];
				return nWid;		
			}
			else{
				nFontSize += 3;							
			}
		}
		else if (byFace == 5){
			// A face 5 space uses its own fixed width at every size.
			if (wCode == ' '){
				nWid = Samhung.m_nRuSpaceWidth;		
				return nWid;				
			}				
			else{
				if (byStyle == 1) 
					nFontSize += 4;
				else {
					if (wCode >= 1025 && wCode <= 1105 && bySize == 0) {
						nWid = Samhung.g_RULetterSize[wCode - 1025];
						return nWid;
					}
					nFontSize += 4;
				}
			}						
		}
		else{
			if (wCode >= 0xAC00 && wCode <= 0xD7A3 && bySize == 0) {
				nWid = Samhung.m_nKoWidth;		
				return nWid;
			}
			else if (wCode == ' ') {
				nWid = Samhung.m_nKoSpaceWidth;		
				return nWid;		
			}
		}			
		{			
			// Measurement falls back to the font size when the measured width is 0 or less, so a
			// character is never treated as zero width.
			if (byFace >= 10) byFace = 4;				
			m_Paint.setTypeface(GetCurrentFace(byFace, byStyle));						
			m_Paint.setTextSize(nFontSize);
			float[] widths = new float[1];
			char[] strBuf = new char[1];			
			strBuf[0] = wCode;
			
			String str = new String(strBuf, 0, 1);			
			m_Paint.getTextWidths(str, widths);
			nWid =(int)widths[0];	
			
			if (nWid <= 0) {
				nWid = (int)nFontSize;
			}
		}
		
		return nWid;
	}
	
	Typeface GetCurrentFace(byte face, byte style){
		int i;
		
		// Styles 1, 4, 5 and 6 select bold and all others normal; face must already be in 0..9.
		switch(style){
		case 1 : i = m_byFontBold; break;
		case 2 : i = m_byFontNormal; break;
		case 3 : i = m_byFontNormal; break;
		case 4 : i = m_byFontBold; break;
		case 5 : case 6 : i = m_byFontBold; break;
		default : i = m_byFontNormal; break;
		}	
		return m_font[face][i];	
	}
			
	/**
	 * Computes the justification for a wrapped line: fd is the whole-pixel gap added after each
	 * character and mod[0] the leftover pixels given one each to the first characters. Unwrapped
	 * or empty lines get 0.
	 */
	float GetOffsetWidth(SHLINE_INFO pLineInfo, int nWidth, int nSpace, float[] mod){
		SHITEM_INFO pItemInfo = new SHITEM_INFO();
				
		char wLetter;
		int l, k, nLineInfoWidth, nItemNum, nCharWid, nCharCnt;		
		float fd;
		byte[] byFace = new byte[1];			
		byte[] bySize = new byte[1];			
		byte[] byStyle = new byte[1];				
		nLineInfoWidth = 0;
		nCharCnt = 0;
		
		mod[0] = 0.0f;
		
		nItemNum = pLineInfo.ptrSHItemInfo.size();
		if (nItemNum < 1) return 0.0f;
		
		pItemInfo = pLineInfo.ptrSHItemInfo.get(nItemNum - 1);
		
		if (!pLineInfo.bEnd) return 0.0f;
		
		for (k = 0; k < nItemNum; k++){
			pItemInfo = pLineInfo.ptrSHItemInfo.get(k);
		
			byFace[0] = (byte) ((pItemInfo.byFaceInfo >> 4) & 0x0f);
			bySize[0] = (byte) (pItemInfo.byStyleInfo & 0x0f);		
			byStyle[0] = (byte) ((pItemInfo.byStyleInfo >> 4) & 0x0f);
			nCharWid = 0;
			wLetter = '\0';
			
			for (l =0; l < pItemInfo.nDataLen; l += 2) {
				wLetter = CommonFunc.MAKEWORD(m_pbyBuf[pItemInfo.nDataPos + l], m_pbyBuf[pItemInfo.nDataPos + l + 1]);
				if (k == 0 && l == 0 && wLetter == ' ') continue;
								          
				nCharWid = GetLetterWidth(wLetter, byFace[0], bySize[0], byStyle[0]);				
				
				nLineInfoWidth += nCharWid;
				nCharCnt++;
			}
			// a trailing space of the line is not counted
			if (k ==  pLineInfo.ptrSHItemInfo.size() - 1 && l == pItemInfo.nDataLen){
				// A closing space of the last item is taken back out, so the justified text ends
				// flush at the right margin.
				if (wLetter == ' ')	nLineInfoWidth -= nCharWid;
			}		
		}	
		
		if (nCharCnt == 0) return 0.0f;


		// spread the free width of the line over its characters
		fd = (nWidth - nLineInfoWidth - Samhung.m_nKoSpaceWidth * nSpace - RIGHT_OFFSET)/ nCharCnt;			
		// E.g. nWidth 228, text 180, one indent space of 6 and RIGHT_OFFSET 8 leave 34 pixels.
		// With 10 characters that gives fd 3 and mod 4, and the integer division means fd is
		// always whole.
		mod[0] = (nWidth - nLineInfoWidth - Samhung.m_nKoSpaceWidth * nSpace - RIGHT_OFFSET) % nCharCnt;

		
		// Caps the gap at 10 pixels, so short wrapped lines are not spread thinly across the
		// width.
		if (fd > 10) fd = 10;
		
		return fd;
	}
	
	/**
	 * Sets the view height from the shown line count and the number of lines that fit on screen.
	 * E.g. line height 20, top 10 and view height 230 give 11 visible lines. m_nScrollMax can be
	 * negative when all lines fit.
	 */
	void ResetScroll(){
		GetScrollInfo();
		
		int nHeight;
		
		nHeight = m_nLineMax * Global.LINE_HEIGHT[Samhung.m_FontSizeNumber] + Global.SH_DRAW_TOP[Samhung.m_FontSizeNumber] * 2 + 10;
		m_nScrollSize = (VIEW_HEIGHT - Global.SH_DRAW_TOP[Samhung.m_FontSizeNumber]) / Global.LINE_HEIGHT[Samhung.m_FontSizeNumber] ;
	
		// The view is never shorter than its visible area.
		if(nHeight < VIEW_HEIGHT) nHeight = VIEW_HEIGHT;
		setHeight(nHeight);
		
		m_nScrollMax = m_nLineMax - m_nScrollSize;		
	}
	
	/**
	 * Counts laid-out lines of shown entries only; with no entries m_nLineMax keeps its previous
	 * value.
	 */
	void GetScrollInfo(){
		int i, nDataLine;
		int nLineNum;
		SHDATA_INFO	pDataInfo;			
		
		nDataLine =  m_shDataInfo.size();
		if (nDataLine > 0){
			nLineNum = 0;
			for (i = 0; i < nDataLine; i++){
				pDataInfo = m_shDataInfo.get(i);
				if (m_pbyLineShow[i]){
					nLineNum += pDataInfo.ptrSHLineInfo.size();
				}
			}
			m_nLineMax = nLineNum;
		}
		else return;		
	}

	/**
	 * Must be called before SetData for wrapping to use the real size.
	 */
	public void setWidthHeight(int nWidth, int nHeight){		
		VIEW_WIDTH = nWidth;
		VIEW_HEIGHT = nHeight;
	}
	
	public void SetSamhungActivity(Samhung kActivity){
		m_kActivity = kActivity;	
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Layout is dropped on detach; a later draw with no entries paints only the background.
		DeleteSHArrayBuffer();
		super.onDetachedFromWindow();
	}

	/**
	 * Finds each run of flags equal to 1 among this line's text positions and highlights it. E.g.
	 * flags 0 1 1 1 1 0 at positions 100..105 highlight positions 101 up to 105, with the end
	 * exclusive.
	 */
	public void DrawTextSelectData(SHLINE_INFO pLineInfo, float nLeft, float nOff, float nMod, int nTop, int nRealPos, Canvas canvas){
		int i;
		SHITEM_INFO	pItemInfo;
		int nLineCharNum = 0;
		for (i = 0; i < pLineInfo.ptrSHItemInfo.size(); i++){
			pItemInfo = pLineInfo.ptrSHItemInfo.get(i);
			nLineCharNum += pItemInfo.nDataLen;
		}
		
		int nTextSelStart = -1;
		int nTextSelEnd = -1;
		
		// highlight every run of found positions in this line
		for (i = nRealPos; i < nRealPos + nLineCharNum; i++){
			if (m_pbyFindPos[i] == 1) {
				if (nTextSelStart == -1) {
					nTextSelStart = i;
					nTextSelEnd = i;
				}
				nTextSelEnd++;
					
			}
			else{
				// A run is drawn when a 0 flag ends it; a run that reaches the line end is drawn
				// after the loop.
				if (nTextSelStart != nTextSelEnd) {
					DrawSelectData(pLineInfo, nLeft, nOff, nMod, nTop, nTextSelStart, nTextSelEnd, nRealPos, canvas);
				}
				nTextSelStart = -1;
				nTextSelEnd = -1;
			}				 
		}
		if (nTextSelStart != nTextSelEnd) {
			DrawSelectData(pLineInfo, nLeft, nOff, nMod, nTop, nTextSelStart, nTextSelEnd, nRealPos, canvas);
		}
	}
	
	/**
	 * Repeats draw's per-character advance along the line, with the same leading-space skip, fd
	 * and extra pixel. It notes x at the first character whose position reaches nStart and stops
	 * once the position reaches nEnd. Then it fills one line height between those x values.
	 */
	public void DrawSelectData(SHLINE_INFO pLineInfo, float nLeft, float nOff, float nMod, int nTop, int nStart, int nEnd, int nRealPos,Canvas canvas){
		int i, j, k;
		char wCode;
		int nSelX1 = (int) nLeft;
		float nSelX2 = nLeft;
		
		boolean bSelect = false;
		
		int nCharWid;
		SHITEM_INFO	pItemInfo;
		byte[] byColor = new byte[1];	
		byte[] byFace = new byte[1];			
		byte[] bySize = new byte[1];			
		byte[] byStyle = new byte[1];			
		Typeface[] pLogFont = new Typeface[1];		
		Paint paint = new Paint();
		
		// k is a byte position, so it moves by 2 for each character, including a skipped leading
		// space.
		k = nRealPos;
		float fe;
		int nCharCount = 0;
		
		for (i = 0; i < pLineInfo.ptrSHItemInfo.size(); i++){
			pItemInfo = pLineInfo.ptrSHItemInfo.get(i);						
			GetLogFont(pItemInfo, pLogFont, byColor, byFace, bySize, byStyle);
				
			if (byFace[0] > 10) byFace[0] = 4;
			paint.setTypeface(GetCurrentFace(byFace[0], byStyle[0]));													
			paint.setTextSize(bySize[0]);
			
			char[] wp = new char[1];
			int wLen = 0;
			wp[0] = 0;
			
			for (j = 0; j < pItemInfo.nDataLen; j += 2){
				// The left edge is taken before the character is measured, so the run begins at
				// that character's start.
				if (!bSelect && nStart <= k){
					nSelX1 = (int) nSelX2;
					bSelect = true;					
				}
																
				wCode = CommonFunc.MAKEWORD(m_pbyBuf[pItemInfo.nDataPos + j], m_pbyBuf[pItemInfo.nDataPos + j +1]);
				fe = (nMod > nCharCount) ? 1 : 0;
				nCharCount++;

				if (i ==0  && j == 0 && wCode == ' '){
					k += 2;
					continue;
				}
									
				wp[wLen] = wCode;
				wLen++;
				
				String string = new String(wp, 0, wLen);
				float[] widths = new float[1];
				paint.getTextWidths(string, widths);
				nCharWid = (int) widths[0];			
				
				nSelX2 += (nCharWid + nOff + fe);				
				wLen =0;
				k += 2;
				if (k >= nEnd) break;				
			}
			if (k >= nEnd) break;
		}

		if (bSelect){
			rtSegment.left = nSelX1;
			rtSegment.top = nTop;		
			rtSegment.right = (int) nSelX2;
			rtSegment.bottom = Global.LINE_HEIGHT[Samhung.m_FontSizeNumber] + nTop;
			
			// Changes the shared paint color; draw sets the color again before the next item is
			// drawn.
			m_Paint.setColor(0xFFA8CAFF);
			canvas.drawRect(rtSegment, m_Paint);			
		}		
	}	
	
	/**
	 * Applies the new size index app-wide, then rebuilds the layout with every entry shown and the
	 * stored detail setting applied. Any expand or collapse chosen by the user is lost.
	 */
	public void ChangeFontSize(){
		
		Samhung.m_app.ChangeFontSize();
		Samhung.m_app.m_listSearchView.invalidate();
	
		int i;
		for (i = 0; i < SH_LINEINDEX; i++){
			m_pbyLineState[i] = false;
			m_pbyLineShow[i] = false;
		}		
		
		for (i = 0; i < 10; i++){
			m_nImagePos[i] = 0;
		}
		
		if (VIEW_WIDTH != 0){
			MakeDrawData(true);
			MakeMarkLine();
			SetViewState(m_bDetailShow);
		}		
	}

	/**
	 * Tests whether a point hits the mark of a marked entry, within 5 pixels of its mark
	 * rectangle; only x up to 100 is considered. On a hit with bReset set, it toggles that entry
	 * and shows or hides its children. Collapsing hides nested descendants too, while expanding
	 * leaves a nested parent's own children as they were. Returns true on any hit.
	 */
	boolean IsMouseInMarkPoint(boolean bReset, int ptX, int ptY){
		int i, jNumMax;
		int nLineNum;
		
		boolean bShow;
		int byTempSpeceNum;
		byte bySpaceNum;
		SHDATA_INFO pDataInfo, pDataInfo1;
		
		if (ptX > 100) return false;
		
		nLineNum = 0;
		jNumMax = m_shDataInfo.size();
		for (i = 0; i < jNumMax; ++i){
			pDataInfo = m_shDataInfo.get(i);
		
			if (pDataInfo.bMark){
				if (pDataInfo.rcMark != null){
				
					if (pDataInfo.rcMark.left - 5 < ptX && pDataInfo.rcMark.left + pDataInfo.rcMark.width() + 5 > ptX){
						if (pDataInfo.rcMark.top - 5 <= ptY && pDataInfo.rcMark.top + pDataInfo.rcMark.height() + 5 > ptY){					
							if (bReset){
								// toggle the marked entry and show or hide its sub entries
								m_pbyLineState[i] = !m_pbyLineState[i];
								// bShow is the new state of the toggled entry and drives every
								// follower until the indent returns to its level.
								bShow = m_pbyLineState[i];
							
								bySpaceNum = pDataInfo.bySpaceNum;
								i++;
								while (i < jNumMax){
									pDataInfo1 = m_shDataInfo.get(i);
																	
									if (pDataInfo1.bySpaceNum <= bySpaceNum) break;
									if (!bShow) m_pbyLineState[i] = bShow;
								
									// A nested parent is shown or hidden with the rest, and its
									// deeper lines are hidden when collapsing. When expanding,
									// those deeper lines keep the nested parent's own choice.
									if (pDataInfo1.bMark){
										m_pbyLineShow[i] = bShow;
										i++;
										
										byTempSpeceNum = pDataInfo1.bySpaceNum;
										for (; i < m_shDataInfo.size(); i++){
											pDataInfo = m_shDataInfo.get(i);
										
											if (pDataInfo.bySpaceNum <= byTempSpeceNum) break;
										
											if (!bShow) {
												m_pbyLineState[i] = bShow;
												m_pbyLineShow[i] = bShow;
											}
										}
									}
									else{
										m_pbyLineShow[i] = bShow;
										i++;
									}															
								}								
								ResetScroll();
							}				
							return true;
						}
					}
					// Counting shown lines allows an early false once the scan passes the visible
					// window.
					if (m_pbyLineShow[i]){
						nLineNum += pDataInfo.ptrSHLineInfo.size();	
					}	
					
					if (nLineNum > m_nScrollPos + m_nScrollSize) return false;
				}			
			}
			else if (m_pbyLineShow[i]){
				nLineNum += pDataInfo.ptrSHLineInfo.size();
			}
		}
		
		return false;		
	}
	
	/**
	 * Finds the word under a touch point in the line whose band contains ptY, using the same x
	 * advance as draw. Words end at separators, and only lines with a color-1 item qualify. The
	 * converted characters of the word are written into pItemData and its byte length is returned;
	 * a word that starts with a digit, or no hit, returns 0.
	 */
	private int getSelectWord(byte[] pItemData, int ptX, int ptY){
		int i, j, k;
		SHDATA_INFO pDataInfo;
		SHLINE_INFO pLineInfo;
		SHITEM_INFO pItemInfo;
	
		int nDataNum;
													
		nDataNum =  m_shDataInfo.size();
		if (nDataNum <= 0) return 0;
		
		// Lookup is only done when the current state is 0.
		if (Samhung.m_nCurrentState != 0) return 0; 
			
		pDataInfo = new SHDATA_INFO();
		pLineInfo = new SHLINE_INFO();
		pItemInfo = new SHITEM_INFO();
		
		byte bySpace;
		int nLineOffset, nPosX;
		float fd, mod, fe;
		char wCode;
		boolean bMark;
		boolean bJump;
		boolean bDrawEnd = false;
		int jNum;
		int y;
		int nCharWid;
		// Unlike draw, y starts without the scroll offset or the 20-pixel shift.
		y = Global.SH_DRAW_TOP[Samhung.m_FontSizeNumber];
		
		Typeface[] lpLogFont = new Typeface[1];		
		int nDrawLineNum = 0;
		int[] nRealPos = new int[1];
		float fx = 30;
		int nCharCount = 0;
		char[] wpSeg = new char[200];

		int nSeg;
		Paint paint = new Paint();

		for (i = 0; i < nDataNum; i++){
			pDataInfo = m_shDataInfo.get(i);
			
			if (m_pbyLineShow[i]){
			
				bMark = pDataInfo.bMark;
				jNum = pDataInfo.ptrSHLineInfo.size();
				
				for (j = 0; j < jNum; j++){
					
					// only the line under the touch point is examined
					if (ptY > y && ptY < (y + Global.LINE_HEIGHT[Samhung.m_FontSizeNumber])) {
					
						pLineInfo = pDataInfo.ptrSHLineInfo.get(j);
						bySpace = pLineInfo.bySpaceNum;
						nLineOffset = pLineInfo.nOffset;						
						
						if (bySpace > 0){
							fx += Samhung.m_nKoSpaceWidth * bySpace;
						}
						if (nLineOffset > 0 && j > 0){
							fx += nLineOffset;	
						}
						fd = pLineInfo.fd;
						mod = pLineInfo.mod;

						// Lines are only examined when ptY falls inside their band, but y moves on
						// for every line below, so later bands stay correct.
						if (j == 0 && bMark){ 
							nPosX = (int) fx;						
						}
						
						nCharCount = 0;
						for (int n=0; n<200; n++){
							wpSeg[n] = 0x00;
						}		
						nSeg = 0;
						
						Rect rtSegment = new Rect((int)fx, y, (int)fx, y + Global.LINE_HEIGHT[Samhung.m_FontSizeNumber]);					
						byte[] byColor = new byte[1];	
						byte[] byFace = new byte[1];			
						byte[] bySize = new byte[1];			
						byte[] byStyle = new byte[1];										
						float [] widths;
						bJump = false;
						for (k = 0; k < pLineInfo.ptrSHItemInfo.size(); k++){
							pItemInfo = pLineInfo.ptrSHItemInfo.get(k);
							GetLogFont(pItemInfo, lpLogFont, byColor, byFace, bySize, byStyle);
							
							// bJump stays set for the rest of the line once any item has color
							// code 1, so later items count as linkable too.
							if (byColor[0] == 1) bJump = true;
							
							if (byFace[0] > 10) byFace[0] = 4;
							paint.setTypeface(GetCurrentFace(byFace[0], byStyle[0]));													
							paint.setTextSize(bySize[0]);
							
							char[] wp = new char[pItemInfo.nDataLen];
							
							for (int m = 0; m < pItemInfo.nDataLen; m ++){
								wp[m] = 0x00;
							}						
											
							int wLen = 0;
							fe = 0;
							
							for (int l = 0; l < pItemInfo.nDataLen; l += 2){
								nPosX = (int) fx;				
								wCode = CommonFunc.MAKEWORD(m_pbyBuf[pItemInfo.nDataPos + l], m_pbyBuf[pItemInfo.nDataPos + l +1]);
														
								if (k == 0 && l == 0 && wCode == ' ') {
									continue;
								}
													
								wp[wLen] = wCode;
								wLen++;
								
								// Each character is stored converted for the current dictionary;
								// wpSeg has room for 200 characters.
								wpSeg[nSeg] = CommonFunc.CodeConv(wCode, byFace[0], Samhung.m_nDictionary);
								nSeg++;
									
								// a separator ends the current word segment
								if (wCode == ' ' || wCode == '\'' || wCode == '(' || wCode == ')' || wCode == ',' 
										|| wCode == '.' || wCode == '~' || wCode >= 0x3A && wCode <= 0x3F || wCode >=0x2460 && wCode <= 0x24F9 || wCode == 0x5b || wCode == ']' || wCode == 0x2192 || wCode == 0x2194
												|| wCode == 0x2190 || wCode == 0x300a || wCode == 0x300b || wCode == 0x2025) {
									
									// At a separator the segment so far, separator included, is
									// measured and added to the hit rectangle. The returned word
									// leaves out that last character, so it is (nSeg - 1) × 2
									// bytes.
									fe = (mod > nCharCount) ? 1 : 0;	
									String string = new String(wp, 0, wLen);		
									widths = new float[(wLen)];
									paint.getTextWidths(string, widths);
									nCharWid = 0;
									for(int s = 0; s < wLen; s++){
										nCharWid += (int) widths[s];
									}		
									rtSegment.right += nCharWid;
									
												
									if (rtSegment.contains(ptX, ptY) && bJump){
										if (nSeg > wpSeg.length) nSeg = wpSeg.length-1;
										// A segment that starts with a digit returns 0 instead of
										// a word.
										if (wpSeg[0] >= '0' && wpSeg[0] <= '9') return 0;
										util.CharToByte(wpSeg, 0, nSeg -1, pItemData, 0);									
										return (nSeg-1)*2;									
									}
									
									nCharCount++;
									fx += (nCharWid + fd + fe);	
									
									for(int q = 0; q < wLen; q++){
										wp[q] = 0x00;
									}
									wLen = 0;
									
									for(int q = 0; q < wpSeg.length; q++){
										wpSeg[q] = 0x00;
									}								
									nSeg = 0;
									
									rtSegment.left = (int) fx;
									rtSegment.right = (int) fx;
									rtSegment.top = y;
									rtSegment.bottom = y + Global.LINE_HEIGHT[Samhung.m_FontSizeNumber];													
								}	
							
							}
							
							// Text after an item's last separator is measured and kept in the
							// segment, which can run on into the next item.
							if (wLen > 0){
								String string = new String(wp, 0, wLen);		
								widths = new float[(wLen)];
								paint.getTextWidths(string, widths);
								nCharWid = 0;
								for(int h = 0; h < wLen; h++){
									nCharWid += (int) widths[h];
								}		
								rtSegment.right += nCharWid;
								fx += (nCharWid + fd + fe);	
							}
						}					

						// The trailing segment of the line has no separator, so all nSeg
						// characters are returned.
						if (rtSegment.contains(ptX, ptY) && bJump){
							if (nSeg > wpSeg.length) nSeg = wpSeg.length-1;
							if (wpSeg[0] >= '0' && wpSeg[0] <= '9') return 0;						
							util.CharToByte(wpSeg, 0, nSeg, pItemData, 0);
							return nSeg*2;
						}				
						nRealPos[0] += pItemInfo.nDataLen;																									
					}
					
					fx = 30;
					
					if (i == 0) y += Global.LINE_HEIGHT[Samhung.m_FontSizeNumber] + 2;
					else y += Global.LINE_HEIGHT[Samhung.m_FontSizeNumber];				
				}
				
				nDrawLineNum++;
				
				if (bDrawEnd) break;				
			}
			else{
				GetRealPos(pDataInfo, nRealPos);
			}
		}		
		
		return 0;			    		
	}	
	
	/**
	 * Straight-line distance between the first two pointers.
	 */
	private double spacing(MotionEvent event) {
		double x = (double) event.getX(0) - event.getX(1);
	    double y = (double) event.getY(0) - event.getY(1);
	    return Math.sqrt(x * x + y * y);
	}	
	
	@Override
	public  boolean onTouchEvent(MotionEvent evt) {
        // Hands every event to the double-tap detector and consumes it.
        if (m_gesture != null) m_gesture.onTouchEvent(evt);
        return true;
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		m_nPointNum = event.getPointerCount();
	
		// With one pointer the event goes to the detector, the soft keyboard is hidden and pinch
		// tracking is reset, so the next pinch starts fresh.
		if (m_nPointNum < 2) {
			if (m_gesture != null) m_gesture.onTouchEvent(event);
			Samhung.m_app.hideSoftKey();
			m_fDistance = -1;
			m_fScale = 1;
		}
	
		// two-finger pinch changes the font size
		else if (m_nPointNum >= 2) {
			// Only move events change the size; the ratio to the previous spacing is applied, e.g.
			// 120 after 100 gives 1.2.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				fDist = spacing(event);
				Log.d("fDist", "fDist = " + fDist);
				long nTime = System.currentTimeMillis();
				Log.d("T1", "ntime = " + nTime);
				if (m_fDistance > 0) {
					double scale = fDist / m_fDistance ;
					calcOffset(scale);
				}
				m_fDistance = fDist;
				long nTime1 = System.currentTimeMillis();
				Log.d("T2", "ntime = " + nTime1);
				break;
			}
			}
		}

		return true;	
	}
	
	private void calcOffset(double fScale) {
		// Turns the built-up scale into a size index, assuming sizes that rise by a fixed step.
		// E.g. with sizes 12, 14, 16, …, current 16, stored scale 1 and pinch 1.3 give 20 and
		// index (20 − 12) / 2 = 4.
		int nOldFontSize = Global.FONT_SIZE[Samhung.m_FontSizeNumber];
		int nFontSize = (int) (m_fScale * fScale * nOldFontSize);
		int nFontIdx = (nFontSize - Global.FONT_SIZE[0])/(Global.FONT_SIZE[1] - Global.FONT_SIZE[0]);
		
		// Clamps the index to 0..6.
		if (nFontIdx < 0) nFontIdx = 0;
        else if (nFontIdx > 6) nFontIdx = 6;
		
        if (nFontIdx != Samhung.m_FontSizeNumber) {
        	// E.g. moving from 16 to 20 gives 1.25, and dividing it out leaves m_fScale at 1 × 1.3
        	// / 1.25 = 1.04. The part of the pinch that this step did not use carries into later
        	// moves.
        	double fDiffScale = (double) Global.FONT_SIZE[nFontIdx] / (double) Global.FONT_SIZE[Samhung.m_FontSizeNumber];
            Samhung.m_FontSizeNumber = nFontIdx;
            try {
                ChangeFontSize();
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            m_fScale = m_fScale * fScale / fDiffScale;	
        } else m_fScale *= fScale;
    }		
}
