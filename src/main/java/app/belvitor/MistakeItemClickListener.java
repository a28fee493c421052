/*
 * Handles clicks on the cards of the collection list, with one listener per card whose mode, fixed
 * at construction, picks one action: read the card title aloud, open a favourite poem, ask to
 * remove the card, or open the page the card came from. Every branch reaches the activity through
 * holder.outer and reads only the item's fields, so the listener keeps no state beyond its three
 * final fields. The default branch splits on isFavoriteMode. Favourites open a study or detail
 * page chosen from the subject and the type held in audio. Mistakes reopen the matching practice
 * with the wrong item as its focus, and a toast replaces navigation when no intent is built.
 */
package app.belvitor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.DialogueListActivity;
import com.melvovex.studybox.activity.English.DialogueReorderActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarDetailActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarQuizActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseDetailActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;
import com.melvovex.studybox.activity.English.EnglishWordQuizActivity;
import com.melvovex.studybox.activity.English.LetterQuizActivity;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.activity.math.MathFormulaActivity;
import com.melvovex.studybox.activity.poetry.PoetryLearnActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationActivity;
import com.melvovex.studybox.activity.yuwen.SentenceLearningActivity;
import com.melvovex.studybox.activity.yuwen.SentenceScrambleActivity;
import com.melvovex.studybox.activity.yuwen.WordFlashcardActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizActivity;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.google.gson.Gson;

import app.listeners.ResultActionListener;
import app.quiz2.SpeechController;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.PracticeIntents;

import java.util.ArrayList;

// 收藏/错题卡片的点击监听：按 mode 分别朗读、打开诗词、确认移除或跳到对应页面
public final class MistakeItemClickListener implements View.OnClickListener {
    /**
     * Selects the action in onClick: 0 speaks, 1 opens a poem, 2 shows the removal dialog, and any
     * other value, such as 3 or -1, takes the navigation branch.
     */
    public final int mode;
    /**
     * Used only for its outer activity, which supplies the speech controller, the favourite-mode
     * flag and the context for intents, the dialog and the toast.
     */
    public final CollectionListActivity.CardAdapter holder;
    /**
     * Card data read by onClick: subject, name, title, audio and source, where audio holds a type
     * tag for favourites and a numeric id as text for most mistakes.
     */
    public final CollectionListActivity.CollectionItem item;

    public MistakeItemClickListener(CollectionListActivity.CardAdapter holder, CollectionListActivity.CollectionItem item, int mode) {
        this.holder = holder;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // When the activity has no speech controller, the click does nothing at all.
                SpeechController loader = holder.outer.speechController;
                if (loader != null) {
                    loader.speakText(item.title);
                }
                return;
            }

            case 1: {

                CollectionListActivity parent = holder.outer;
                // A favourite poem card has the type "poem" in audio and its id in source.
                String poemIdStr = "poem".equals(item.audio) ? item.source : item.audio;
                int poemId = -1;
                // Example: audio "poem" with source "42" parses to 42, and audio "17" parses to
                // 17. A null or non-numeric string throws, the exception is swallowed, and poemId
                // stays -1.
                try {
                    poemId = Integer.parseInt(poemIdStr);
                } catch (Exception ignored) {
                }
                Intent poemIntent = null;
                // A missing, non-numeric or non-positive id opens nothing and shows no toast.
                if (poemId > 0) {
                    poemIntent = new Intent(parent, PoetryLearnActivity.class);
                    poemIntent.putExtra("target_poem_id", poemId);
                    poemIntent.putExtra("only_poem", true);
                }
                if (poemIntent != null) parent.startActivity(poemIntent);
                return;
            }

