/*
 * On a broadcast whose action is "RETURN_INTENT", hides the soft keyboard and calls FindEnter on
 * the running Samhung instance.
 */
package com.app.dic.kkDic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMEReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("RETURN_INTENT"))
        {
            // Any exception here, including one from a null Samhung.m_app, is printed rather than
            // thrown.
            try
            {
                Samhung.m_app.hideSoftKey();
                Samhung.m_app.FindEnter();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
