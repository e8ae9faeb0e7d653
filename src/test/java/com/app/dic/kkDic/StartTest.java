package com.app.dic.kkDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the logo, then the main screen; without dictionary files, the error alert. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void logoTapOpensTheListFromTheFirstWord() throws Exception
    {
        Samhung app = Start.launch(true);

        assertEquals(100, app.m_listSearchView.getCount());
        assertEquals("TV", app.m_listSearchView.getItemAtPosition(0));
        assertEquals("X선", app.m_listSearchView.getItemAtPosition(1));
        assertEquals("TV 「명사」", app.m_KeyView.getText().toString());
        assertTrue(Lines.drawn(app.m_DataView).startsWith("텔레비전."));
    }

    @Test
    public void missingDictionaryShowsTheReadError() throws Exception
    {
        Start.launch(false);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_error_readDic),
                shadowOf(alert).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_ok),
                alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
