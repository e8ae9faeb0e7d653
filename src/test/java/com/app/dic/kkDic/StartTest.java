/*
 * Tests the launch path. Start.launch copies the built dictionary onto the emulated card and
 * drives Loggo to Samhung, and the first test checks the list, the heading and the drawn
 * definition. Reflection reaches Loggo's private timer thread, so the tests can wait for it to end
 * rather than guess a sleep. A logo that is already gone must start nothing, and a tap must start
 * the main screen once. Without dictionary files, the read-error alert must show with an OK
 * button.
 */
package com.app.dic.kkDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The logo, then the main screen; without dictionary files, the error alert. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void logoTapOpensTheListFromTheFirstWord() throws Exception
    {
        Samhung app = Start.launch(true);

        // The list opens at the dictionary's first word in key order, and the heading and
        // definition views show that word's entry.
        assertEquals(100, app.m_listSearchView.getCount());
        assertEquals("TV", app.m_listSearchView.getItemAtPosition(0));
        assertEquals("X선", app.m_listSearchView.getItemAtPosition(1));
        assertEquals("TV 「명사」", app.m_KeyView.getText().toString());
        assertTrue(Lines.drawn(app.m_DataView).startsWith("텔레비전."));
    }

    static Thread timer(Loggo logo) throws Exception
    {
        // The field is private, so reflection is the only way to get the thread that counts the
        // logo's 3 s.
        Field timer = Loggo.class.getDeclaredField("timer");
        timer.setAccessible(true);
        return (Thread) timer.get(logo);
    }

    @Test
    public void theLogoOpensTheMainScreenOnceAndNothingOnceItIsGone() throws Exception
    {
        ActivityController<Loggo> gone = Robolectric.buildActivity(Loggo.class).setup();
        Thread goneTimer = timer(gone.get());
        // The activity is destroyed before its timer ends; after the thread finishes and the
        // looper runs what it posted, no activity may start.
        gone.pause().stop().destroy();
        goneTimer.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a tap just after the 3 s have passed
        Loggo logo = Robolectric.buildActivity(Loggo.class).setup().get();
        timer(logo).join(5000);
        logo.findViewById(R.id.ImageView01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first call takes the one started activity and the second must find none, so the
        // timer's end and the tap do not both start it.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missingDictionaryShowsTheReadError() throws Exception
    {
        // The card is mounted but no file is copied, so reading the dictionary fails.
        Start.launch(false);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_error_readDic),
                shadowOf(alert).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_ok),
                alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
