/*
 * Tests the Chinese character discrimination screens through YuwenFlow's menu, open, tile and
 * dialog helpers. One test covers the learning handbook with its homophone, similar-character and
 * polyphone tabs, its search and its speech. The others play the quiz reached from the 汉字拓展 hub in
 * its three modes. play answers until the result dialog appears, optionally getting the first
 * question wrong, and idles after each tap so the delayed next question comes in. The tests check
 * result texts, chaining to the next group, mistake records and their review, and that a pause
 * holds an answer's pending step until resume.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import app.study.MistakeRecord;
import app.study.MistakeStore;

/** 拓展生字手册 (menu btn_char_learn) and 汉字拓展 (menu btn_hanzi_extra) → groups → the quiz in its three modes. */
@RunWith(RobolectricTestRunner.class)
public class CharDiscriminationActivityTest {

    /**
     * Counts adapter items rather than laid-out rows, so no layout is needed; each item is one
     * group tile.
     */
    private static int count(android.app.Activity a, int recyclerId) {
        return ((RecyclerView) a.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void learnTabsSearchAndSpeak() {
        // The host's TTS has a Chinese voice.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        CharDiscriminationLearnActivity learn = open(menu(0), R.id.btn_char_learn, CharDiscriminationLearnActivity.class);
        // The homophone tab comes first and lists 5 groups.
        assertEquals("共 5 组 · 点卡片上的声音可朗读", text(learn, R.id.tv_summary));

        // Spoken before the engine is up, the text waits and is said on init.
        tile(learn, R.id.recycler_items, 0).findViewById(R.id.btn_speak).performClick();
        // Speaking before the engine has reported init stores the group's characters as pending
        // instead of speaking them.
        assertEquals("青清", learn.speechController.pendingText);
        // Calling the shadow engine's init listener with SUCCESS completes start-up, and the
        // pending text is then spoken and cleared.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(learn.speechController.pendingText);
        assertEquals("青清", shadowOf(learn.speechController.ttsPlayer.tts).getLastSpokenText());

        // Search matches toned pinyin and single characters, and shows the empty state when
        // nothing matches: shì gives 1 group, 园 finds the yuán group, and 雪 finds none, so the
        // list is hidden.
        learn.searchInput.setText("shì");
        assertEquals("共 1 组 · 点卡片上的声音可朗读", text(learn, R.id.tv_summary));
        learn.searchInput.setText("园");
        assertEquals("yuán", learn.shownHomophoneGroups.get(0).pinyin);
        learn.searchInput.setText("雪");
        assertEquals(View.VISIBLE, learn.emptyText.getVisibility());
        assertEquals(View.GONE, learn.recyclerView.getVisibility());

        // A new tab clears the search.
        learn.tabViews.get(1).performClick();
        assertEquals("", learn.searchInput.getText().toString());
        // Tab 1 lists 4 similar-character groups, found by a word such as 眼睛 for 睛 or by 言字旁 for
        // 请.
        assertEquals("共 4 组 · 看口诀记差别", text(learn, R.id.tv_summary));
        learn.searchInput.setText("眼睛");
        assertEquals("睛", learn.shownSimilarChars.get(0).base);
        learn.searchInput.setText("言字旁");
        assertEquals("请", learn.shownSimilarChars.get(0).base);

        learn.tabViews.get(2).performClick();
        // Tab 2 lists 6 polyphone characters, and 银行 finds 行; speaking now goes straight to the
        // engine because it is already up.
        assertEquals("共 6 个字 · 每个字几种读法", text(learn, R.id.tv_summary));
        learn.searchInput.setText("银行");
        assertEquals("行", learn.shownPolyphoneChars.get(0).getChar());
        tile(learn, R.id.recycler_items, 0).findViewById(R.id.btn_speak).performClick();
        assertEquals("行", shadowOf(learn.speechController.ttsPlayer.tts).getLastSpokenText());

        learn.practiceButton.performClick();
        // From tab 2 the practice button opens the group page with discrimination_mode 2.
        assertEquals(2, next(learn, CharDiscriminationGroupActivity.class).getIntExtra("discrimination_mode", -1));
    }

    private static void play(CharDiscriminationActivity quiz, boolean firstWrong) {
        // Loops until any dialog exists, so ShadowDialog must be reset between rounds or the next
        // play would return at once.
        for (int i = 0; ShadowDialog.getLatestDialog() == null; i++) {
            // The wrong pick is the option after the correct one, wrapping by modulo; with two or
            // more options it differs from correctIndex.
            int pick = firstWrong && i == 0 ? (quiz.correctIndex + 1) % quiz.currentQuestion.options.size() : quiz.correctIndex;
            quiz.optionButtons[pick].performClick();
            idle();
        }
    }

    @Test
    public void homophoneGroupsNextGroupAndMistakes() {
        ChineseHanziExtraActivity hub = open(menu(0), R.id.btn_hanzi_extra, ChineseHanziExtraActivity.class);
        CharDiscriminationGroupActivity groups = open(hub, R.id.btn_homophone, CharDiscriminationGroupActivity.class);
        // 13 blanks from five homophone groups, ten a group.
        assertEquals(2, count(groups, R.id.recycler_units));
        CharDiscriminationActivity quiz = openTile(groups, R.id.recycler_units, 0, CharDiscriminationActivity.class);
        assertEquals("（\u3000）草", quiz.currentQuestion.prompt);
        assertEquals("青", quiz.currentQuestion.answer);
        assertTrue(quiz.currentQuestion.options.containsAll(java.util.Arrays.asList("青", "清")));
        // The first answer is wrong and the other nine right, giving 9 of 10.
        play(quiz, true);
        Dialog d = result("练习完成");
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本轮 10 题，答对 9 题。"));
        // A group that has another after it offers 继续下一组 as the primary button.
        assertEquals("继续下一组", dialogText(d, R.id.btn_primary));
        assertRound("汉字辨析 · 同音字", 1);
        // The missed blank is filed under YUWEN and the mode's module title, with its item key and
        // the right character as the answer.
        MistakeRecord m = MistakeStore.getMistakes(ctx(), "YUWEN", "汉字辨析 · 同音字").get(0);
        assertEquals("hp#qīng#青", m.item);
        assertEquals("青", m.answer);

        // Continuing starts the quiz for the next group; the reset clears the old dialog so that
        // result and play see only the new one.
        d.findViewById(R.id.btn_primary).performClick();
        ShadowDialog.reset();
        CharDiscriminationActivity second = start(next(quiz, CharDiscriminationActivity.class));
        // The second group holds the 3 blanks left over from 13, and on this last group the
        // primary button reads 返回.
        assertEquals(3, second.questions.size());
        play(second, false);
        assertEquals("返回", dialogText(result("练习完成"), R.id.btn_primary));

        // The mistake card replays the mode; a right answer clears the recorded blank.
        ShadowDialog.reset();
        // onResume is called directly to refresh the mistake count, as coming back to the page
        // would.
        groups.onResume();
        assertEquals("1", text(groups, R.id.tv_mistake_count));
        // The mistake card starts a review of that one blank, and answering it right removes the
        // record.
        CharDiscriminationActivity review = open(groups, R.id.card_mistake, CharDiscriminationActivity.class);
        review.optionButtons[review.correctIndex].performClick();
        idle();
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "汉字辨析 · 同音字").isEmpty());
    }

