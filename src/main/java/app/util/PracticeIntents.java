/*
 * Maps a subject category and practice-mode title to an Intent for the matching quiz Activity,
 * marked for mistake or focus practice. Each method tests its cases in order and returns the first
 * Intent it builds. When nothing matches it returns null, so callers must handle null. Extra key
 * names vary by target ("is_mistake" or "is_mistake_mode", "focus_hanzi_id", "extra_focus_key",
 * "focus_key"). Poetry practice gathers poem ids from saved records and hands them to
 * createPoetryIntent.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvovex.studybox.activity.English.DialogueReorderActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;
import com.melvovex.studybox.activity.English.EnglishWordQuizActivity;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.math.MathExamActivity;
import com.melvovex.studybox.activity.poetry.FeihualingActivity;
import com.melvovex.studybox.activity.poetry.PoetryChainActivity;
import com.melvovex.studybox.activity.poetry.PoetryClueGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryEmojiGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryFillBlankActivity;
import com.melvovex.studybox.activity.poetry.PoetryJudgeActivity;
import com.melvovex.studybox.activity.poetry.PoetryReorderActivity;
import com.melvovex.studybox.activity.poetry.PoetryScrambleActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationGameActivity;
import com.melvovex.studybox.activity.yuwen.DictationGameActivity;
import com.melvovex.studybox.activity.yuwen.HanziExamActivity;
import com.melvovex.studybox.activity.yuwen.HanziWordQuizActivity;
import com.melvovex.studybox.activity.yuwen.IdiomDetailActivity;
import com.melvovex.studybox.activity.yuwen.PinyinHanziExamActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSpellExamActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneActivity;
import com.melvovex.studybox.activity.yuwen.WordIdiomQuizActivity;
import com.melvovex.studybox.activity.yuwen.WordSentenceQuizActivity;
import app.belvitor.CollectionListActivity;
import app.quiz2.PoetryRecords;
import com.melvovex.studybox.repository.IdiomRepository;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 收藏/错题本的二次练习 Intent 构建：
 *   - createMistakeIntent：错题模式下按分类 + 子模式解析目标 Activity
 *   - createFocusIntent：针对单条收藏记录聚焦练习
 *   - createIdiomDetailIntent：成语收藏条目跳到详情页
 *   - createPoetryIntent：古诗词模式启动对应测验 Activity
 */
public final class PracticeIntents {

