/*
 * A view that, on any touch, switches the shared Samhung screen back to the dictionary view and
 * refreshes it.
 */
package com.app.dic.kkDic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class TopView extends View
{
    ImageButton m_btnDicSelect = null;

    public TopView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        updateProcess();
        // Returning true consumes the event, so this view also gets the rest of the gesture, and
        // updateProcess runs again for each move and up event.
        return true;
    }

    private void updateProcess()
    {
        // Works only through Samhung's static state, so Samhung.m_app must be set before any touch
        // arrives.
        Samhung.m_app.m_linMain.setVisibility(View.VISIBLE);
        Samhung.m_app.m_flHelp.setVisibility(View.GONE);
        
        Samhung.m_linDicView.setVisibility(View.VISIBLE);
        Samhung.m_flHisView.setVisibility(View.GONE);
        Samhung.m_nCurrentState = 0;
        Samhung.m_app.updateBtn(0);
        
        Samhung.m_app.SelectListItem();
        Samhung.m_app.m_DataView.SetViewState(Samhung.m_bViewState);
        Samhung.m_app.m_DataView.invalidate();
    }
}
