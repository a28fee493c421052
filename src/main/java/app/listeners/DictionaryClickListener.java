/*
 * Handles two dictionary-screen buttons, chosen by mode. Mode 0 clears the search box, drops
 * currentEntry and shows the empty state. Any other mode speaks the current entry's headword. It
 * first tries the speaker's system TTS and falls back to its online word player when TTS is not
 * ready, is marked unavailable, returns a non-success code or throws. Nothing is spoken when there
 * is no entry, no speaker, an empty headword, or a headword containing CJK ideographs.
 */
package app.listeners;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.repository.DictionaryRepository;

import app.quiz2.WordSpeaker;

/**
 * 词典页面的按钮点击分发器
 * <p>mode=0 → 返回到空状态；
 * mode=1 → 朗读当前查询到的英文单词。</p>
 */
public final class DictionaryClickListener implements View.OnClickListener {
    public final DictionaryActivity activity;

    /**
     * Only 0 is checked explicitly; every other value selects the speak branch.
     */
    public final int mode;

    /**
     * 构造一个词典按钮点击监听器
     * @param activity 词典 Activity 实例
     * @param mode     模式（0=返回空状态,1=朗读当前查询单词）
     */
    public DictionaryClickListener(DictionaryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * 处理按钮点击事件
     * <p>0：清除搜索框，回到空状态
     * 1：先尝试系统 TTS 朗读当前单词，失败时改用在线发音</p>
     * @param view 被点击的视图
     */
    @Override public void onClick(View view) {
        switch (mode) {
            case 0: {
                // 返回空状态
                DictionaryActivity activity = this.activity;
                activity.searchInput.setText("");
                // currentEntry is cleared so that a later speak click finds no entry and does
                // nothing.
                activity.currentEntry = null;
                activity.showEmptyState();
                break;
            } default: {
                // 朗读当前单词：仅当已定位到一个词条时启用
                DictionaryActivity activity = this.activity;
                DictionaryRepository.Entry entry = activity.currentEntry;
                if (entry == null || activity.wordSpeaker == null) break;
                String word = entry.word;
                if (TextUtils.isEmpty(word)) break;
                // The trimmed headword is used both for the ideograph check and as the text that
                // is spoken.
                word = word.trim();
                // 词头含中文汉字时不发音
                if (word.matches(".*[\\u4e00-\\u9fa5].*")) break;
                WordSpeaker speaker = activity.wordSpeaker;
                // TTS is tried only when ready and not flagged unavailable; otherwise control goes
                // straight to the online player.
                if (speaker.ttsReady && !speaker.ttsUnavailable) {
                    boolean spoken = false;
                    try {
                        // QUEUE_FLUSH interrupts any utterance already playing. A return code
                        // other than SUCCESS leaves spoken false, which falls through to the
                        // online player.
                        if (speaker.tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, "dict_word") == TextToSpeech.SUCCESS) {
                            spoken = true;
                        }
                    } catch (Exception e) {
                        Log.e("WordSpeaker", "TTS 播放失败，改用在线发音", e);
                    }
                    if (spoken) break;
                }
                // TTS 不可用或失败时改用在线发音
                speaker.wordPlayer.speak(word);
                break;
            }
        }
    }
}
