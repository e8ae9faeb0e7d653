package com.app.dic.kkDic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Loggo extends Activity implements OnClickListener
{

    private Thread timer;

    public static Loggo parent = null;
    public static boolean bFlag;

    static
    {
        bFlag = true;
    }

    /**
     * Every key event is consumed, so Back and other keys do nothing on this screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        setContentView(R.layout.logo1);

        ImageView imgView = (ImageView) findViewById(R.id.ImageView01);
        imgView.setOnClickListener(this);

        // Opens the main activity after 3 seconds unless a tap interrupts it first.
        timer = new Thread(new Timer());
        timer.start();
    }

    public static void setBFlag(boolean f)
    {
        bFlag = f;
    }

    @Override
    public void onClick(View view)
    {
        // Interrupting the timer during its sleep stops it from starting a second main activity;
        // once it has woken, whichever of its launch and a tap comes second finds this finishing.
        timer.interrupt();
        if (isFinishing())
            return;
        Intent intent = new Intent(this, Samhung.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        timer.interrupt();
    }

    @Override
    public void finish()
    {
        // Runs for both the timer and the tap paths.
        super.finish();
        System.gc();
    }

    private class Timer implements Runnable
    {

        @Override
        public void run()
        {
            try
            {
                // An interrupt here skips the launch below. It goes through onClick on the main
                // thread, as a tap does, so that only one of them opens the main activity.
                Thread.sleep(3000);
                runOnUiThread(() -> onClick(null));
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }

}
