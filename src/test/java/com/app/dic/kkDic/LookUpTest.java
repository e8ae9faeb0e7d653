/*
 * Drives the word list and the definition view of Samhung under Robolectric. The helpers here are
 * shared by the other tests: touch builds a MotionEvent with one pointer per x, y pair, drag
 * swipes a list so its scroll handling runs, and tap clicks a word by its text. The tests cover
 * paging the word list in windows of at most 100, the layout and scrolling of an entry, line
 * breaking in a crafted entry built by definition, a double-tap on a cross-reference, and font
 * steps from a pinch.
 */
package com.app.dic.kkDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** Browsing the list, a definition, a double-tap in it, a pinch on it. */
@RunWith(RobolectricTestRunner.class)
public class LookUpTest
{
    static void touch(View view, int action, float... xy)
    {
        long now = SystemClock.uptimeMillis();
        // xy holds x, y pairs, so a two-pointer MOVE is what the pinch tests send; pointer ids run
        // from 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both now; meta state, buttons, device, edge flags, source
        // and flags are 0, precision 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Idles first so the list is laid out, swipes 100 pixels up from y 300, then idles so whatever
     * the scroll posted has run.
     */
    static void drag(ListView list)
    {
        shadowOf(Looper.getMainLooper()).idle();
        touch(list, MotionEvent.ACTION_DOWN, 100, 300);
        touch(list, MotionEvent.ACTION_MOVE, 100, 200);
        touch(list, MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks each row whose text equals word; a word outside the loaded window is not clicked at
     * all.
     */
    static void tap(Samhung app, String word)
    {
        ListView list = app.m_listSearchView;
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(word))
                list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scrollingToAnEndLoadsTheNextOrEarlierWords() throws Exception
    {
        Samhung app = Start.launch(true);
        ListView list = app.m_listSearchView;

        // Row 99 is the last of the first window of 100; a drag there reloads from word 50 to the
        // end.
        list.setSelection(99);
        drag(list);
        assertEquals(77, list.getCount());   // words 50 to 126, the last
        assertEquals("동생", list.getItemAtPosition(0));
        assertEquals("흙", list.getItemAtPosition(76));

        list.setSelection(0);
        drag(list);
        assertEquals(100, list.getCount());   // back by half a list: words 12 to 111
        assertEquals("감", list.getItemAtPosition(0));
    }

    @Test
    public void aTappedWordShowsItsSensesAndSubEntriesAndScrolls() throws Exception
    {
        Samhung app = Start.launch(true);

        // The heading view shows the word and its part of speech in 「」.
        tap(app, "사람");
        assertEquals("사람 「명사」", app.m_KeyView.getText().toString());
        ShadowCanvas canvas = Lines.draw(app.m_DataView);
        List<String> lines = Arrays.asList(Lines.drawn(app.m_DataView).split("\n"));
        assertEquals("① 생각하고 말하며 도구를 만들어 쓰는 존재.", lines.get(0));
        assertEquals("사람은 생각하는 동물이다.", lines.get(1));
        // Text events come one per character, so event lines.get(0).length() is the first of the
        // second line; lying right of event 0, it shows the example line is indented.
        assertTrue(canvas.getDrawnTextEvent(lines.get(0).length()).x > canvas.getDrawnTextEvent(0).x);

        // the definition is longer than the view: scrolled to its end, it draws from the first line in sight to the last
        assertTrue(app.m_DataView.m_nScrollMax > 0);
        ((CustomScroll) app.m_DataView.getParent()).scrollTo(0, 400);
        List<String> scrolled = Arrays.asList(Lines.drawn(app.m_DataView).split("\n"));
        assertEquals(lines.get(12), scrolled.get(0));
        assertEquals("높임말: 분", scrolled.get(scrolled.size() - 1));
    }

    /** One entry after the empty heading: a text item for each face and text given. */
    static byte[] definition(Object... faceAndText)
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The first 0x0D closes an empty heading; each item is then 0x23, the face, a 0, the
        // text's byte length low byte first, and the UTF-16LE text; a last 0x0D ends the entry.
        data.write(0x0D);
        for (int i = 0; i < faceAndText.length; i += 2)
        {
            byte[] text = ((String) faceAndText[i + 1]).getBytes(StandardCharsets.UTF_16LE);
            data.write(0x23);
            data.write((Integer) faceAndText[i]);
            data.write(0);
            // write keeps the low 8 bits, so these two store the length low byte first.
            data.write(text.length);
            data.write(text.length >> 8);
            data.writeBytes(text);
        }
        data.write(0x0D);
        return data.toByteArray();
    }

    @Test
    public void aFaceFiveWordGoesWholeToTheNextLineAndBreaksOnlyWhereNoLineHoldsIt() throws Exception
    {
        Samhung app = Start.launch(true);
        CustomView view = app.m_DataView;   // lines from 30 to 570 - 8; face 5 letters are 9 wide

        // "bb" runs on through "cc" into 55 letters, too long for the line: the word starts the next one
        String letters = "d".repeat(55);
        byte[] run = definition(0x50, "aa bb", 0x50, "cc", 0x50, letters);
        view.SetData(run, run.length, true);
        assertEquals("aa \nbbcc" + letters, Lines.drawn(view));

        // 59 letters fit from the margin, but not after the mark "①" (14) that the lines below it hang from
        byte[] mark = definition(0x30, "① ", 0x50, "a".repeat(59));
        // Laid out on a daemon thread joined for at most 10 seconds, so a layout that never ends
        // fails the next assert instead of hanging the run.
        Thread layout = new Thread(() -> view.SetData(mark, mark.length, true));
        layout.setDaemon(true);
        layout.start();
        layout.join(10000);
        assertFalse(layout.isAlive());
        // 57 letters fit after the mark at the hanging indent, and the other 2 go to a third line.
        assertEquals("① \n" + "a".repeat(57) + "\naa", Lines.drawn(view));
    }

    @Test
    public void doubleTappingAColourOneWordLooksItUp() throws Exception
    {
        Samhung app = Start.launch(true);
        tap(app, "감");
        ShadowCanvas canvas = Lines.draw(app.m_DataView);
        ShadowCanvas.TextHistoryEvent word = null;
        // The loop keeps the last drawn "나".
        for (int i = 0; i < canvas.getTextHistoryCount(); i++)
            if (canvas.getDrawnTextEvent(i).text.equals("나"))   // of the cross-reference {감나무}
                word = canvas.getDrawnTextEvent(i);

        // Down, up, down 60 ms apart make the double-tap, aimed 2 pixels into the letter and half
        // a text size above its baseline.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN})
        {
            SystemClock.sleep(60);
            touch(app.m_DataView, action, word.x + 2, word.y + 20 - word.paint.getTextSize() / 2);   // draw shifts 20 down
        }
        // A second of idling runs the look-up the double-tap starts; the box then holds the word
        // and the heading shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("감나무", app.mSearchEditText.getText().toString());
        assertEquals("감나무 「명사」", app.m_KeyView.getText().toString());
    }

    @Test
    public void aPinchStepsTheFontSizeAndLaysTheTextOut() throws Exception
    {
        Samhung app = Start.launch(true);
        ShadowCanvas before = Lines.draw(app.m_DataView);
        // The gap between the first two characters grows with the font size.
        float width = before.getDrawnTextEvent(1).x - before.getDrawnTextEvent(0).x;

        // The first move sets a spread of 100; widening it to 120 steps the size from 14 to 16,
        // and narrowing back to 100 steps it down again.
        touch(app.m_DataView, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        touch(app.m_DataView, MotionEvent.ACTION_MOVE, 100, 100, 220, 100);
        assertEquals(16, Samhung.m_FONTSIZE);
        ShadowCanvas after = Lines.draw(app.m_DataView);
        // A delta of 0 lets any change in the gap pass.
        assertNotEquals(width, after.getDrawnTextEvent(1).x - after.getDrawnTextEvent(0).x, 0);

        touch(app.m_DataView, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        assertEquals(14, Samhung.m_FONTSIZE);
    }
}
