/*
 * Records microphone audio into an AMR narrowband file through one static MediaRecorder shared by
 * all methods. Starting deletes and recreates the target file first, stopping releases the
 * recorder, and getVoice reports the current input level.
 */
package com.renrarix.scjy.util.manager;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;

import com.renrarix.scjy.util.io.FileUtil;

import java.io.IOException;

/**
 * 录音机工具类
 */
public class RecordMachine {


    private static MediaRecorder mMediaRecorder;

    @SuppressLint("InlinedApi")
    public static void startRecording(String recordFile) throws IllegalStateException, IOException {
        FileUtil.deleteFile(recordFile);
        FileUtil.createFile(recordFile);
        // The setters follow the order MediaRecorder requires: source, then output format, then
        // file and encoder, all before prepare.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setOutputFile(recordFile);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    public static void stopRecording() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    public static int getVoice() {
        // Scales the peak amplitude to roughly 0–100, for example 16384 * 100 / 32768 = 50;
        // returns 0 when not recording.
        return mMediaRecorder == null ? 0 : mMediaRecorder.getMaxAmplitude() * 100 / 32768;
    }
}
