/*
 * Declares the JNI entry points of the kkrecogjni native library, together with status codes and
 * static flags shared with callers. The natives cover loading and freeing a vocabulary database,
 * converting words, and passing audio buffers to device or online recognition. Online recognition
 * is exposed as separate Init, Proc, End and Free calls.
 */
package com.app.dic.kkDic;

public class NativeRecogLib
{

    // Speech Recognition Action Definition
    public static final int SPEECH_EMPTY    = 0;
    public static final int SPEECH_START    = 1;
    public static final int SPEECH_DONE     = 2;
    public static final int SPEECH_END      = 3;
    public static final int SPEECH_NULL     = 4;
    public static final int SPEECH_ERROR    = 5;

    public static final int IPHONEWORD_ALLDELETE = 0;
    public static final int IPHONEWORD_ADD       = 1;
    public static final int IPHONEWORD_SAVE      = 2;
    
    public static boolean gbDBLoaded = false;
    public static boolean gbEngineBusy = false;
    public static String sdcardDir = new String();

    public static boolean bDialog = false;
    public static boolean bDeviceWrite = false;
    static
    {
        // Runs once when the class is initialized; if the library cannot be found,
        // UnsatisfiedLinkError is thrown and the class fails to initialize.
        System.loadLibrary("kkrecogjni");
    }

    public static native int LoadDB(String szPath);

    public static native String GetKoreaResult(String WordsBuffer);

    public static native int FreeDB();

    // return value: result string.
    public static native String GetVocabDB();

    // Record Procedure
    public static native int DialDeviceProc();

    public static native int DialDeviceWrite(short[] nAudBuff, int read_size);

    // Web record Procedure
    public static native int DialOnlineInit();

    public static native int DialOnlineProc(short[] nAudBuff, int read_size);

    public static native String DialOnlineEnd();

    public static native int DialOnlineFree();

    // return value: result string.
    public static native String DialStrRecog(String speech_path);

    public static native int DialWavRecog(String wav_path, String text);
}
