package com.app.dic.kkDic;

public class Global
{
    // Screen size and its scale against the 1024x768 design (rX, rY against 800x480); set by
    // Samhung.initGraphic.
    public static int CAMERA_WIDTH;
    public static int CAMERA_HEIGHT;
    public static float SCALE_X;
    public static float SCALE_Y;
    public static float rX;
    public static float rY;

    // One entry per font step; CustomView.calcOffset needs 7 evenly spaced sizes. A line's band
    // (highlight and double-tap) runs from 1 pixel above its y for LINE_HEIGHT, and its letters
    // stand on y + 20 + SH_DRAW_TOP; these leave 7 pixels above and below FONT_SIZE letters.
    public static final int[] FONT_SIZE = {14, 16, 18, 20, 22, 24, 26};
    public static final int[] LINE_HEIGHT = {28, 30, 32, 34, 36, 38, 40};
    public static final int[] SH_DRAW_TOP = {0, 2, 4, 6, 8, 10, 12};
}
