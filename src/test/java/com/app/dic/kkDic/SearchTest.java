/*
 * Checks the search box: typed words and prefixes, wildcard patterns, and text search through
 * definitions. type sets the box and idles the main looper a second so the poll has run before any
 * assert. listed and items read a list's rows as objects to compare with List.of, and
 * assertBandHoldsTheLetters checks the text-search highlight at any font size.
 */
package com.app.dic.kkDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** Typed, pattern and text search, each found by the next one-second poll. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
    static void type(Samhung app, String text)
    {
        app.mSearchEditText.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static List<Object> listed(Samhung app)
    {
        return items(app.m_listSearchView);
    }

    static List<Object> items(ListView list)
    {
        List<Object> words = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            words.add(list.getItemAtPosition(i));
        return words;
    }

    /** The highlight runs from above the marked letters' top to below their baseline, about evenly. */
    static void assertBandHoldsTheLetters(ShadowCanvas canvas)
    {
        ShadowCanvas.TextHistoryEvent letter = null;
        for (int i = 0; letter == null; i++)
            if (canvas.getDrawnTextEvent(i).text.equals("물"))
                letter = canvas.getDrawnTextEvent(i);
        // Baseline minus text size gives the letters' top; Global's sizes leave 7 pixels each
        // side, e.g. 7 + 14 + 7 = 28 at the first step and 7 + 26 + 7 = 40 at the last.
        float above = letter.y - letter.paint.getTextSize() - canvas.getDrawnRect(0).top;
        float below = canvas.getDrawnRect(0).bottom - letter.y;
        assertTrue(above + ", " + below, above > 0 && below > 0 && Math.abs(above - below) <= 3);
    }

    @Test
    public void typedWordPrefixAndCapitalsMoveTheList() throws Exception
    {
        Samhung app = Start.launch(true);

        type(app, "나무");
        assertEquals("나무 「명사」", app.m_KeyView.getText().toString());
        type(app, "사라");   // no headword starts so: the first one under the longest prefix, 사
        assertEquals("사과 「명사」", app.m_KeyView.getText().toString());
        type(app, "호랑이");  // past the first 100: the list starts again at it
        assertEquals("호랑이", app.m_listSearchView.getItemAtPosition(0));
        assertEquals("호랑이 「명사」", app.m_KeyView.getText().toString());
        // Capitals: X선 is found as typed, and a lower-case tv finds TV.
        type(app, "X선");
        assertEquals("X선 「명사」", app.m_KeyView.getText().toString());
        type(app, "tv");
        assertEquals("TV 「명사」", app.m_KeyView.getText().toString());

        type(app, "호랑이");
        // Clearing the box after 호랑이 brings back a full window of 100 starting at TV.
        type(app, "");
        assertEquals("TV", app.m_listSearchView.getItemAtPosition(0));
        assertEquals(100, app.m_listSearchView.getCount());
    }

    @Test
    public void patternsListEndingContainingMatchingAndStarting() throws Exception
    {
        Samhung app = Start.launch(true);

        // "*" matches any run of letters, none included, so 나무 and 강 match themselves; "?" matches
        // exactly one; matches come in list order.
        type(app, "*나무");
        assertEquals(List.of("감나무", "나무", "밤나무", "버드나무", "사과나무", "소나무"), listed(app));
        type(app, "*사람*");
        assertEquals(List.of("마을사람", "사람", "사람들", "옛사람"), listed(app));
        type(app, "가?다");
        assertEquals(List.of("가꾸다", "가르다", "가지다"), listed(app));
        type(app, "강*");
        assertEquals(List.of("강", "강가", "강물", "강아지"), listed(app));
        // The heading shows the first match.
        assertEquals("강 「명사」", app.m_KeyView.getText().toString());
    }

    @Test
    public void textSearchListsAndHighlightsDefinitionsHoldingTheText() throws Exception
    {
        Samhung app = Start.launch(true);
        long now = SystemClock.uptimeMillis();
        // A touch down on m_viewSearchKind switches to text search, which its background resource
        // shows.
        app.m_viewSearchKind.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(R.drawable.text, shadowOf(app.m_viewSearchKind.getBackground()).getCreatedFromResId());

        type(app, "물건");
        assertEquals(List.of("가게", "가방", "거울", "돈", "손", "신발"), listed(app));
        ShadowCanvas canvas = Lines.draw(app.m_DataView);
        // One highlight rect in the drawn definition.
        assertEquals(1, canvas.getRectPaintHistoryCount());
        // "① 물건을 ...": the highlight covers the two letters after "① "
        assertEquals(51, canvas.getDrawnRect(0).left, 0);
        // 79 - 51 = 28 pixels, two 14-pixel letters at the starting size.
        assertEquals(79, canvas.getDrawnRect(0).right, 0);
        assertBandHoldsTheLetters(canvas);
        LookUpTest.touch(app.m_DataView, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);   // a pinch out
        // Spreads of 200 and then 300 take the size to 26, the last step in FONT_SIZE.
        LookUpTest.touch(app.m_DataView, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);   // to the last step
        assertEquals(26, Samhung.m_FONTSIZE);
        assertBandHoldsTheLetters(Lines.draw(app.m_DataView));

        type(app, "물건을 벌여");   // over 4 letters: the index narrows, each entry is checked
        // Only 가게 holds the whole phrase, and its definition shows it.
        assertEquals(List.of("가게"), listed(app));
        assertTrue(Lines.drawn(app.m_DataView).contains("물건을 벌여"));
    }
}
