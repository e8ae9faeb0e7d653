/*
 * Drives Samhung's history and help panels under Robolectric. Words are looked up through
 * LookUpTest.tap or list clicks, and buttons are pressed with press, a touch down and up at (5, 5)
 * sent through dispatchTouchEvent so each view's own touch handling runs. The history is checked
 * for newest-first order, one row per word, a cap of fifty, deletion and surviving a Back press
 * and a new launch; the help test walks its tabs and checks that the panel, opened over the
 * history, keeps taps from reaching the list below.
 */
package com.app.dic.kkDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history of looked-up words, and the help panel. */
@RunWith(RobolectricTestRunner.class)
public class HistoryHelpTest
{
    static void press(View view)
    {
        LookUpTest.touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        LookUpTest.touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void historyListsNewestFirstShowsDeletesAndOutlivesARestart() throws Exception
    {
        Samhung app = Start.launch(true);
        LookUpTest.tap(app, "가게");
        // 바다 looked up twice still gives one row.
        LookUpTest.tap(app, "바다");
        LookUpTest.tap(app, "바다");
        press(app.m_btnHistory);
        assertEquals(View.VISIBLE, app.m_flHisView.getVisibility());
        assertEquals(List.of("바다", "가게"), SearchTest.items(app.m_listHistoryView));

        // Row 1 is the older word, 가게; clicking it puts its heading in m_historKeyView.
        app.m_listHistoryView.performItemClick(null, 1, 1);
        assertEquals("가게 「명사」", app.m_historKeyView.getText().toString());

        // Back, then a fresh launch: the list must come back the same after the activity ends.
        app.onBackPressed();
        app = Start.launch(true);
        press(app.m_btnHistory);
        assertEquals(List.of("바다", "가게"), SearchTest.items(app.m_listHistoryView));

        // Delete empties the list and clears the heading shown.
        press(app.m_btnHistoryDelete);
        assertEquals(0, app.m_listHistoryView.getCount());
        assertEquals("", app.m_historKeyView.getText().toString());
    }

    @Test
    public void historyKeepsTheLatestFifty() throws Exception
    {
        Samhung app = Start.launch(true);
        ListView list = app.m_listSearchView;
        // Clicks the first 52 listed words; only the newest 50 stay, so row 0 is item 51, row 49
        // is item 2, and items 0 and 1 are gone.
        for (int i = 0; i < 52; i++)
            list.performItemClick(null, i, i);
        press(app.m_btnHistory);

        assertEquals(50, app.m_listHistoryView.getCount());
        assertEquals(list.getItemAtPosition(51), app.m_listHistoryView.getItemAtPosition(0));
        assertEquals(list.getItemAtPosition(2), app.m_listHistoryView.getItemAtPosition(49));
    }

    @Test
    public void helpShowsItsThreeTabsAndTheTopBarReturns() throws Exception
    {
        Samhung app = Start.launch(true);
        LookUpTest.tap(app, "가게");
        LookUpTest.tap(app, "바다");
        press(app.m_btnHistory);
        // 가게 is shown, so if the later tap fell through to row 0 the heading would turn to 바다.
        app.m_listHistoryView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = app.m_listHistoryView.getChildAt(0);   // the newest word, 바다
        int[] at = new int[2];
        // Window coordinates, since the tap below goes to the decor view.
        row.getLocationInWindow(at);

        press(app.m_btnHelp);
        assertEquals(View.VISIBLE, app.m_flHelp.getVisibility());
        assertEquals(View.GONE, app.m_linMain.getVisibility());
        assertEquals(View.VISIBLE, app.m_layoutManual.getVisibility());

        // opened over the history, the panel covers it and keeps a tap on its empty part over the row
        assertEquals(255, app.m_flHelp.getBackground().getAlpha());
        shadowOf(Looper.getMainLooper()).idle();   // a frame lays the panel out
        View window = app.getWindow().getDecorView();
        // 300 pixels right of the row's left edge and halfway down it, in the same window
        // coordinates.
        float x = at[0] + 300, y = at[1] + row.getHeight() / 2;
        LookUpTest.touch(window, MotionEvent.ACTION_DOWN, x, y);
        LookUpTest.touch(window, MotionEvent.ACTION_UP, x, y);
        // A second of idling lets anything the tap posted run before the heading is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("가게 「명사」", app.m_historKeyView.getText().toString());

        // Each tab button shows its page and hides the one shown before: manual, then alert, info
        // and manual again.
        press(app.m_btnAlert);
        assertEquals(View.VISIBLE, app.m_frameAlert.getVisibility());
        assertEquals(View.GONE, app.m_layoutManual.getVisibility());
        assertTrue(Lines.drawn(app.m_alertView).startsWith("알림\n① 이 사전은 견본 자료로 만들어졌습니다."));

        press(app.m_btnInfo);
        assertEquals(View.VISIBLE, app.m_flInfo.getVisibility());
        assertEquals(View.GONE, app.m_frameAlert.getVisibility());

        press(app.m_btnManual);
        assertEquals(View.VISIBLE, app.m_layoutManual.getVisibility());
        assertEquals(View.GONE, app.m_flInfo.getVisibility());

        // view1 is the top bar; pressing it leaves help, shows the main layout and puts the state
        // back to 0.
        press(app.findViewById(R.id.view1));
        assertEquals(View.VISIBLE, app.m_linMain.getVisibility());
        assertEquals(View.GONE, app.m_flHelp.getVisibility());
        assertEquals(0, Samhung.getCurrentState());
    }
}