    public static Intent createMistakeIntent(Context ctx, String category, String subMode) {
        // A null context yields null before any Intent is built.
        if (ctx == null) {
            return null;
        }
        // MATH has a single target whatever subMode is.
        if ("MATH".equals(category)) {
            Intent mistakeIntent = new Intent(ctx, MathExamActivity.class);
            mistakeIntent.putExtra("is_mistake", true);
            return mistakeIntent;
        }
        if ("YUWEN".equals(category)) {
            // A null subMode is treated as empty and so falls to default, returning null. YUWEN
            // cases need an exact title.
            String safeSubMode = subMode == null ? "" : subMode;
            switch (safeSubMode) {
                case "生字大闯关": {
                    Intent mistakeIntent = new Intent(ctx, HanziExamActivity.class);
                    mistakeIntent.putExtra("is_mistake_mode", true);
                    return mistakeIntent;
                }
                case "拼音听写": {
                    // The dictation targets set is_mistake, while 生字大闯关 and the pinyin exams set
                    // is_mistake_mode.
                    Intent mistakeIntent = new Intent(ctx, DictationGameActivity.class);
                    mistakeIntent.putExtra("is_mistake", true);
                    return mistakeIntent;
                }
                case "拼音选字": {
                    Intent mistakeIntent = new Intent(ctx, PinyinHanziExamActivity.class);
                    mistakeIntent.putExtra("is_mistake_mode", true);
                    return mistakeIntent;
                }
                case "拼音字母拼写": {
                    Intent mistakeIntent = new Intent(ctx, PinyinSpellExamActivity.class);
                    mistakeIntent.putExtra("is_mistake_mode", true);
                    return mistakeIntent;
                }
                case "自定义听写": {
                    Intent mistakeIntent = new Intent(ctx, CustomDictationGameActivity.class);
                    mistakeIntent.putExtra("is_mistake", true);
                    return mistakeIntent;
                }
                default:
                    return null;
            }
        }
        // English modes match on a title prefix, and the whole subMode is passed to the target's
        // own lookup to choose extra_mode.
        if ("ENGLISH".equals(category) && subMode != null && subMode.startsWith("单词拼写")) {
            Intent mistakeIntent = new Intent(ctx, SpellingGameActivity.class);
            mistakeIntent.putExtra("is_mistake", true);
            mistakeIntent.putExtra("extra_mode", SpellingGameActivity.modeFromTitle(subMode));
            return mistakeIntent;
        }
        // Prefix checks run in this order; a title that starts with an earlier prefix never
        // reaches the later ones.
        if ("ENGLISH".equals(category) && subMode != null && subMode.startsWith("单词闯关")) {
            Intent mistakeIntent = new Intent(ctx, EnglishWordQuizActivity.class);
            mistakeIntent.putExtra("is_mistake", true);
            mistakeIntent.putExtra("extra_mode", EnglishWordQuizActivity.indexOfMode(subMode));
            return mistakeIntent;
        }
        if ("ENGLISH".equals(category) && subMode != null && subMode.startsWith("句型训练")) {
            Intent mistakeIntent = new Intent(ctx, EnglishPhraseQuizActivity.class);
            mistakeIntent.putExtra("is_mistake", true);
            mistakeIntent.putExtra("extra_mode", EnglishPhraseQuizActivity.indexOfModeTitle(subMode));
            return mistakeIntent;
        }
        if ("ENGLISH".equals(category) && subMode != null && subMode.startsWith("对话训练")) {
            // 模式 6 由专属的 DialogueReorderActivity 处理
            if (EnglishDialogueQuizActivity.findModeIndex(subMode) == 6) {
                Intent mistakeIntent = new Intent(ctx, DialogueReorderActivity.class);
                mistakeIntent.putExtra("is_mistake", true);
                return mistakeIntent;
            }
            Intent mistakeIntent = new Intent(ctx, EnglishDialogueQuizActivity.class);
            mistakeIntent.putExtra("is_mistake", true);
            mistakeIntent.putExtra("extra_mode", EnglishDialogueQuizActivity.findModeIndex(subMode));
            return mistakeIntent;
        }
        // 古诗词：汇总匹配子模式的诗文 id 后练习
        if ("POETRY".equals(category)) {
            // Each saved record whose lessonTitle equals subMode contributes its lessonNumber as a
            // poem id; a null subMode takes every record. Ids keep record order and are not
            // deduplicated.
            ArrayList<PoetryRecords.PoetryEntry> records = PoetryRecords.loadPoetryRecords(ctx);
            java.util.List<Integer> ids = new java.util.ArrayList<>();
            for (PoetryRecords.PoetryEntry e : records) {
                String text = e.lessonTitle != null ? e.lessonTitle : "";
                if (subMode == null || subMode.equals(text)) {
                    ids.add(e.lessonNumber);
                }
            }
            // No matching record means no practice Intent.
            if (ids.isEmpty()) {
                return null;
            }
            // The boxed ids are copied into an int[] because focus_poem_ids is put as an int array
            // extra.
            int[] poemIds = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                poemIds[i] = ids.get(i);
            }
            // subMode doubles as the poetry mode title, so it must also be one of the titles
            // createPoetryIntent accepts.
            return createPoetryIntent(ctx, poemIds, subMode);
        }
        // Unknown categories, and ENGLISH titles with none of the four prefixes, end here.
        return null;
    }

    /**
     * 收藏聚焦练习 Intent 分发
     * 根据 modeTitle 判断目标 Activity 并附加聚焦参数
     *
     * @param act 宿主 Activity
     * @param modeTitle 模式标题
     * @param gameId 收藏条目关联的 id，作为 focus_hanzi_id 传入
     * @param gameValue 收藏条目的 value 字段
     * @return 聚焦练习 Intent，若无可处理的模式则返回 null
     */
    public static Intent createFocusIntent(CollectionListActivity act, String modeTitle, int gameId, String gameValue) {
        Intent intent;
        int matchedIdiomMode = -1;
        int i;
        int matchedDiscMode;
        // Checks run in order and the first match wins. The order is four exact hanzi/pinyin
        // titles, then 选词填空, then WordIdiomQuizActivity titles, then CharDiscriminationActivity
        // titles, and last HanziWordQuizActivity modes.
        if ("生字大闯关".equals(modeTitle)) {
            intent = new Intent(act, HanziExamActivity.class);
            intent.putExtra("is_mistake_mode", true);
            // For these hanzi and pinyin modes gameId is the focus id and gameValue is not used.
            intent.putExtra("focus_hanzi_id", gameId);
            return intent;
        }
        if ("拼音选字".equals(modeTitle)) {
            intent = new Intent(act, PinyinHanziExamActivity.class);
            intent.putExtra("is_mistake_mode", true);
            intent.putExtra("focus_hanzi_id", gameId);
            return intent;
        }
        if ("拼音字母拼写".equals(modeTitle)) {
            intent = new Intent(act, PinyinSpellExamActivity.class);
            intent.putExtra("is_mistake_mode", true);
            intent.putExtra("focus_hanzi_id", gameId);
            return intent;
        }
        if ("拼音标声调".equals(modeTitle)) {
            intent = new Intent(act, PinyinToneActivity.class);
            intent.putExtra("is_mistake", true);
            intent.putExtra("focus_hanzi_id", gameId);
            return intent;
        }
        // 选词填空按词条关键字聚焦
        if ("选词填空".equals(modeTitle) && !TextUtils.isEmpty(gameValue)) {
            intent = new Intent(act, WordSentenceQuizActivity.class);
            intent.putExtra("is_mistake", true);
            intent.putExtra("extra_focus_word", gameValue);
            return intent;
        }
        // 词语成语测验：按模式标题匹配，传入 gameValue 聚焦
        // Only mode indexes 0 to 7 are tried. A null or empty modeTitle never matches.
        for (int mi = 0; mi < 8; mi++) {
            // Titles are compared with WordIdiomQuizActivity.modeTitle(mi); gameValue is passed as
            // extra_focus_key even when empty.
            if (!TextUtils.isEmpty(modeTitle) && WordIdiomQuizActivity.modeTitle(mi).equals(modeTitle)) {
                matchedIdiomMode = mi;
                break;
            }
        }
        if (matchedIdiomMode >= 0) {
            intent = new Intent(act, WordIdiomQuizActivity.class);
            intent.putExtra("is_mistake", true);
            intent.putExtra("extra_mode", matchedIdiomMode);
            intent.putExtra("extra_focus_key", gameValue);
            return intent;
        }
        // 辨字：按模式名匹配，传入 gameValue 聚焦
        matchedDiscMode = -1;
        for (i = 0; i < 3; i++) {
            if (!TextUtils.isEmpty(modeTitle) && CharDiscriminationActivity.buildTitle(i).equals(modeTitle)) {
                matchedDiscMode = i;
                break;
            }
        }
        if (matchedDiscMode >= 0) {
            intent = new Intent(act, CharDiscriminationActivity.class);
            intent.putExtra("is_mistake", true);
            intent.putExtra("discrimination_mode", matchedDiscMode);
            intent.putExtra("focus_key", gameValue);
            return intent;
        }
        // 汉字词语测验：按题型聚焦 + 传入汉字 id（“看图选字”固定为题型 0）
        int hanziQuizMode = -1;
        if (!TextUtils.isEmpty(modeTitle)) {
            // Any title containing 看图选字 maps to mode 0 without consulting titleForMode; other
            // titles need an exact match for modes 0 to 2.
            if (modeTitle.contains("看图选字")) {
                hanziQuizMode = 0;
            } else {
                for (i = 0; i < 3; i++) {
                    if (HanziWordQuizActivity.titleForMode(i).equals(modeTitle)) {
                        hanziQuizMode = i;
                        break;
                    }
                }
            }
        }
        if (hanziQuizMode >= 0) {
            intent = new Intent(act, HanziWordQuizActivity.class);
            intent.putExtra("is_mistake", true);
            intent.putExtra("quiz_mode", hanziQuizMode);
            // Here gameId, not gameValue, identifies the focused character.
            intent.putExtra("focus_hanzi_id", gameId);
            return intent;
        }
        return null;
    }

    /**
     * 成语收藏条目跳详情
     * 在 IdiomRepository 数据中按 text 匹配，
     * 找到后跳转到成语详情页
     *
     * @param act 宿主 Activity
     * @param text 收藏的成语文本
     * @return 成语详情 Intent，无匹配则返回 null
     */
    public static Intent createIdiomDetailIntent(CollectionListActivity act, String text) {
        // Null or empty text returns null without loading the repository.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // The repository is loaded before its static idioms list is read. The first non-null entry
        // whose text equals the saved text exactly is used.
        IdiomRepository.loadIdioms(act);
        for (IdiomRepository.Idiom idiom : IdiomRepository.idioms) {
            if (idiom != null && text.equals(idiom.text)) {
                Intent intent = new Intent(act, IdiomDetailActivity.class);
                // The whole Idiom is serialized with Gson into the idiom_json extra.
                intent.putExtra("idiom_json", new Gson().toJson(idiom));
                return intent;
            }
        }
        return null;
    }

    /**
     * 古诗词模式分发到对应测验页
     */
    public static Intent createPoetryIntent(Context ctx, int[] poemIds, String modeTitle) {
        Intent i;
        // Titles must match exactly. Any other title, null included, returns null before extras
        // are added.
        if ("飞花令".equals(modeTitle)) {
            i = new Intent(ctx, FeihualingActivity.class);
        } else if ("诗句接龙".equals(modeTitle)) {
            i = new Intent(ctx, PoetryChainActivity.class);
        } else if ("线索猜诗".equals(modeTitle)) {
            i = new Intent(ctx, PoetryClueGuessActivity.class);
        } else if ("Emoji猜古诗".equals(modeTitle)) {
            i = new Intent(ctx, PoetryEmojiGuessActivity.class);
            // Both Emoji titles open PoetryEmojiGuessActivity and differ only by guess_mode: 1 for
            // the 古诗 title and 2 for the 诗句 title.
            i.putExtra("guess_mode", 1);
        } else if ("Emoji猜诗句".equals(modeTitle)) {
            i = new Intent(ctx, PoetryEmojiGuessActivity.class);
            i.putExtra("guess_mode", 2);
        } else if ("挖空填字".equals(modeTitle)) {
            i = new Intent(ctx, PoetryFillBlankActivity.class);
        } else if ("火眼金睛".equals(modeTitle)) {
            i = new Intent(ctx, PoetryJudgeActivity.class);
        } else if ("篇章排序".equals(modeTitle)) {
            i = new Intent(ctx, PoetryReorderActivity.class);
        } else if ("乱字组诗句".equals(modeTitle)) {
            i = new Intent(ctx, PoetryScrambleActivity.class);
        } else {
            return null;
        }
        // Every matched mode gets the same two extras, the poem ids and the mistake flag.
        i.putExtra("focus_poem_ids", poemIds);
        i.putExtra("is_mistake", true);
        return i;
    }
}
