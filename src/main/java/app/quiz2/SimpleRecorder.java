/*
 * Manages per-sentence follow-along recordings in the app's private files/follow_read folder,
 * holding one MediaRecorder and one MediaPlayer in fields. Starting a recording first stops any
 * playback and any earlier recording; starting a playback stops only an earlier playback.
 * Completion and error callbacks release the player and then notify an optional PlaybackListener.
 * currentId and recordFile remember the last recording started, so replay can play it back.
 */
package app.quiz2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * 跟读录音管理器
 *
 * 每个句子对应一个录音文件，保存在应用内部存储（files/follow_read/ 目录）。
 * 用户可多次录音覆盖，也可回放对比，完成跟读训练。
 */
public final class SimpleRecorder {

    /**
     * Holds the application context, so keeping it here does not keep an Activity alive.
     */
    public final Context context;
    public MediaRecorder recorder;
    public MediaPlayer player;

    public File recordFile;         // 当前录音文件
    public String currentId;        // 当前录音的句子 ID
    /**
     * True only between a successful start and the next stopRecording, which uses it to decide
     * whether stop may be called.
     */
    public boolean recording = false;

    public interface PlaybackListener {
        void onDone();
    }

    public SimpleRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    // ==========================================
    // 存储目录
    // ==========================================

    public File getRecordingDir() {
        // The folder is created on demand, so every path lookup also makes sure it exists.
        File dir = new File(context.getFilesDir(), "follow_read");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public File getRecordingFile(String sentenceId) {
        // ID "s12" maps to follow_read/rec_s12.m4a, so a new recording for the same ID overwrites
        // that file.
        return new File(getRecordingDir(), "rec_" + sentenceId + ".m4a");
    }

    public boolean hasRecording(String sentenceId) {
        File f = getRecordingFile(sentenceId);
        // A zero-length file counts as no recording.
        return f.exists() && f.length() > 0;
    }

    // ==========================================
    // 录音控制
    // ==========================================

    /** 开始录音，返回是否成功启动 */
    public boolean startRecording(String sentenceId) {
        // 先停止播放和可能的旧录音
        stopPlayback();
        // The previous recorder is released before a new one is created.
        stopRecording();

        try {
            currentId = sentenceId;
            recordFile = getRecordingFile(sentenceId);

            // MediaRecorder requires this order: source, then output format, then encoder and
            // output file, then prepare and start. Any other order throws IllegalStateException.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recording = true;
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("SimpleRecorder", "开始录音失败", e);
            if (recorder != null) {
                try {
                    recorder.release();
                } catch (Exception ignored) {
                }
                recorder = null;
            }
            recording = false;
            return false;
        }
    }

    public boolean hasPermission() {
        // startRecording does not call this check itself.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 停止录音 */
    public void stopRecording() {
        if (recorder != null) {
            try {
                // stop is only valid after start. When no audio was captured, as with a stop right
                // after start, it throws RuntimeException, which is logged so that release still
                // runs.
                if (recording) {
                    recorder.stop();
                }
            } catch (RuntimeException e) {
                Log.e("SimpleRecorder", "停止录音异常", e);
            }
            if (recorder != null) {
                try {
                    recorder.release();
                } catch (Exception ignored) {
                }
                recorder = null;
            }
        }
        recording = false;
    }

    // ==========================================
    // 播放控制
    // ==========================================

    /** 回放指定句子的录音 */
    public void play(String sentenceId, PlaybackListener listener) {
        // Any earlier playback is released first; an active recording keeps running.
        stopPlayback();

        File f = getRecordingFile(sentenceId);
        // A missing file still calls onDone, so a waiting caller is not left hanging.
        if (!f.exists()) {
            if (listener != null) listener.onDone();
            return;
        }

        try {
            player = new MediaPlayer();
            player.setDataSource(f.getAbsolutePath());
            // prepare is synchronous for a local file, so the listeners are attached before start
            // and catch the end of this playback.
            player.prepare();
            player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                        @Override
                        public final void onCompletion(android.media.MediaPlayer mp) {
                            // stopPlayback releases this player and clears the field before the
                            // listener runs, so isPlaying is false inside onDone.
                            stopPlayback();
                            if (listener != null) listener.onDone();
                        }
                    });
            player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                        @Override
                        public final boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                            stopPlayback();
                            if (listener != null) listener.onDone();
                            // True consumes the error, so completion is not also delivered and
                            // onDone runs once.
                            return true;
                        }
                    });
            player.start();
        } catch (IOException e) {
            Log.e("SimpleRecorder", "回放失败", e);
            if (listener != null) listener.onDone();
        }
    }

    /** 有录音时回放，返回是否有录音 */
    public boolean playRecording(String sentenceId) {
        // Uses hasRecording, so a zero-length file is not played and false is returned.
        boolean exists = hasRecording(sentenceId);
        if (exists) play(sentenceId, null);
        return exists;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** 回放刚刚录的音 */
    public void replay() {
        // Without a current ID it plays recordFile directly with no completion listener, so that
        // player is released only by the next stopPlayback.
        if (currentId == null) {
            if (recordFile != null && recordFile.exists()) {
                stopPlayback();
                try {
                    player = new MediaPlayer();
                    player.setDataSource(recordFile.getAbsolutePath());
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    Log.e("SimpleRecorder", "回放失败", e);
                }
            }
            return;
        }
        play(currentId, null);
    }

    /** 停止播放 */
    public void stopPlayback() {
        if (player != null) {
            try {
                // isPlaying can throw IllegalStateException in an error state. That exception is
                // ignored so release still runs.
                if (player.isPlaying()) player.stop();
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
    }

    // ==========================================
    // 清理
    // ==========================================

    /** 删除指定句子的录音 */
    public void deleteRecording(String sentenceId) {
        // Only a recording of this same sentence is stopped; a recording of another sentence keeps
        // going.
        if (recording && sentenceId != null && sentenceId.equals(currentId)) {
            stopRecording();
        }
        // Playback is stopped for any sentence before the file is deleted, and the delete result
        // is not checked.
        stopPlayback();
        File f = getRecordingFile(sentenceId);
        if (f.exists()) f.delete();
    }

    /** 停止一切 */
    public void stopAll() {
        stopRecording();
        stopPlayback();
    }
}