            case 2: {

                CollectionListActivity parent = holder.outer;
                CollectionListActivity.CollectionItem item1 = item;
                // The dialog wording follows isFavoriteMode, and the removal itself is left to the
                // ResultActionListener built with 13, the activity and this item. The secondary
                // button is given no listener.
                PaperResultDialog d = new PaperResultDialog(parent);
                d.setTitle(parent.isFavoriteMode() ? "取消收藏？" : "移除这道题？");
                d.setMessage(parent.isFavoriteMode() ? "取消后不再显示在收藏里。" : "移除后不再显示在错题本里。");
                d.setPrimaryButton(parent.isFavoriteMode() ? "取消收藏" : "移除", new ResultActionListener(13, parent, item1));
                d.setSecondaryButton("再想想", null);
                d.show();
                return;
            }

            default: {
                CollectionListActivity parent = holder.outer;
                CollectionListActivity.CollectionItem cardItem = item;
            /* 收藏模式：按 subject + audio 跳到对应的教学页 */
            Intent ti = null;
            // Favourite mode: each subject and type pair below builds at most one intent, and an
            // unmatched pair leaves ti null, which leads to the toast.
            if (parent.isFavoriteMode()) {
                String subj = cardItem.subject, target = cardItem.title, qtype = cardItem.audio;
                if (parent != null) {
                    if ("YUWEN".equals(subj)) {
                        // Checked in order: flashcard-style types, then hanzi, idiom and sentence.
                        // Any other YUWEN type with a non-empty title falls back to a dictionary
                        // search, and an empty title builds nothing.
                        if (("flashcard".equals(qtype) || "词语自测卡".equals(qtype)
                                || "词语自测卡".equals(qtype)
                                || "生词本".equals(qtype)) && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, WordFlashcardActivity.class);
                            ti.putExtra("target_word", target);
                        } else if ("hanzi".equals(qtype) && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, ChineseDictActivity.class);
                            ti.putExtra("extra_search_word", target);
                        } else if ("idiom".equals(qtype) && !TextUtils.isEmpty(target)) {
                            ti = PracticeIntents.createIdiomDetailIntent(parent, target);
                        } else if (("sentence".equals(qtype) || "句子学习".equals(qtype)) && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, SentenceLearningActivity.class);
                            ti.putExtra("focus_sentence_text", target);
                        } else if (!TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, ChineseDictActivity.class);
                            ti.putExtra("extra_search_word", target);
                        }
                    } else if ("MATH".equals(subj) && "formula".equals(qtype)) {
                        // Only the formula type of MATH opens a page, and it passes no extras.
                        // Other MATH types end at the toast.
                        ti = new Intent(parent, MathFormulaActivity.class);
                    } else if ("POETRY".equals(subj)) {
                        // 一律进诗词教学页
                        int pid = -1;
                        // Uses the same id rule as mode 1. Type "poem" with source "8" gives 8,
                        // while type "abc" gives -1 and builds nothing.
                        try { pid = Integer.parseInt("poem".equals(qtype) ? cardItem.source : qtype); } catch (Exception ignored) {}
                        if (pid > 0) {
                            ti = new Intent(parent, PoetryLearnActivity.class);
                            ti.putExtra("target_poem_id", pid);
                            ti.putExtra("only_poem", true);
                        }
                    } else if ("WORDS".equals(subj)) {
                        if ("idiom".equals(qtype) && !TextUtils.isEmpty(target)) {
                            ti = PracticeIntents.createIdiomDetailIntent(parent, target);
                        } else if (!TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, ChineseDictActivity.class);
                            ti.putExtra("extra_search_word", target);
                        }
                    } else if ("ENGLISH".equals(subj) && !TextUtils.isEmpty(target)) {
                        if ("phrase".equals(qtype)) {
                            ti = new Intent(parent, EnglishPhraseDetailActivity.class);
                            ti.putExtra("extra_phrase_en", target);
                        } else if ("dialogue".equals(qtype)) {
                            // The dialogue is looked up by the card title. If found, it is
                            // serialised whole with Gson into dialogue_json along with its scene
                            // name and icon. Otherwise the dialogue list opens with no extras.
                            EnglishDialogueRepository.Dialogue dlg = EnglishDialogueQuizRepository.findDialogue(parent, target);
                            if (dlg != null) {
                                ti = new Intent(parent, DialogueDetailActivity.class);
                                ti.putExtra("dialogue_json", new Gson().toJson(dlg));
                                ti.putExtra("scene_name", dlg.sceneName);
                                ti.putExtra("scene_icon", dlg.sceneIcon);
                            } else {
                                ti = new Intent(parent, DialogueListActivity.class);
                            }
                        } else if ("grammar".equals(qtype) || "grammar_rule".equals(qtype)) {
                            ti = new Intent(parent, EnglishGrammarDetailActivity.class);
                        } else {
                            ti = new Intent(parent, WordLearnActivity.class);
                            ti.putExtra("target_word", target);
                        }
                    }
                }
            } else {
                // 错题模式：按题型名回到对应练习，并带上出错的内容
                String subj = cardItem.subject, qname = cardItem.name, target = cardItem.title, qtype = cardItem.audio;
                if (parent != null) {
                    // Records whether the YUWEN/WORDS chain built an intent. When it stays false,
                    // the second chain below runs even for those subjects, so they end at
                    // createMistakeIntent.
                    boolean handled = false;
                    if ("YUWEN".equals(subj) || "WORDS".equals(subj)) {
                        if ("词语自测卡".equals(qname) && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, WordFlashcardActivity.class);
                            ti.putExtra("target_word", target);
                            handled = true;
                        } else if (StudyUtils.isWordQuizMode(qname) && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, WordQuizActivity.class);
                            ArrayList<String> words = new ArrayList<>();
                            words.add(target);
                            ti.putStringArrayListExtra("extra_training_words", words);
                            handled = true;
                        } else if ("连词成句".equals(qname) && !TextUtils.isEmpty(qtype)) {
                            // Focuses by the id held in audio, not by the title, so this branch
                            // needs only a non-empty audio.
                            ti = new Intent(parent, SentenceScrambleActivity.class);
                            ti.putExtra("is_mistake", true);
                            ti.putExtra("extra_focus_sentence_id", qtype);
                            handled = true;
                        } else {
                            int qid = -1;
                            // Example: audio "12" calls createFocusIntent(parent, qname, 12,
                            // "12"), and a null result leaves handled false. A non-numeric or
                            // empty audio keeps qid at -1 and skips the call.
                            try { qid = Integer.parseInt(qtype); } catch (Exception ignored) {}
                            if (qid > 0) {
                                ti = PracticeIntents.createFocusIntent(parent, qname, qid, qtype);
                                handled = ti != null;
                            }
                            if (!handled) {
                                // 辨字类题型没有题号，按题型名匹配
                                int modeIndex = -1;
                                if (!TextUtils.isEmpty(qname)) {
                                    // The name is compared with the three titles from
                                    // buildTitle(0) to buildTitle(2). modeIndex serves only as a
                                    // found flag, because a match calls createFocusIntent with id
                                    // -1.
                                    for (int k = 0; k < 3; k++) {
                                        if (CharDiscriminationActivity.buildTitle(k).equals(qname)) {
                                            modeIndex = k;
                                            break;
                                        }
                                    }
                                }
                                if (modeIndex >= 0) {
                                    ti = PracticeIntents.createFocusIntent(parent, qname, -1, qtype);
                                    handled = ti != null;
                                }
                            }
                        }
                    }
                    if (!handled) {
                        // Poetry mistakes carry the poem id in audio. A non-positive or unparsable
                        // id leaves ti null, and a positive one is sent as a one-element array
                        // with the question name.
                        if ("POETRY".equals(subj)) {
                            int pid = -1;
                            try { pid = Integer.parseInt(qtype); } catch (Exception ignored) {}
                            if (pid <= 0) {
                                ti = null;
                            } else {
                                ti = PracticeIntents.createPoetryIntent(parent, new int[]{pid}, qname);
                            }
                        } else if (!"ENGLISH".equals(subj)) {
                            // Reached by every subject other than ENGLISH and POETRY, including
                            // YUWEN/WORDS cards the first chain could not handle.
                            ti = PracticeIntents.createMistakeIntent(parent, subj, qname);
                        } else if (qname != null && qname.startsWith("单词拼写") && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, SpellingGameActivity.class);
                            ti.putExtra("is_mistake", true);
                            ti.putExtra("extra_mode", SpellingGameActivity.modeFromTitle(qname));
                            ti.putExtra("extra_focus_word", target);
                        } else if (qname != null && qname.startsWith("单词闯关") && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, EnglishWordQuizActivity.class);
                            ti.putExtra("is_mistake", true);
                            ti.putExtra("extra_mode", EnglishWordQuizActivity.indexOfMode(qname));
                            ti.putExtra("extra_focus_word", target);
                        } else if (qname != null && qname.startsWith("句型训练") && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, EnglishPhraseQuizActivity.class);
                            ti.putExtra("is_mistake", true);
                            ti.putExtra("extra_mode", EnglishPhraseQuizActivity.indexOfModeTitle(qname));
                            ti.putExtra("extra_focus_sentence", target);
                        } else if (qname != null && qname.startsWith("对话训练") && !TextUtils.isEmpty(target)) {
                            // Mode index 6 routes to the reorder screen with only the focus text.
                            // Every other index is passed on as extra_mode.
                            if (EnglishDialogueQuizActivity.findModeIndex(qname) == 6) {
                                ti = new Intent(parent, DialogueReorderActivity.class);
                                ti.putExtra("is_mistake", true);
                                ti.putExtra("extra_focus", target);
                            } else {
                                ti = new Intent(parent, EnglishDialogueQuizActivity.class);
                                ti.putExtra("is_mistake", true);
                                ti.putExtra("extra_mode", EnglishDialogueQuizActivity.findModeIndex(qname));
                                ti.putExtra("extra_focus", target);
                            }
                        } else if (qname != null && qname.startsWith("字母练习") && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, LetterQuizActivity.class);
                            ti.putExtra("is_mistake", true);
                            // Defaults to 0 for the bare name "字母练习" or for a name that matches
                            // none of the three titles. Example: a name equal to quizModeTitle(2)
                            // gives 2.
                            int quizIndex = 0;
                            if (!TextUtils.isEmpty(qname) && !"字母练习".equals(qname)) {
                                for (int k = 0; k < 3; k++) {
                                    if (LetterQuizActivity.quizModeTitle(k).equals(qname)) {
                                        quizIndex = k;
                                        break;
                                    }
                                }
                            }
                            ti.putExtra("extra_quiz", quizIndex);
                            ti.putExtra("extra_focus_letter", target);
                        } else if (qname != null && qname.startsWith("语法练习") && !TextUtils.isEmpty(target)) {
                            ti = new Intent(parent, EnglishGrammarQuizActivity.class);
                            ti.putExtra("is_mistake", true);
                            // Follows the same rule as the letter quiz, matching the name against
                            // groupTitleForQuiz(0) to groupTitleForQuiz(2) and defaulting to 0.
                            int quizIndex = 0;
                            if (!TextUtils.isEmpty(qname) && !"语法练习".equals(qname)) {
                                for (int k = 0; k < 3; k++) {
                                    if (EnglishGrammarQuizActivity.groupTitleForQuiz(k).equals(qname)) {
                                        quizIndex = k;
                                        break;
                                    }
                                }
                            }
                            ti.putExtra("extra_quiz", quizIndex);
                            ti.putExtra("extra_focus", target);
                        } else {
                            ti = PracticeIntents.createMistakeIntent(parent, subj, qname);
                        }
                    }
                }
            }
            // Single exit for both modes: a built intent is started, and a null one shows a short
            // toast instead.
            if (ti != null) parent.startActivity(ti); else Toast.makeText(parent, "这条内容暂时打不开（可能来自旧版本数据），可长按右侧删除后重新收藏", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }


}