    @Test
    public void anAnswerGoesOnAfterAPauseThatHeldItsStep() {
        ChineseHanziExtraActivity hub = open(menu(0), R.id.btn_hanzi_extra, ChineseHanziExtraActivity.class);
        CharDiscriminationGroupActivity groups = open(hub, R.id.btn_homophone, CharDiscriminationGroupActivity.class);
        tile(groups, R.id.recycler_units, 0).performClick();
        // The quiz is rebuilt from the tile's intent under a held controller so the test can pause
        // it.
        ActivityController<CharDiscriminationActivity> c = Robolectric.buildActivity(CharDiscriminationActivity.class,
                next(groups, CharDiscriminationActivity.class)).setup();
        CharDiscriminationActivity quiz = c.get();
        // A right answer schedules the move to the next question, and pausing before any idle must
        // hold that step. After resume and idle the quiz must be on index 1, so the step is
        // neither lost nor run twice.
        quiz.optionButtons[quiz.correctIndex].performClick();
        c.pause();
        idle();
        c.resume();
        idle();
        assertEquals(1, quiz.index);
    }

    @Test
    public void similarAndPolyphoneModes() {
        ChineseHanziExtraActivity hub = open(menu(0), R.id.btn_hanzi_extra, ChineseHanziExtraActivity.class);
        CharDiscriminationGroupActivity similar = open(hub, R.id.btn_similar, CharDiscriminationGroupActivity.class);
        // The similar-character mode has a single group.
        assertEquals(1, count(similar, R.id.recycler_units));
        CharDiscriminationActivity quiz = openTile(similar, R.id.recycler_units, 0, CharDiscriminationActivity.class);
        assertEquals("（\u3000）天", quiz.currentQuestion.prompt);
        assertEquals(3, quiz.currentQuestion.options.size());
        // A wrong pick shows the right character and the group's memory tip in the feedback text,
        // on two lines.
        quiz.optionButtons[(quiz.correctIndex + 1) % 3].performClick();
        assertEquals("正确答案：晴\n日字旁和天气有关", quiz.feedbackText.getText().toString());
        // The idle moves past the missed question before play answers the rest correctly.
        idle();
        play(quiz, false);
        assertEquals("返回", dialogText(result("练习完成"), R.id.btn_primary));
        assertRound("汉字辨析 · 形近字", 1);

        ShadowDialog.reset();
        CharDiscriminationGroupActivity poly = open(hub, R.id.btn_polyphone, CharDiscriminationGroupActivity.class);
        // Polyphones make 2 groups, and tile 1 opens the second.
        assertEquals(2, count(poly, R.id.recycler_units));
        CharDiscriminationActivity quiz2 = openTile(poly, R.id.recycler_units, 1, CharDiscriminationActivity.class);
        // Group 2 holds the last character's two readings.
        assertEquals(2, quiz2.questions.size());
        assertEquals("成为", quiz2.currentQuestion.prompt);
        assertEquals("「为」在这里读什么？", quiz2.currentQuestion.instruction);
        // The options are pinyin readings, so the correct button shows the reading of 为 in 成为.
        assertEquals("wéi", quiz2.optionButtons[quiz2.correctIndex].getText().toString());
        play(quiz2, true);
        // The first wrong answer is filed under the polyphone module with its own item key.
        assertEquals("pc#p6#wéi", MistakeStore.getMistakes(ctx(), "YUWEN", "汉字辨析 · 多音字").get(0).item);
        assertRound("汉字辨析 · 多音字", 2);
    }
}
