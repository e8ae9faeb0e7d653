/*
 * Tests voice search against a fake microphone installed through ShadowAudioRecord. Each read
 * fills the buffer with samples alternating between plus and minus the shared level, then sleeps 5
 * ms, so the app's recorder thread hears whatever the test sets at a steady pace. speak taps the
 * mic, waits out the 0.8 s wait dialog, raises the level until the VU meter reads 33, then goes
 * silent so the app stops recording by itself. Results come from background threads, so until
 * polls a condition while idling the main looper.
 */
package com.app.dic.kkDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

/** Voice search through the recorder, the recognition thread and the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest
{
    /** What the microphone hears: the level of every sample, read at about real pace. */
    static volatile short level;

    @Before
    public void microphone()
    {
        // The level is static and read by the recorder thread, so each test starts it at silence.
        level = 0;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInShortArray(short[] samples, int offset, int count, boolean blocking)
            {
                for (int i = 0; i < count; i++)
                    samples[offset + i] = (short) (i % 2 == 0 ? level : -level);
                try
                {
                    // Without the pause the recorder thread would read in a tight loop, far faster
                    // than a real device.
                    Thread.sleep(5);
                } catch (InterruptedException e)
                {
                    // Restoring the interrupt flag lets the recorder thread's own loop see that it
                    // was asked to stop.
                    Thread.currentThread().interrupt();
                }
                return count;
            }
        });
    }

    static void until(BooleanSupplier done)
    {
        // At most 2000 rounds of 5 ms, about 10 s, before the assertion below fails.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(5);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the wait dialog's 0.8 s pass, for the recorder and recognition threads too. */
    static void waitForTheMic(Samhung app) throws InterruptedException
    {
        // The background threads run on the wall clock and the dialog's delay on the looper's
        // clock, so both must advance.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, app.imgMicStop.getVisibility());
    }

    /** Taps the mic, says a word, goes silent; the app stops recording by itself. */
    static void speak(Samhung app) throws InterruptedException
    {
        HistoryHelpTest.press(app.imgMicOpen);
        assertEquals(View.VISIBLE, app.findViewById(R.id.uvMeter).getVisibility());
        waitForTheMic(app);
        level = 5000;
        VUMeter meter = app.findViewById(R.id.uvMeter);
        until(() -> meter.nProgVal == 33);
        // Silence after sound is what makes the app end the recording; the open-mic button showing
        // again marks that.
        level = 0;
        until(() -> app.imgMicOpen.getVisibility() == View.VISIBLE);
    }

    static boolean titled(int id)
    {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Before any alert, or once the latest is dismissed, this is false.
        return latest != null && latest.isShowing()
                && RuntimeEnvironment.getApplication().getString(id).equals(shadowOf(latest).getTitle().toString());
    }

    @Test
    public void oneCandidateIsLookedUp() throws Exception
    {
        // Only the card is prepared here and open follows, so this one-word file replaces the
        // built one before the app starts.
        Files.writeString(Start.card(true).resolve("SR/words.txt"), "학교\n");
        Samhung app = Start.open();

        speak(app);
        until(() -> app.mSearchEditText.getText().toString().equals("학교"));
        // The looper is given 1 s for the lookup of the typed word to reach the heading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("학교 「명사」", app.m_KeyView.getText().toString());
    }

    @Test
    public void severalCandidatesComeInAListAgainRecordsAndSilenceFindsNothing() throws Exception
    {
        Samhung app = Start.launch(true);

        speak(app);
        until(() -> titled(R.string.recog_result));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, result.getListView().getCount());

        // "again" records anew; stopped by hand with nothing said, nothing is found
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForTheMic(app);
        // A touch down on the stop button ends recording by hand, before anything is said.
        LookUpTest.touch(app.imgMicStop, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, app.imgMicOpen.getVisibility());
        until(() -> titled(R.string.msg_result));

        speak(app);
        until(() -> titled(R.string.recog_result));
        // The second candidate is picked; its lookup shows 사람 in the heading.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("사람 「명사」", app.m_KeyView.getText().toString());
    }
}
