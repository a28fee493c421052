/*
 * Routes taps for many unrelated study screens through one View.OnClickListener: the int kind
 * picks a branch of onClick, and each branch casts the three untyped references host, data and
 * payload to the types it expects. Branches toggle a favourite and retint its icon, play audio or
 * start and stop a recording, check a quiz answer, flip a card, or open another screen. The caller
 * must pair each kind with matching object types, because a mismatch shows up only as a
 * ClassCastException when the view is tapped. Any kind outside 0 to 22 falls to the flashcard
 * favourite branch.
 */
package app.click;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.quiz.ExamDialogListener;
import app.quiz.ExamStepCallback;
import app.quiz2.GoogleTtsLoader;
import app.quiz2.PinyinPlayer;
import app.quiz2.ProgressStore;
import app.quiz2.SimpleRecorder;
import app.stats.StudyUtils;
import app.study.FavoriteStore;
import app.study.RecordingStore;
import app.study.WordRecord;
import app.ui.AvatarProfile;
import app.ui.RecordButtonAnimator;
import app.listeners.DialogCallbackHandler;
import app.util.ButtonAnimator;
import app.util.CardFlipAnimator;
import app.util.ToastHelper;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseDetailActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;
import com.melvovex.studybox.activity.English.PhonicsBlendActivity;
import com.melvovex.studybox.activity.English.PhonicsLetterActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizActivity;
import com.melvovex.studybox.activity.MemberPurchaseActivity;
import com.melvovex.studybox.activity.MyActivity;
import com.melvovex.studybox.activity.math.MultiLearnActivity;
import com.melvovex.studybox.activity.math.SymbolExamActivity;
import com.melvovex.studybox.activity.math.TimeExamActivity;
import com.melvovex.studybox.activity.poetry.PoetryLearnActivity;
import com.melvovex.studybox.activity.poetry.PoetrySearchActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;
import com.melvovex.studybox.activity.yuwen.HanziZoomActivity;
import com.melvovex.studybox.activity.yuwen.IdiomDetailActivity;
import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import com.melvovex.studybox.activity.yuwen.PinyinLearnActivity;
import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;
import com.melvovex.studybox.activity.yuwen.WordFlashcardActivity;
import com.melvovex.studybox.network.model.Product;
import com.melvovex.studybox.repository.CharDiscriminationRepository;
import com.melvovex.studybox.repository.EnglishPhraseRepository;
import com.melvovex.studybox.repository.IdiomRepository;
import com.melvovex.studybox.repository.MultiTableRepository;
import com.melvovex.studybox.repository.PhonicsRepository;
import com.melvovex.studybox.repository.PinyinRepository;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.WordCollectRepository;
import com.melvovex.studybox.repository.WordGroup;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch of onClick; values 0 to 22 have their own case, and every other value,
     * negative ones included, reaches default.
     */
    public final int kind;
    /**
     * What each reference holds depends on kind: host is the activity, adapter or view holder,
     * data is usually the tapped item, and payload a view or extra value; all are cast without
     * checks.
     */
    public final Object host, data, payload;

    /**
     * General constructor; the arguments are stored as given, so the caller must match them to the
     * case chosen by kind.
     */
    public ClickDispatcher(Object host, Object data, Object payload, int kind) {
        this.kind = kind;
        this.host = host;
        this.data = data;
        this.payload = payload;
    }

    /**
     * Shortcut for kind 7 that stores the name as data and the letter as payload, the reverse of
     * the argument order, which is how case 7 reads them back.
     */
    public ClickDispatcher(PhonicsLetterActivity.LetterCardAdapter a, PhonicsRepository.PhonicsLetter l, String name) {
        kind = 7; host = a; data = name; payload = l;
    }

    @Override
    public final void onClick(View v) {
        // Each case returns or breaks right after its work, so no case falls through into the
        // next.
        switch (kind) {
            case 0: {
                DialogueDetailActivity a = (DialogueDetailActivity) host;
                String en = (String) data;
                ImageView fav = (ImageView) payload;
                // Toggle and tint both key the favourite by the dialogue text en under the same
                // category, so the icon refers to the entry just toggled.
                StudyUtils.toggleFavorite(a, "ENGLISH", "常见对话", en, null, "dialogue", null);
                StudyUtils.tintFavorite(fav, a, "ENGLISH", en);
                return;
            }
            case 1: {
                EnglishDialogueQuizActivity a = (EnglishDialogueQuizActivity) host;
                String t = (String) data;
                Button b = (Button) payload;
                // A chip counts once: taps after the answer is checked, or on a chip already
                // hidden, are ignored, so answerWords cannot take the same chip twice.
                if (a.answered || b.getVisibility() != View.VISIBLE) break;
                // INVISIBLE rather than GONE keeps the chip's space in the layout, so the
                // remaining chips do not shift.
                b.setVisibility(View.INVISIBLE);
                a.answerWords.add(t);
                // renderAnswerWords runs after the list grows so it sees the new word.
                a.renderAnswerWords();
                break;
            }
            case 2: {
                EnglishPhraseActivity.PhraseItemAdapter.PhraseItemViewHolder vh = (EnglishPhraseActivity.PhraseItemAdapter.PhraseItemViewHolder) host;
                String en = (String) data;
                String cn = (String) payload;
                // The Chinese text cn is stored with the favourite, while the English text en is
                // the key for both the toggle and the tint.
                StudyUtils.toggleFavorite(vh.itemView.getContext(), "ENGLISH", "常用句型", en, cn, "phrase", null);
                StudyUtils.tintFavorite(vh.favoriteButton, vh.itemView.getContext(), "ENGLISH", en);
                return;
            }
            case 3: {
                EnglishPhraseActivity.PhraseItemAdapter a = (EnglishPhraseActivity.PhraseItemAdapter) host;
                EnglishPhraseRepository.Item item = (EnglishPhraseRepository.Item) data;
                EnglishPhraseRepository.Row row = (EnglishPhraseRepository.Row) payload;
                // Each extra falls back to an empty string, so the detail screen gets a non-null
                // value for all four keys.
                Intent i = new Intent(a.activity, EnglishPhraseDetailActivity.class);
                i.putExtra("extra_phrase_en", item.en != null ? item.en : "");
                i.putExtra("extra_phrase_cn", item.cn != null ? item.cn : "");
                i.putExtra("extra_phrase_tip", item.tip != null ? item.tip : "");
                i.putExtra("extra_phrase_group", row.groupLabel != null ? row.groupLabel : "");
                a.activity.startActivity(i);
                return;
            }
            case 4: {
                EnglishPhraseQuizActivity a = (EnglishPhraseQuizActivity) host;
                String w = (String) data;
                Button btn = (Button) payload;
                if (a.answered || btn.getVisibility() != View.VISIBLE) break;
                btn.setVisibility(View.INVISIBLE);
                // selectedTokens keeps the chosen words in tap order, and the chips below are
                // appended in the same order.
                a.selectedTokens.add(w);
                // The placeholder is hidden once any token is chosen; nothing in this branch shows
                // it again.
                a.answerPlaceholder.setVisibility(View.GONE);
                // A new chip is built in code for the chosen word; the tapped button stays in the
                // pool as an invisible slot.
                TextView tv = new TextView(a);
                tv.setText(w);
                tv.setTextSize(17.0F);
                tv.setTextColor(-13751772);
                tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
                tv.setBackgroundResource(R.drawable.bg_spell_slot_filled);
                // Padding and margins are given in dp and converted with dpToPx, so chip size
                // scales with screen density.
                tv.setPadding(a.dpToPx(12), a.dpToPx(8), a.dpToPx(12), a.dpToPx(8));
                // FlexboxLayout params match the container that answerWords adds the chip to.
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(a.dpToPx(3), a.dpToPx(3), a.dpToPx(3), a.dpToPx(3));
                tv.setLayoutParams(lp);
                a.answerWords.addView(tv);
                break;
            }
            case 5: {
                PhonicsBlendActivity.CardAdapter a = (PhonicsBlendActivity.CardAdapter) host;
                PhonicsRepository.Phoneme p = (PhonicsRepository.Phoneme) data;
                View v1 = (View) payload;
                // Plays the phoneme by its audio key along with its spoken text, then pulses the
                // tapped phoneme view passed as payload.
                a.activity.phonicsSpeaker.playPhonics(p.audioKey, p.speak);
                a.activity.pulseView(v1);
                return;
            }
            case 6: {
                PhonicsBlendActivity.CardAdapter a = (PhonicsBlendActivity.CardAdapter) host;
                List<View> phonemeViews = (List<View>) data;
                PhonicsRepository.BlendWord word = (PhonicsRepository.BlendWord) payload;
                ButtonAnimator.pressScale(v);
                // Starts the sequence at index 0 with the phoneme views and the word's phonemes,
                // after the press animation on the tapped view.
                a.activity.playPhonemeSequence(phonemeViews, word.phonemes, 0);
                return;
            }
            case 7: {
                PhonicsLetterActivity.LetterCardAdapter a = (PhonicsLetterActivity.LetterCardAdapter) host;
                PhonicsRepository.PhonicsLetter l1 = (PhonicsRepository.PhonicsLetter) payload;
                String name = (String) data;
                // Audio plays before the null check, so a card without a name still sounds; only
                // the learned flag needs the name.
                a.activity.phonicsPlayer.playPhonics(l1.audioKey.phonics, l1.exampleWord.word);
                ButtonAnimator.pressScale(v);
                ProgressStore s = a.activity.settings;
                if (name == null) {
                    return;
                }
                // Marks the letter learned under a per-name key, e.g. name A gives
                // learned_letter_A; repeated taps just write true again, and apply() saves in the
                // background.
                s.prefs.edit().putBoolean("learned_letter_" + name, true).apply();
                return;
            }
            case 8: {
                PhonicsLetterActivity.LetterCardAdapter a = (PhonicsLetterActivity.LetterCardAdapter) host;
                String name = (String) data;
                PhonicsLetterActivity.LetterCardAdapter.LetterCardHolder vh = (PhonicsLetterActivity.LetterCardAdapter.LetterCardHolder) payload;
                ButtonAnimator.pressScale(v);
                PhonicsLetterActivity act = a.activity;
                RecordButtonAnimator ra = vh.recordHolder;
                View rb = vh.replayButton;
                // Without microphone permission the tap only requests it with code 2001 and
                // records nothing, so the child must tap again after granting.
                if (ContextCompat.checkSelfPermission(act, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(act, new String[]{"android.permission.RECORD_AUDIO"}, 2001);
                    return;
                }
                String key = act.buildLetterKey(name);
                SimpleRecorder mgr = act.recorder;
                // One button toggles: a tap while recording stops and replays the take, otherwise
                // it tries to start a new one under the letter key.
                if (mgr.recording) {
                    mgr.stopRecording();
                    ra.showIdle();
                    // recordWidget holds the animator only while a recording runs, so it is
                    // cleared together with the stop.
                    act.recordWidget = null;
                    mgr.replay();
                    // The replay button shows only when a recording exists for this key after the
                    // stop.
                    rb.setVisibility(mgr.hasRecording(key) ? View.VISIBLE : View.GONE);
                } else if (mgr.startRecording(key)) {
                    act.recordWidget = ra;
                    ra.showRecording();
                    RecordingStore.saveRecording(act, new WordRecord(key, "自然拼读", "\u5b57\u6bcd " + name, "letter", name));
                } else {
                    // On failure the button stays idle and only a short toast appears.
                    Toast.makeText(act, "\u5f55\u97f3\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 9: {
                PhonicsQuizActivity a = (PhonicsQuizActivity) host;
                String l1 = (String) data;
                PhonicsQuizActivity.QuizItem q = (PhonicsQuizActivity.QuizItem) payload;
                ButtonAnimator.pressScale(v);
                String exWord = q.letter.exampleWord.word;
                // Same permission gate as the letter cards, here with request code 3001; recording
                // waits for a later tap.
                if (ContextCompat.checkSelfPermission(a, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(a, new String[]{"android.permission.RECORD_AUDIO"}, 3001);
                    return;
                }
                SimpleRecorder sm = a.recordManager;
                // Same toggle as the letter cards, but the UI switch goes through showRecordingUi
                // and the key is the string l1.
                if (sm.recording) {
                    sm.stopRecording();
                    a.showRecordingUi(false);
                    a.recordManager.replay();
                    // The replay check uses the same key l1 that started the take.
                    a.replayButton.setVisibility(sm.hasRecording(l1) ? View.VISIBLE : View.GONE);
                    return;
                }
                if (a.recordManager.startRecording(l1)) {
                    a.showRecordingUi(true);
                    // The saved entry has type daka and stores the unit index as text, e.g.
                    // unitIndex 3 gives "3".
                    RecordingStore.saveRecording(a, new WordRecord(l1, "自然拼读", "\u8ddf\u8bfb \u00b7 " + exWord, "daka", String.valueOf(a.unitIndex)));
                    return;
                }
                Toast.makeText(a, "\u5f55\u97f3\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                return;
            }
            case 10: {
                MemberPurchaseActivity a = (MemberPurchaseActivity) host;
                View v2 = (View) data;
                Product product = (Product) payload;
                int unused = MemberPurchaseActivity.DEFAULT_FLAG;
                // Selection is left wholly to the activity, given the tapped product view and its
                // product.
                a.selectProduct(v2, product);
                return;
            }
            case 11: {
                MyActivity a = (MyActivity) host;
                TextView ageText = (TextView) data;
                ImageView avatarView = (ImageView) payload;
                // The edit dialog gets a DialogCallbackHandler of kind 1 holding this screen's age
                // text and avatar views.
                AvatarProfile.showEditProfileDialog(a, new DialogCallbackHandler(1, ageText, avatarView));
                return;
            }
            case 12: {
                MultiLearnActivity.MultiItemAdapter adapter = (MultiLearnActivity.MultiItemAdapter) host;
                MultiLearnActivity.MultiItemAdapter.CardViewHolder holder = (MultiLearnActivity.MultiItemAdapter.CardViewHolder) data;
                MultiTableRepository.MultiItem item = (MultiTableRepository.MultiItem) payload;
                // flipped records which face is showing; turning back to the front is silent, and
                // only turning to the back reads item.fullDesc.
                if (holder.flipped) {
                    CardFlipAnimator.flipCards(holder.front, holder.back, false);
                } else {
                    CardFlipAnimator.flipCards(holder.front, holder.back, true);
                    // Speech is skipped without error when the activity has no loader or its
                    // engine is null.
                    GoogleTtsLoader speaker = adapter.activity.tts;
                    if (speaker != null) {
                        String fullDesc = item.fullDesc;
                        TextToSpeech engine = speaker.tts;
                        // Speak only once the engine is initialised
                        if (engine != null && speaker.initialized) {
                            // QUEUE_FLUSH drops any text still being spoken, so quick flips read
                            // only the latest card.
                            engine.speak(fullDesc, TextToSpeech.QUEUE_FLUSH, null, null);
                        }
                    }
                }
                // The flag changes in both branches after the flip starts, so it matches the face
                // just requested.
                holder.flipped = !holder.flipped;
                return;
            }
            case 13: {
                SymbolExamActivity a = (SymbolExamActivity) host;
                String t = (String) data;
                View btn = (Button) payload;
                // Only the first tap per question counts: isAnswered is set before scoring, and
                // taps with no current question are ignored.
                if (a.isAnswered || a.currentQuestion == null) break;
                a.isAnswered = true;
                // equals is called on the tapped text t, so a null answer is simply scored as
                // wrong.
                if (t.equals(a.currentQuestion.answer)) {
                    a.soundHelper.playMatchSuccess();
                    a.correct++;
                    // The tint is cleared first, otherwise it would colour over the correct or
                    // wrong background.
                    btn.setBackgroundTintList(null);
                    btn.setBackgroundResource(R.drawable.bg_btn_correct);
                    // All options are disabled so nothing else can be tapped while the next step
                    // is pending.
                    for (int i = 0; i < a.layoutOptions.getChildCount(); i++) {
                        a.layoutOptions.getChildAt(i).setEnabled(false);
                    }
                    // completed grows on both paths and correct only on a right pick, e.g. 3 right
                    // of 5 leaves correct at 3 and completed at 5.
                    a.completed++;
                    // A right answer moves on through ExamStepCallback kind 2 after one second; a
                    // wrong one hands kind 3 to the toast helper together with the answer.
                    new Handler().postDelayed(new ExamStepCallback(a, 2), 1000L);
                    break;
                }
                a.soundHelper.playMatchFail();
                btn.setBackgroundTintList(null);
                btn.setBackgroundResource(R.drawable.bg_btn_wrong);
                if (a.currentQuestion.answer != null) {
                    // Marks the option whose label equals the answer, stopping at the first match
                    // and skipping children that are not buttons.
                    for (int i = 0; i < a.layoutOptions.getChildCount(); i++) {
                        View child = a.layoutOptions.getChildAt(i);
                        if (child instanceof Button && a.currentQuestion.answer.equals(((Button) child).getText().toString())) {
                            Button correctBtn = (Button) child;
                            correctBtn.setBackgroundTintList(null);
                            correctBtn.setBackgroundResource(R.drawable.bg_btn_correct);
                            break;
                        }
                    }
                }
                for (int i = 0; i < a.layoutOptions.getChildCount(); i++) {
                    a.layoutOptions.getChildAt(i).setEnabled(false);
                }
                a.completed++;
                ToastHelper.showForActivity(a, a.currentQuestion.answer, new ExamStepCallback(a, 3));
                break;
            }
            case 14: {
                TimeExamActivity a = (TimeExamActivity) host;
                String t = (String) data;
                View btn = (Button) payload;
                // Same flow as the symbol exam, with question.display as the expected text and the
                // counters correctCount and currentIndex.
                if (a.answerLocked || a.question == null) break;
                a.answerLocked = true;
                if (t.equals(a.question.display)) {
                    a.soundEffects.playMatchSuccess();
                    a.correctCount++;
                    btn.setBackgroundTintList(null);
                    btn.setBackgroundResource(R.drawable.bg_btn_correct);
                    for (int i = 0; i < a.optionsLayout.getChildCount(); i++) {
                        a.optionsLayout.getChildAt(i).setEnabled(false);
                    }
                    // currentIndex advances on both paths, before the delayed or toast-driven step
                    // runs.
                    a.currentIndex++;
                    // After one second ExamDialogListener kind 0 runs; a wrong answer hands kind 1
                    // to the toast helper instead.
                    new Handler().postDelayed(new ExamDialogListener(a, 0), 1000L);
                    break;
                }
                a.soundEffects.playMatchFail();
                btn.setBackgroundTintList(null);
                btn.setBackgroundResource(R.drawable.bg_btn_wrong);
                // With a null display no option is marked, but the options are still disabled and
                // the index still advances.
                if (a.question.display != null) {
                    for (int i = 0; i < a.optionsLayout.getChildCount(); i++) {
                        View child = a.optionsLayout.getChildAt(i);
                        if (child instanceof Button && a.question.display.equals(((Button) child).getText().toString())) {
                            Button correctBtn = (Button) child;
                            correctBtn.setBackgroundTintList(null);
                            correctBtn.setBackgroundResource(R.drawable.bg_btn_correct);
                            break;
                        }
                    }
                }
                for (int i = 0; i < a.optionsLayout.getChildCount(); i++) {
                    a.optionsLayout.getChildAt(i).setEnabled(false);
                }
                a.currentIndex++;
                ToastHelper.showForActivity(a, a.question.display, new ExamDialogListener(a, 1));
                break;
            }
            case 15: {
                PoetryLearnActivity.PoetryItemAdapter adapter = (PoetryLearnActivity.PoetryItemAdapter) host;
                PoetryRepository.PoetryItem item = (PoetryRepository.PoetryItem) data;
                PoetryLearnActivity.PoetryItemAdapter.PoetryItemViewHolder holder = (PoetryLearnActivity.PoetryItemAdapter.PoetryItemViewHolder) payload;
                // Reading aloud needs speech. Without it the tap does nothing and no
                // toast appears.
                if (adapter.activity.speech != null) {
                    // Builds one string: title, separator, author or empty, separator, then every
                    // line text back to back, e.g. title T, author A and lines L1, L2 give T, A,
                    // L1L2 joined that way.
                    StringBuilder builder = new StringBuilder();
                    builder.append(item.getDisplayName()).append("\u3002");
                    builder.append(item.author != null ? item.author : "").append("\u3002");
                    // A null lines list still speaks title and author.
                    if (item.lines != null) {
                        for (PoetryRepository.PoetryLine line : item.lines) {
                            builder.append(line.text);
                        }
                    }
                    adapter.activity.speech.speakChinese(builder.toString());
                    // The toast names the poem after speech has been requested.
                    Toast.makeText(holder.itemView.getContext(), "\u6b63\u5728\u6717\u8bf5\uff1a" + item.getDisplayName(), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 16: {
                PoetrySearchActivity.ResultAdapter.ResultViewHolder vh = (PoetrySearchActivity.ResultAdapter.ResultViewHolder) host;
                String title = (String) data;
                PoetryRepository.PoetryItem item = (PoetryRepository.PoetryItem) payload;
                // Poems are keyed by title for both toggle and tint, with the poem id passed as
                // text, e.g. id 42 gives "42".
                StudyUtils.toggleFavorite(vh.itemView.getContext(), "POETRY", "诗词搜索", title, null, "poem", String.valueOf(item.id));
                StudyUtils.tintFavorite(vh.favoriteButton, vh.itemView.getContext(), "POETRY", title);
                return;
            }
            case 17: {
                CharDiscriminationLearnActivity a = (CharDiscriminationLearnActivity) host;
                CharDiscriminationRepository.Reading reading = (CharDiscriminationRepository.Reading) data;
                CharDiscriminationRepository.PolyphoneChar polyphone = (CharDiscriminationRepository.PolyphoneChar) payload;
                if (a.speechController != null) {
                    // Prefers the first example word of the reading; if the list is null, empty or
                    // starts with an empty string, it falls back to the character, and with
                    // neither nothing is spoken.
                    if (reading.words != null && !reading.words.isEmpty() && !TextUtils.isEmpty(reading.words.get(0))) {
                        a.speechController.speakText(reading.words.get(0));
                        return;
                    } else {
                        if (polyphone.char_ != null) {
                            a.speechController.speakText(polyphone.char_);
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            case 18: {
                HanziZoomActivity.CharAdapter a = (HanziZoomActivity.CharAdapter) host;
                String ch = (String) data;
                HanziZoomActivity.CharAdapter.CellViewHolder holder = (HanziZoomActivity.CharAdapter.CellViewHolder) payload;
                // Characters are keyed by the character string itself and stored with no second
                // text.
                StudyUtils.toggleFavorite(a.activity, "YUWEN", "汉字放大镜", ch, null, "hanzi", null);
                StudyUtils.tintFavorite(holder.favoriteButton, a.activity, "YUWEN", ch);
                return;
            }
            case 19: {
                IdiomDetailActivity.IdiomPagerAdapter a = (IdiomDetailActivity.IdiomPagerAdapter) host;
                IdiomRepository.Idiom m = (IdiomRepository.Idiom) data;
                IdiomDetailActivity.IdiomPagerAdapter.IdiomPageHolder vh = (IdiomDetailActivity.IdiomPagerAdapter.IdiomPageHolder) payload;
                // Idioms keep their pinyin with the favourite, while the idiom text alone is the
                // key for the tint.
                StudyUtils.toggleFavorite(a.activity, "YUWEN", "成语小课堂", m.text, m.pinyin, "idiom", null);
                StudyUtils.tintFavorite(vh.favoriteButton, a.activity, "YUWEN", m.text);
                return;
            }
            case 20: {
                IdiomListActivity.IdiomAdapter.IdiomViewHolder vh = (IdiomListActivity.IdiomAdapter.IdiomViewHolder) host;
                String text = (String) data;
                String pinyin = (String) payload;
                // Same keying as the idiom detail page, so a favourite set on either screen uses
                // the same text key.
                StudyUtils.toggleFavorite(vh.itemView.getContext(), "YUWEN", "成语大全", text, pinyin, "idiom", null);
                StudyUtils.tintFavorite(vh.favoriteIcon, vh.itemView.getContext(), "YUWEN", text);
                return;
            }
            case 21: {
                PinyinLearnActivity.LearnAdapter a = (PinyinLearnActivity.LearnAdapter) host;
                PinyinRepository.PinyinChar c = (PinyinRepository.PinyinChar) data;
                PinyinLearnActivity.LearnAdapter.PinyinCardHolder vh = (PinyinLearnActivity.LearnAdapter.PinyinCardHolder) payload;
                PinyinPlayer player = a.activity.pinyinPlayer;
                // With no player the tap neither plays nor animates.
                if (player != null) {
                    player.play(c.code, null);
                    // The card shrinks to 95% over 100 ms, and MultiActionRunnable kind 15 runs
                    // when that shrink ends.
                    vh.itemView.animate().scaleX(0.95F).scaleY(0.95F).setDuration(100L).withEndAction(new MultiActionRunnable(vh, 15)).start();
                }
                return;
            }
            case 22: {
                WordCategoryActivity.ItemAdapter.ItemViewHolder vh = (WordCategoryActivity.ItemAdapter.ItemViewHolder) host;
                String word = (String) data;
                String pinyin = (String) payload;
                // Words are keyed by the word text, with the pinyin stored beside it.
                StudyUtils.toggleFavorite(vh.itemView.getContext(), "YUWEN", "专项词语积累", word, pinyin, "word", null);
                StudyUtils.tintFavorite(vh.favoriteButton, vh.itemView.getContext(), "YUWEN", word);
                return;
            }
            default: {
                // Reached by any kind not listed above.
                WordFlashcardActivity.FlashcardAdapter a = (WordFlashcardActivity.FlashcardAdapter) host;
                WordGroup.WordEntry e = (WordGroup.WordEntry) data;
                WordFlashcardActivity.FlashcardAdapter.CardViewHolder holder = (WordFlashcardActivity.FlashcardAdapter.CardViewHolder) payload;
                WordFlashcardActivity act = a.activity;
                ImageView iv = holder.favoriteButton;
                // An entry without a word is ignored before any state changes.
                if (e == null || TextUtils.isEmpty(e.word)) return;
                String wordText = e.word;
                String pinyin = e.pinyin;
                String subtitle = act.buildSubtitle();
                // Collected state is read from WordCollectRepository but removal goes through
                // FavoriteStore under YUWEN, so both have to refer to the same stored entry.
                if (WordCollectRepository.isCollected(act, wordText)) {
                    if (!TextUtils.isEmpty(wordText)) {
                        FavoriteStore.removeFavorite(act, "YUWEN", wordText);
                    }
                } else {
                    // New entries carry the pinyin and the subtitle built by the activity.
                    WordCollectRepository.collectFlashcard(act, wordText, pinyin, subtitle);
                }
                // The colour comes from re-reading the collected state after the change instead of
                // assuming the toggle took effect.
                iv.setColorFilter(WordCollectRepository.isCollected(act, e.word) ? -19712 : -7700107);
                return;
            }
        }
    }
}
