/*
 * Checks how Samhung answers broadcasts and leaves. answers sends a MUNYE_KOREA intent carrying a
 * word as a char array, its length plus one and a kind, then collects every broadcast with action
 * DICTIONARY. A K_K request gets one answer whose searchdata is the entry, starting with the 0x21
 * headword item; an E_K request gets none. RETURN_INTENT must hide the keyboard at once and search
 * the box again at the next poll, and Back must save the history, close the dictionary and end the
 * process.
 */
package com.app.dic.kkDic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Look-ups for other apps, the keyboard's return, leaving with Back. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest
{
    static List<Intent> answers(String word, String kind)
    {
        Application application = RuntimeEnvironment.getApplication();
        Intent ask = new Intent("MUNYE_KOREA");
        ask.putExtra("word", word.toCharArray());
        ask.putExtra("length", word.length() + 1);
        ask.putExtra("kind", kind);
        application.sendBroadcast(ask);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> answers = new ArrayList<>();
        // The broadcasts seen include the request itself, so only those with action DICTIONARY are
        // kept.
        for (Intent sent : shadowOf(application).getBroadcastIntents())
            if ("DICTIONARY".equals(sent.getAction()))
                answers.add(sent);
        return answers;
    }

    @Test
    public void aKoreanLookUpIsAnsweredWithTheEntry() throws Exception
    {
        Start.launch(true);

        List<Intent> answers = answers("바다", "K_K");
        assertEquals(1, answers.size());
        byte[] entry = answers.get(0).getByteArrayExtra("searchdata");
        // searchlength must give the whole array's length.
        assertEquals(entry.length, answers.get(0).getIntExtra("searchlength", -1));
        byte[] word = "바다".getBytes(StandardCharsets.UTF_16LE);
        assertEquals(0x21, entry[0]);
        // Byte 1 is the headword's byte count, and the UTF-16LE word follows it.
        assertArrayEquals(word, Arrays.copyOfRange(entry, 2, 2 + entry[1]));
        byte[] sense = "지구 위에서 짠물이 괴어 있는 넓은 곳.".getBytes(StandardCharsets.UTF_16LE);
        // ISO-8859-1 maps each byte to one char, so contains finds the sense's bytes anywhere in
        // the entry.
        assertTrue(new String(entry, StandardCharsets.ISO_8859_1).contains(new String(sense, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void anotherKindIsNotAnswered() throws Exception
    {
        Start.launch(true);

        assertTrue(answers("바다", "E_K").isEmpty());
    }

    @Test
    public void theKeyboardsReturnHidesItAndSearchesTheBoxAgain() throws Exception
    {
        Samhung app = Start.launch(true);
        SearchTest.type(app, "바다");
        // The box holds 바다 while the heading shows 가게, so a search of the box is visible as a
        // change of heading.
        LookUpTest.tap(app, "가게");
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(app.mSearchEditText, 0);

        app.sendBroadcast(new Intent("RETURN_INTENT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Right after the broadcast the heading has not changed yet; the box is searched at the
        // next one-second poll.
        assertEquals("가게 「명사」", app.m_KeyView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("바다 「명사」", app.m_KeyView.getText().toString());
    }

    @Test
    public void backSavesTheHistoryClosesTheFilesAndEndsTheProcess() throws Exception
    {
        Samhung app = Start.launch(true);
        LookUpTest.tap(app, "바다");

        app.onBackPressed();
        // With one word, 바다, looked up, the saved history file is 5 bytes long.
        byte[] saved = Files.readAllBytes(app.getFileStreamPath("KKDic.txt").toPath());
        assertEquals(5, saved.length);
        // -1 for index 0 shows the dictionary is closed.
        assertEquals(-1, Samhung.g_shSearch[0].GetKeyFromIndex(0, new byte[256]));
        assertTrue(app.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
