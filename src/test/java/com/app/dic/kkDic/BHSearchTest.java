/*
 * Opens the dictionary files under DIR through BHSearch and checks look-ups against them: exact
 * and nearest-prefix search, every key found again from its own bytes, an index file whose entry
 * data lists headword numbers of the main dictionary, and refusal of mismatched files. The helper
 * open sets m_bSecurityType before OpenDB, and words go in as UTF-16LE bytes with their byte
 * length.
 */
package com.app.dic.kkDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The search engine over the dictionary files the build made. */
public class BHSearchTest
{
    /**
     * A relative path, so the files are looked up from the test run's working directory.
     */
    static final String DIR = "target/samhung/dicdata/";

    /**
     * Fails the test at once if OpenDB returns false; the last test shows KKDic opens only with
     * the flag true.
     */
    static BHSearch open(String name, boolean security)
    {
        BHSearch search = new BHSearch();
        search.m_bSecurityType = security;
        assertTrue(search.OpenDB(DIR + name + ".idx", DIR + name + ".sha"));
        return search;
    }

    /**
     * Each Korean letter is one UTF-16 unit, so a two-letter word gives the 4 bytes the Search
     * calls pass.
     */
    static byte[] key(String word)
    {
        return word.getBytes(StandardCharsets.UTF_16LE);
    }

    /**
     * GetSHKeyFromIndex fills word and returns the byte count that is decoded; 256 bytes hold up
     * to 128 UTF-16 units.
     */
    static String headword(BHSearch dic, int index)
    {
        byte[] word = new byte[256];
        return new String(word, 0, dic.GetSHKeyFromIndex(index, word), StandardCharsets.UTF_16LE);
    }

    @Test
    public void theTrieFindsAWordOrElseTheNearestPrefixAndMissesTheRest()
    {
        BHSearch dic = open("KKDic", true);
        byte[] real = new byte[256];

        assertEquals(0, dic.Search(key("바다"), 4, real, null, 0));
        assertEquals("바다", headword(dic, dic.GetCurrentKeyIndex()));
        // 사라 is no headword, yet Search still returns 0: real gets only the longest prefix found,
        // 사, which wcslen measures up to the first 0x0000, and the current index lands on the
        // first headword under it, 사과.
        assertEquals(0, dic.Search(key("사라"), 4, real, null, 0));
        assertEquals("사", new String(real, 0, util.wcslen(real) * 2, StandardCharsets.UTF_16LE));
        assertEquals("사과", headword(dic, dic.GetCurrentKeyIndex()));
        // -1 when the word leads nowhere in the trie.
        assertEquals(-1, dic.Search(key("뷁"), 2, real, null, 0));
    }

    @Test
    public void everyKeyIsFoundThroughBothKindsOfBucket() throws Exception
    {
        BHSearch back = open("KKBack", false);
        int lone = 0, listed = 0;
        try (RandomAccessFile sha = new RandomAccessFile(DIR + "KKBack.sha", "r"))
        {
            // Private fields read by reflection: the bucket table starts at iIndexStart and holds
            // 2^byPBectorLen four-byte entries, low byte first; a negative entry counts as lone,
            // any other as listed.
            sha.seek(field(back, "iIndexStart"));
            for (int bucket = 0; bucket < 1 << field(back, "byPBectorLen"); bucket++)
            {
                byte[] entry = new byte[4];
                sha.readFully(entry);
                if (util.Byte4ToInt(entry, 0) < 0)
                    lone++;
                else
                    listed++;
            }
        }
        // Both kinds must occur, so the loop below goes through each way of finding a key.
        assertTrue(lone > 0 && listed > 0);

        byte[] key = new byte[256], real = new byte[256], data = new byte[4096];
        for (int i = 0; i < back.GetKeywordNum(); i++)
        {
            int len = back.GetKeyFromIndex(i, key);
            // At least 4 bytes of entry data, and real must hold the key byte for byte.
            assertTrue(back.Search(key, len, real, data, data.length) >= 4);
            assertEquals(0, util.memcmp(key, real, len));
        }
    }

    /**
     * Number covers whatever integer width the field has; an unknown name throws.
     */
    static int field(BHSearch search, String name) throws Exception
    {
        Field field = BHSearch.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(search)).intValue();
    }

    @Test
    public void anIndexListsTheHeadwordsHoldingAPiece()
    {
        BHSearch mid = open("KKMid", false), dic = open("KKDic", true);
        byte[] real = new byte[256], data = new byte[4096];

        // KKMid's data for 나무 is a run of 4-byte headword numbers of KKDic, so len / 4 words are
        // read back.
        int len = mid.Search(key("나무"), 4, real, data, data.length);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < len; i += 4)
            words.add(headword(dic, util.Byte4ToInt(data, i)));
        assertEquals(List.of("감나무", "나무", "나무꾼", "밤나무", "버드나무", "사과나무", "소나무"), words);
    }

    @Test
    public void theHeaderCheckRefusesAWrongFile()
    {
        // The .idx file given as .sha fails the header check; so does the right pair with
        // m_bSecurityType false.
        assertFalse(new BHSearch().OpenDB(DIR + "KKDic.idx", DIR + "KKDic.idx"));
        BHSearch plain = new BHSearch();
        plain.m_bSecurityType = false;
        assertFalse(plain.OpenDB(DIR + "KKDic.idx", DIR + "KKDic.sha"));
    }
}
