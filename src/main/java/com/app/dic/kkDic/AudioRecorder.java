/*
 * Captures 16-bit mono microphone audio at 22050 Hz on its own thread and reports to a Handler
 * supplied by the caller. The constructor roots the target path under external storage and makes
 * sure its folder exists. run() then drives recordProcess(), which loops while the volatile
 * isRecording flag is true, posting a level percentage for each buffer and passing the samples to
 * NativeRecogLib. The caller must call setRecording(true) before starting the thread, and
 * setRecording(false) from another thread to end the loop, after which a stop message is posted.
 */
package com.app.dic.kkDic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements Runnable{

	Handler handle;
	/**
	 * Message codes posted to handle: MY_PROGRESS carries an Integer percent, MY_RECORDSTOP
	 * carries 0 and MY_MESSAGE carries an exception's message text.
	 */
	private static final int MY_PROGRESS = 1;
	private static final int MY_RECORDSTOP = 2;
	private static final int MY_MESSAGE = 4;

    private final String path;

    /**
     * Volatile so that setRecording(false) called from another thread is seen by the read loop in
     * recordProcess.
     */
    private volatile boolean isRecording = false;

    private int frequency;

    private int channelConfiguration;

    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Filled by each read in recordProcess and read back by getprogpos. It holds bufferSize/2
     * shorts because the minimum buffer size is given in bytes and each 16-bit sample takes two.
     */
    short[] tempBuffer;

    public AudioRecorder(Handler h, String sLocalFullFN) throws IOException {
        this.setFrequency(22050);
        this.setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);
        handle = h;
        this.path = sanitizePath(sLocalFullFN);
        // check
        String state = Environment.getExternalStorageState();
        // Fails before any recording starts if external storage is not mounted; the message
        // includes the reported state.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD Card is not mounted.  It is " + state
                + ".");
        }
        File directory = new File(this.path).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created.");
        }
    }
    /**
     * Prefixes a slash and, when the name has no dot anywhere, adds .wav, then roots it at
     * external storage: "rec/a" becomes the storage root plus "/rec/a.wav". A dot in a folder
     * name, as in "v1.0/a", suppresses the extension.
     */
    private String sanitizePath(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.contains(".")) {
            path += ".wav";    
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath()
            + path;
    }
    public int getAudioEncoding() {
        return audioEncoding;
    }

    public int getChannelConfiguration() {
        return this.channelConfiguration;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public boolean isRecording() {
        return isRecording;
    }
    /**
     * Turns a buffer into a 0..100 level: the mean absolute value of the first min(bsize, 512)
     * samples, times 100, divided by 15000 and capped at 100. An average of 7500 gives
     * 7500*100/15000 = 50; a bsize of 0 or less gives 0.
     */
    public void getprogpos(int bsize){
    	int nPos=0;
        int channel;
        int        nValidSamplesPerChannel;
        int        nLargestValueAsPercent = 0;
        int  nZeroMeanValue     = 0;
        int        nZeroMeanSum         = 0;
        int        nValidSamples        = 0;
        final int PROGRESS_THRESH       = 15000;
        if (bsize < 512) {
            nValidSamplesPerChannel = bsize;
        }
        else {
            nValidSamplesPerChannel = 512;
        }
        for (channel = 0; channel < nValidSamplesPerChannel; channel++) {
            nZeroMeanSum += nZeroMeanValue;
            nZeroMeanSum += Math.abs(tempBuffer[channel] -
                                                     nZeroMeanValue);
            nValidSamples++;
        }
        int nAverage = 0;
        if (nValidSamples != 0) {
            nAverage = nZeroMeanSum / nValidSamples;
        }
        nLargestValueAsPercent      = nAverage * 100;
        nLargestValueAsPercent      /= PROGRESS_THRESH;
        nPos        = nLargestValueAsPercent;
        if (nPos >= 100) 
        	nPos=100;
        			
    	Message msg = handle.obtainMessage(MY_PROGRESS, nPos);
    	handle.sendMessage(msg);
    }
    public void run()   {
	 // Any exception from recordProcess is reported only as MY_MESSAGE; the flag reset and the
	 // MY_RECORDSTOP message at the end of recordProcess are then skipped.
	 try {
		 recordProcess();
	 } catch (Exception ex) {
           Message msg = handle.obtainMessage(MY_MESSAGE, ex.getMessage());
        	handle.sendMessage(msg);
		 	}
    	}
    public void recordProcess() throws IOException, InterruptedException {
        
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        final int bufferSize = AudioRecord.getMinBufferSize(getFrequency(),
            getChannelConfiguration(), getAudioEncoding());
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, getFrequency(),
            getChannelConfiguration(), getAudioEncoding(), bufferSize);
        // The recorder is released however recording ends, so that the next one can open the mic.
        try {
        // if file already exists, will be overwritten
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        tempBuffer = new short[bufferSize/2];
        Log.e("AudioRec","recordProcess--start");
        
        audioRecord.startRecording();
        while (isRecording) {
        	 int bufferRead = audioRecord.read(tempBuffer,
                    0, bufferSize/2);
        	 // Samples are forwarded, and progress posted, only while NativeRecogLib.bDialog is
        	 // false; bDeviceWrite is true for exactly the duration of the DialDeviceWrite call.
        	 // Only bufferRead samples are passed on, since a read may fill less than the buffer.
        	 if (NativeRecogLib.bDialog == false) {
        		getprogpos(bufferRead);
        		 NativeRecogLib.bDeviceWrite = true;
            	 NativeRecogLib.DialDeviceWrite(tempBuffer, bufferRead);
                 NativeRecogLib.bDeviceWrite = false;
           }        
     }
        audioRecord.stop();
        } finally {
       	audioRecord.release();
        }
       	// Reached only after a normal loop exit; clears the flag so that isRecording() reports
       	// false before the stop message is posted.
       	setRecording(false);
       	Message msg = handle.obtainMessage(MY_RECORDSTOP, 0);
       	handle.sendMessage(msg);
       	Log.e("AudioRec","recordProcess--end");
    }

    public void setChannelConfiguration(int channelConfiguration) {
        this.channelConfiguration = channelConfiguration;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }
}
