/*
 * Routes clicks from many study screens through one View.OnClickListener that picks its behaviour
 * by the integer kind. In each case, target and payload are cast to the adapter or activity and
 * the item that branch expects, so the creator must pair each kind with matching objects or the
 * cast throws ClassCastException on click. Depending on the case, the listener speaks text, starts
 * another activity with extras, toggles favorites, or runs the poetry-ordering and pinyin
 * tile-matching games. No state is kept here: every change is written straight into fields of the
 * target activity or adapter, and their own methods are called to redraw.
 */
package app.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.PinyinMatchRunnable;
import app.click.ScaleBounceRunnable;
import app.callback.DeviceIdCallback;
import app.game.ViewActionRunnable;
import app.poetry.callbacks.PoetryReorderRunnable;
import app.quiz2.GoogleTtsLoader;
import app.quiz2.PinyinPlayer;
import app.quiz2.PoetryRecords;
import app.quiz2.SimpleRecorder;
import app.quiz2.SpeechController;
import app.quiz2.SpeechManager;
import app.stats.StudyUtils;
import app.ui.PhraseModeState;
import app.ui.PhraseSelectDialog;
import app.ui.RecordButtonAnimator;
import app.util.ButtonAnimator;
import app.util.ToastHelper;

import com.melvovex.studybox.activity.English.WordGameActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.activity.math.MultiLearnActivity;
import com.melvovex.studybox.activity.math.OralSheetActivity;
import com.melvovex.studybox.activity.math.SymbolExamActivity;
import com.melvovex.studybox.activity.math.SymbolLevelActivity;
import com.melvovex.studybox.activity.math.TimeExamActivity;
import com.melvovex.studybox.activity.math.TimeLevelActivity;
import com.melvovex.studybox.activity.poetry.PoetryLearnActivity;
import com.melvovex.studybox.activity.poetry.PoetryReorderActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationGameActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationInputActivity;
import com.melvovex.studybox.activity.yuwen.DictationReaderActivity;
import com.melvovex.studybox.activity.yuwen.GraffitiActivity;
import com.melvovex.studybox.activity.yuwen.HanziWriteActivity;
import com.melvovex.studybox.activity.yuwen.HanziZoomActivity;
import com.melvovex.studybox.activity.yuwen.IdiomDetailActivity;
import com.melvovex.studybox.activity.yuwen.PinyinLearnActivity;
import com.melvovex.studybox.activity.yuwen.PinyinMatchActivity;
import com.melvovex.studybox.activity.yuwen.SentenceLearningActivity;
import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;
import com.melvovex.studybox.repository.CharDiscriminationRepository;
import com.melvovex.studybox.repository.GroupCard;
import com.melvovex.studybox.repository.IdiomRepository;
import com.melvovex.studybox.repository.MultiTableRepository;
import com.melvovex.studybox.repository.PinyinRepository;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.SpecialWordRepository;
import com.melvovex.studybox.repository.WordRepository;

import math.topic.ClockTopic;
import math.topic.ComparisonTopic;
import menu.BookSelectCallback;
import menu.EnglishMenuActivity;
import train.carriage.CarriageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One immutable instance is created per clickable element; the three final fields fix what a click
 * does.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Kinds 0 to 20 have their own cases, and any other value falls
     * to the phrase-card default branch.
     */
    public final int kind;
    /**
     * The adapter, view holder or activity that the chosen branch reads and changes. Its runtime
     * type must match the kind.
     */
    public final Object target;
    /**
     * Per-click data for the branch, such as a list item, a string, a view holder or
     * SharedPreferences. Its runtime type must also match the kind.
     */
    public final Object payload;

    public ActionClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Each case casts target and payload first, so a wrong pairing fails at once instead of
        // half-changing the screen.
        switch (kind) {
            case 0:
                MultiLearnActivity.MultiItemAdapter multiAdapter = (MultiLearnActivity.MultiItemAdapter) target;
                MultiTableRepository.MultiItem multiItem = (MultiTableRepository.MultiItem) payload;
                // A null loader on the activity makes the tap do nothing, with no error.
                GoogleTtsLoader ttsLoader = multiAdapter.activity.tts;
                if (ttsLoader != null) {
                    String fullDesc = multiItem.fullDesc;

                    TextToSpeech tts = ttsLoader.tts;
                    // Speaks only once the loader, its engine and initialization are all ready;
                    // taps before that are dropped, not queued. With QUEUE_FLUSH, a new tap cuts
                    // off the previous utterance.
                    if (tts != null && ttsLoader.initialized) {
                        tts.speak(fullDesc, TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                }
                break;
            case 1:
                OralSheetActivity sheetActivity = (OralSheetActivity) target;
                String digit = (String) payload;
                // Digits are ignored while paused or before any rows exist. activeRow must be a
                // valid index into rows.
                if (!sheetActivity.paused && !sheetActivity.rows.isEmpty()) {
                    // The row is looked up by the activity's activeRow, so a tap edits whichever
                    // row is focused on the sheet.
                    OralSheetActivity.SheetRow row = sheetActivity.rows.get(sheetActivity.activeRow);
                    // Each answer is capped at four characters. For example, input "123" plus "4"
                    // becomes "1234", and a fifth digit is dropped without any feedback.
                    if (row.input.length() < 4) {
                        row.input.append(digit);
                        // The row slot is restyled after each append so the shown digits match
                        // row.input.
                        sheetActivity.styleRowSlot(row);
                    }
                }
                break;
            case 2:
                SymbolLevelActivity.SymbolLevelAdapter symbolAdapter = (SymbolLevelActivity.SymbolLevelAdapter) target;
                ComparisonTopic comparisonTopic = (ComparisonTopic) payload;
                // The chosen comparison topic is handed to the exam screen under the extra key
                // "type", which SymbolExamActivity must read back.
                Intent symbolIntent = new Intent(symbolAdapter.activity, SymbolExamActivity.class);
                symbolIntent.putExtra("type", comparisonTopic);
                symbolAdapter.activity.startActivity(symbolIntent);
                break;
            case 3:
                TimeLevelActivity.GroupAdapter timeAdapter = (TimeLevelActivity.GroupAdapter) target;
                ClockTopic clockTopic = (ClockTopic) payload;
                // Same pattern as the symbol levels: the clock topic travels under "type" to
                // TimeExamActivity.
                Intent timeIntent = new Intent(timeAdapter.activity, TimeExamActivity.class);
                timeIntent.putExtra("type", clockTopic);
                timeAdapter.activity.startActivity(timeIntent);
                break;
            case 4:
                PoetryLearnActivity.PoetryItemAdapter.PoetryItemViewHolder poetryHolder = (PoetryLearnActivity.PoetryItemAdapter.PoetryItemViewHolder) target;
                PoetryRepository.PoetryItem poetryItem = (PoetryRepository.PoetryItem) payload;
                // The favorite is toggled first and tinted second, so tintFavorite reads the state
                // that was just written. Swapping the two calls would show the old state.
                StudyUtils.toggleFavorite(poetryHolder.itemView.getContext(), "POETRY", "诗词阅读", poetryItem.getDisplayName(), null, "poem", String.valueOf(poetryItem.id));
                StudyUtils.tintFavorite(poetryHolder.favoriteButton, poetryHolder.itemView.getContext(), "POETRY", poetryItem.getDisplayName());
                break;
            case 5:
                PoetryLearnActivity.PoetryItemAdapter poetryAdapter = (PoetryLearnActivity.PoetryItemAdapter) target;
                String speakText = (String) payload;
                // When the activity has no speech manager, the tap neither speaks nor shows a
                // toast.
                SpeechManager poetrySpeech = poetryAdapter.activity.speech;
                if (poetrySpeech != null) {
                    poetrySpeech.speakChinese(speakText);
                    // The toast appears only when the speech manager exists.
                    Toast.makeText(view.getContext(), "朗读：" + speakText, Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                PoetryReorderActivity reorderActivity = (PoetryReorderActivity) target;
                PoetryRepository.PoetryLine line = (PoetryRepository.PoetryLine) payload;
                // A line can be picked only once per round, and taps after the round is answered
                // are ignored. Each accepted pick is re-rendered at once.
                if (!reorderActivity.answered && !reorderActivity.selectedLines.contains(line)) {
                    reorderActivity.selectedLines.add(line);
                    reorderActivity.renderLines();
                    // The order is checked only when every line has been picked. Then each
                    // position is compared by line_index.
                    if (reorderActivity.selectedLines.size() == reorderActivity.currentLines.size()) {
                        boolean allCorrect;
                        int lineIndex = 0;
                        // Returns at the first mismatch. For example, expected indexes [0,1,2]
                        // against picked [0,2,1] stop at position 1 with allCorrect false, while
                        // an exact match runs past the end and sets true.
                        while (true) {
                            if (lineIndex < reorderActivity.currentLines.size()) {
                                if (reorderActivity.selectedLines.get(lineIndex).line_index != reorderActivity.currentLines.get(lineIndex).line_index) {
                                    allCorrect = false;
                                    break;
                                } else {
                                    lineIndex++;
                                }
                            } else {
                                allCorrect = true;
                                break;
                            }
                        }
                        if (allCorrect) {
                            reorderActivity.soundEffects.playMatchSuccess();
                            // In mistake mode, solving a poem correctly removes its saved mistake
                            // record.
                            if (reorderActivity.groupParams.mistakeMode) {
                                PoetryRepository.PoetryItem poem = reorderActivity.currentPoem;
                                if (poem != null) {
                                    PoetryRecords.deletePoetryRecord(reorderActivity, poem.id);
                                }
                            }
                            // answered blocks further picks. currentIndex and correctCount both
                            // advance, and a PoetryReorderRunnable of kind 2 is posted to the
                            // handler after 1000 ms.
                            reorderActivity.answered = true;
                            reorderActivity.currentIndex++;
                            reorderActivity.correctCount++;
                            reorderActivity.handler.postDelayed(new PoetryReorderRunnable(reorderActivity, 2), 1000L);
                        } else {
                            reorderActivity.soundEffects.playMatchFail();
                            // A wrong order is recorded under the poem's id, the text of its first
                            // line and a fixed label. It is skipped when no current poem is set.
                            PoetryRepository.PoetryItem wrongPoem = reorderActivity.currentPoem;
                            if (wrongPoem != null) {
                                int poemId = wrongPoem.id;
                                PoetryRecords.savePoetryRecord(reorderActivity, reorderActivity.currentLines.get(0).text, poemId, "篇章排序");
                            }
                            reorderActivity.answered = true;
                            // The selection is replaced with the correct order and redrawn, so the
                            // screen shows the right sequence.
                            reorderActivity.selectedLines.clear();
                            reorderActivity.selectedLines.addAll(reorderActivity.currentLines);
                            reorderActivity.renderLines();
                            Toast.makeText(reorderActivity, "顺序有误，上面是正确顺序", Toast.LENGTH_SHORT).show();
                            // Only currentIndex advances here, not correctCount. The first line's
                            // text and a PoetryReorderRunnable of kind 3 are then handed to
                            // ToastHelper.
                            reorderActivity.currentIndex++;
                            ToastHelper.showForActivity(reorderActivity, reorderActivity.currentLines.get(0).text, new PoetryReorderRunnable(reorderActivity, 3));
                        }
                    }
                }
                break;
            case 7:
                CharDiscriminationLearnActivity.HomophoneAdapter homophoneAdapter = (CharDiscriminationLearnActivity.HomophoneAdapter) target;
                CharDiscriminationRepository.HomophoneGroup homophoneGroup = (CharDiscriminationRepository.HomophoneGroup) payload;
                // Nothing is spoken without a speech controller, or when the group's character
                // list is null or empty.
                if (homophoneAdapter.activity.speechController != null) {
                    List<String> chars = homophoneGroup.chars;
                    if (chars != null && !chars.isEmpty()) {
                        // The characters are joined with no separator. For example, a list of two
                        // characters is spoken as one two-character string.
                        homophoneAdapter.activity.speechController.speakText(TextUtils.join("", homophoneGroup.chars));
                    }
                }
                break;
            case 8:
                CharDiscriminationLearnActivity.PolyphoneAdapter polyphoneAdapter = (CharDiscriminationLearnActivity.PolyphoneAdapter) target;
                CharDiscriminationRepository.PolyphoneChar polyphoneChar = (CharDiscriminationRepository.PolyphoneChar) payload;
                SpeechController polyphoneSpeech = polyphoneAdapter.activity.speechController;
                if (polyphoneSpeech != null) {
                    // Only the character itself is spoken, and only when it is non-null.
                    String charText = polyphoneChar.char_;
                    if (charText != null) {
                        polyphoneSpeech.speakText(charText);
                    }
                }
                break;
            case 9:
                CharDiscriminationLearnActivity.SimilarAdapter similarAdapter = (CharDiscriminationLearnActivity.SimilarAdapter) target;
                CharDiscriminationRepository.SimilarChar similarChar = (CharDiscriminationRepository.SimilarChar) payload;
                SpeechController similarSpeech = similarAdapter.activity.speechController;
                if (similarSpeech != null) {
                    // For similar characters, just the base character is read aloud, and a null
                    // base is skipped.
                    String baseText = similarChar.base;
                    if (baseText != null) {
                        similarSpeech.speakText(baseText);
                    }
                }
                break;
            case 10:
                CustomDictationInputActivity dictationActivity = (CustomDictationInputActivity) target;
                SharedPreferences prefs = (SharedPreferences) payload;
                // The word list is built by a separate parse step. Until it is non-empty, this
                // click only shows a hint toast and saves nothing.
                if (dictationActivity.selectedChars.isEmpty()) {
                    Toast.makeText(dictationActivity, "请先点击「🔍 解析词组」再开始", Toast.LENGTH_SHORT).show();
                } else {
                    // The raw input is stored under "last_input" with apply(), which writes
                    // asynchronously and does not block the click.
                    prefs.edit().putString("last_input", dictationActivity.inputText.getText().toString()).apply();
                    ArrayList<String> pinyins = new ArrayList<>();
                    // extraList is copied element by element into a fresh ArrayList because
                    // putStringArrayListExtra takes an ArrayList.
                    for (String pinyin : dictationActivity.extraList) {
                        pinyins.add(pinyin);
                    }
                    // Mode 2 opens the reader screen. Every other mode opens the dictation game,
                    // which also receives the mode as "listen_mode".
                    if (dictationActivity.mode == 2) {
                        Intent readerIntent = new Intent(dictationActivity, DictationReaderActivity.class);
                        // A copy of selectedChars is passed, so later edits on this screen do not
                        // change the list already placed in the intent.
                        readerIntent.putStringArrayListExtra("words", new ArrayList<>(dictationActivity.selectedChars));
                        readerIntent.putStringArrayListExtra("pinyins", pinyins);
                        dictationActivity.startActivity(readerIntent);
                    } else {
                        Intent gameIntent = new Intent(dictationActivity, CustomDictationGameActivity.class);
                        gameIntent.putStringArrayListExtra("words", new ArrayList<>(dictationActivity.selectedChars));
                        gameIntent.putStringArrayListExtra("pinyins", pinyins);
                        gameIntent.putExtra("listen_mode", dictationActivity.mode);
                        dictationActivity.startActivity(gameIntent);
                    }
                }
                break;
            case 11:
                GraffitiActivity graffitiActivity = (GraffitiActivity) target;
                String colorHex = (String) payload;
                // Only one swatch is highlighted at a time: the remembered swatch is unstyled
                // before the tapped view becomes the new selection.
                View previousSwatch = graffitiActivity.selectedColorView;
                if (previousSwatch != null) {
                    graffitiActivity.styleColorSwatch(previousSwatch, false);
                }
                graffitiActivity.selectedColorView = view;
                graffitiActivity.styleColorSwatch(view, true);
                // Color.parseColor throws IllegalArgumentException if the payload is not a valid
                // color string, such as "#FF0000".
                int color = Color.parseColor(colorHex);
                graffitiActivity.canvas.setPenColor(color);
                // Picking a color always switches off the eraser. The thickness preview is tinted
                // with the same color so it matches the pen.
                graffitiActivity.canvas.setEraser(false);
                graffitiActivity.thicknessPreview.setBackgroundTintList(ColorStateList.valueOf(color));
                break;
            case 12:
                HanziZoomActivity.CharAdapter charAdapter = (HanziZoomActivity.CharAdapter) target;
                String hanzi = (String) payload;
                Intent writeIntent = new Intent(charAdapter.activity, HanziWriteActivity.class);
                // Mode 0 is sent with the tapped character to HanziWriteActivity.
                writeIntent.putExtra("mode", 0);
                writeIntent.putExtra("hanzi", hanzi);
                charAdapter.activity.startActivity(writeIntent);
                break;
            case 13:
                IdiomDetailActivity.IdiomPagerAdapter idiomAdapter = (IdiomDetailActivity.IdiomPagerAdapter) target;
                IdiomRepository.Idiom idiom = (IdiomRepository.Idiom) payload;
                // Idioms are spoken only when a player exists and the idiom text is non-empty.
                if (idiomAdapter.activity.audioPlayer != null && !TextUtils.isEmpty(idiom.text)) {
                    SpeechController idiomSpeech = idiomAdapter.activity.audioPlayer;
                    String idiomText = idiom.text;

                    // normalizeText may return null, and then nothing is spoken. Otherwise the
                    // normalized text is passed with a rate of 0.1f.
                    String normalized = SpeechController.normalizeText(idiomText);
                    if (normalized != null) {
                        idiomSpeech.speakWithRate(normalized, 0.1f);
                    }
                }
                break;
            case 14:
                PinyinLearnActivity.LearnAdapter learnAdapter = (PinyinLearnActivity.LearnAdapter) target;
                PinyinRepository.PinyinChar pinyinChar = (PinyinRepository.PinyinChar) payload;
                SpeechManager pinyinSpeech = learnAdapter.activity.speech;
                if (pinyinSpeech != null) {
                    // The press animation runs only when speech exists. It shrinks the view to 95%
                    // over 100 ms, and then ViewActionRunnable kind 3 runs as the end action.
                    pinyinSpeech.speakChinese(pinyinChar.tipSpeak);
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100L).withEndAction(new ViewActionRunnable(3, view)).start();
                }
                break;
            case 15:
                PinyinMatchActivity matchActivity = (PinyinMatchActivity) target;
                TextView tileText = (TextView) payload;
                // A new round starts before the tile's 98% press animation, and
                // ScaleBounceRunnable kind 1 runs when the animation ends.
                matchActivity.startNewRound();
                tileText.animate().scaleX(0.98f).scaleY(0.98f).setDuration(100L).withEndAction(new ScaleBounceRunnable(tileText, 1)).start();
                break;
            case 16:
                PinyinMatchActivity.TileAdapter tileAdapter = (PinyinMatchActivity.TileAdapter) target;
                RecyclerView.ViewHolder tileHolder = (PinyinMatchActivity.TileAdapter.TileViewHolder) payload;
                // The press effect plays even when input is locked or the position is stale.
                ButtonAnimator.pressScale(view);
                PinyinMatchActivity tileActivity = tileAdapter.activity;
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a holder with no
                // current position. The range check below turns such taps into no-ops.
                int position = tileHolder.getAdapterPosition();
                if (!tileActivity.inputLocked && position >= 0 && position < tileActivity.tiles.size()) {
                    PinyinMatchActivity.TileItem tile = tileActivity.tiles.get(position);
                    // Tapping the tile that is already selected undoes the first pick and resets
                    // firstPickedPos to -1.
                    if (tile.selected) {
                        tile.selected = false;
                        tileActivity.firstPicked = null;
                        tileActivity.firstPickedPos = -1;
                        tileActivity.adapter.notifyItemChanged(position);
                    } else {
                        // Only pinyin tiles play their pinyin.
                        if (tile.isPinyin) {
                            PinyinPlayer player = tileActivity.audioPlayer;
                            if (player != null) {
                                player.play(tile.pinyin, null);
                            }
                        }
                        // The new selection is drawn before the pair is checked, so the player
                        // sees both tiles highlighted.
                        tile.selected = true;
                        tileActivity.adapter.notifyItemChanged(position);
                        PinyinMatchActivity.TileItem firstPicked = tileActivity.firstPicked;
                        // The first pick is only remembered. The second pick resolves the pair.
                        if (firstPicked == null) {
                            tileActivity.firstPicked = tile;
                            tileActivity.firstPickedPos = position;
                        } else {
                            // inputLocked stops other tiles from being picked while the pair is
                            // being resolved. This branch never clears it.
                            tileActivity.inputLocked = true;
                            // Tiles match on equal pinyin. A match adds 5 to matchedPairs, which is
                            // written to scoreText; a mismatch adds 1 to score.
                            if (firstPicked.pinyin.equals(tile.pinyin)) {
                                tileActivity.matchedPairs += 5;
                                TextView scoreText = tileActivity.scoreText;
                                // The label is a fixed prefix followed by matchedPairs. For
                                // example, a total of 10 becomes 15 after a match, and "15" is
                                // appended to the prefix.
                                scoreText.setText(new StringBuilder("\u5f97\u5206 ").append(tileActivity.matchedPairs).toString());
                                tileActivity.soundEffects.playMatchSuccess();
                                // A match hands off to PinyinMatchRunnable kind 0 after 300 ms. A
                                // mismatch uses kind 1 after 600 ms.
                                tileActivity.handler.postDelayed(new PinyinMatchRunnable(tileActivity, tile, 0), 300L);
                            } else {
                                tileActivity.score++;
                                tileActivity.soundEffects.playMatchFail();
                                // Both picked tiles are found by adapter position through the
                                // layout manager and shaken.
                                RecyclerView.LayoutManager layoutManager = tileActivity.recyclerView.getLayoutManager();
                                View firstView = layoutManager.findViewByPosition(tileActivity.firstPickedPos);
                                View secondView = layoutManager.findViewByPosition(position);
                                tileActivity.shakeView(firstView);
                                tileActivity.shakeView(secondView);
                                tileActivity.handler.postDelayed(new PinyinMatchRunnable(tileActivity, tile, 1), 600L);
                            }
                        }
                    }
                }
                break;
            case 17:
                SentenceLearningActivity.SentenceAdapter sentenceAdapter = (SentenceLearningActivity.SentenceAdapter) target;
                SentenceLearningActivity.SentenceItem sentenceItem = (SentenceLearningActivity.SentenceItem) payload;
                SpeechController sentenceSpeech = sentenceAdapter.activity.speechController;
                if (sentenceSpeech != null) {
                    String speechText = sentenceItem.speak;
                    sentenceSpeech.speakText(speechText);
                }
                break;
            case 18:
                SentenceLearningActivity.SentenceAdapter.SentenceHolder sentenceHolder = (SentenceLearningActivity.SentenceAdapter.SentenceHolder) target;
                SentenceLearningActivity.SentenceItem sentence = (SentenceLearningActivity.SentenceItem) payload;
                StudyUtils.toggleFavorite(sentenceHolder.favorite.getContext(), "YUWEN", "句子学习", sentence.text, sentence.attribution, "sentence", sentence.id);
                ImageView statusIcon = sentenceHolder.favorite;
                StudyUtils.tintFavorite(statusIcon, statusIcon.getContext(), "YUWEN", sentence.text);
                break;
            case 19:
                WordCategoryActivity.ItemAdapter itemAdapter = (WordCategoryActivity.ItemAdapter) target;
                SpecialWordRepository.Item wordItem = (SpecialWordRepository.Item) payload;
                // A word with a pair is read as the word, a full-width comma and then the pair.
                // For example, the word 大 with the pair 小 is read as "大，小". Otherwise only the
                // word is read.
                itemAdapter.activity.speechHelper.speakText(wordItem.hasPair() ? wordItem.word + "，" + wordItem.pair : wordItem.word);
                break;
            case 20:
                CarriageAdapter carriageAdapter = (CarriageAdapter) target;
                RecyclerView.ViewHolder carriageHolder = (CarriageAdapter.CarriageViewHolder) payload;
                // The listener is cast to DeviceIdCallback, and its kind decides which owning
                // activity reacts to the tapped carriage.
                CarriageAdapter.CarriageListener listener = carriageAdapter.listener;
                if (listener != null) {
                    int clickedPosition = carriageHolder.getAdapterPosition();
                    DeviceIdCallback callback = (DeviceIdCallback) listener;
                    switch (callback.kind) {
                        // Kind 10 shows the multiplication table by a 1-based number: carriage
                        // position 0 opens table 1.
                        case 10:
                            MultiLearnActivity multiActivity = (MultiLearnActivity) callback.owner;
                            multiActivity.showTable(clickedPosition + 1);
                            break;
                        default:
                            // The default branch applies to every callback kind other than 10, 6
                            // and 7, even though it is written before 6 and 7. It builds a new
                            // LearnAdapter from the characters of the pinyin key at that position.
                            PinyinLearnActivity pinyinActivity = (PinyinLearnActivity) callback.owner;
                            ArrayList pinyinChars = PinyinRepository.getCharsForCategory(pinyinActivity.pinyinKeys.get(clickedPosition));
                            PinyinLearnActivity.LearnAdapter newLearnAdapter = pinyinActivity.new LearnAdapter(pinyinChars);
                            pinyinActivity.viewPager.setAdapter(newLearnAdapter);
                            break;
                        case 6:
                            WordGameActivity wordGameActivity = (WordGameActivity) callback.owner;
                            // The unit is reloaded only when the tapped carriage differs from the
                            // current unit.
                            if (wordGameActivity.currentUnit != clickedPosition) {
                                wordGameActivity.loadUnit(clickedPosition);
                            }
                            break;
                        case 7:
                            WordLearnActivity wordLearnActivity = (WordLearnActivity) callback.owner;

                            // Any recording in progress is stopped and the wave animator is reset
                            // to idle before the pages are replaced. This leaves no recording or
                            // animation tied to the old cards.
                            SimpleRecorder recorder = wordLearnActivity.recordHelper;
                            if (recorder != null && recorder.recording) {
                                recorder.stopRecording();
                            }
                            RecordButtonAnimator waveAnimator = wordLearnActivity.waveAnimator;
                            if (waveAnimator != null) {
                                waveAnimator.showIdle();
                                wordLearnActivity.waveAnimator = null;
                            }
                            ArrayList pairs = WordRepository.getPairsForUnit(clickedPosition);
                            WordLearnActivity.WordCardAdapter cardAdapter = wordLearnActivity.new WordCardAdapter(pairs);
                            wordLearnActivity.viewPager.setAdapter(cardAdapter);
                            break;
                    }
                }
                // The highlight moves even when no listener is set. The old and new positions are
                // both notified so each one redraws. For example, moving from 2 to 5 rebinds items
                // 2 and 5.
                int selectedPosition = carriageHolder.getAdapterPosition();
                int previousPosition = carriageAdapter.selectedPosition;
                carriageAdapter.selectedPosition = selectedPosition;
                carriageAdapter.notifyItemChanged(previousPosition);
                carriageAdapter.notifyItemChanged(carriageAdapter.selectedPosition);
                break;
            default:
                // This default branch handles a tap on a phrase card in PhraseSelectDialog. It
                // runs for any kind outside 0 to 20.
                PhraseSelectDialog.PhraseCardAdapter phraseAdapter = (PhraseSelectDialog.PhraseCardAdapter) target;
                GroupCard groupCard = (GroupCard) payload;
                PhraseModeState state = phraseAdapter.state;
                // Without a mode state, the tap is ignored and the dialog stays open.
                if (state != null) {
                    PhraseSelectDialog.PhraseCallback phraseCallback = state.callback;
                    int[] selected = state.selectedMode;
                    AppCompatDialog dialog = state.dialog;
                    // The group mode comes from the first slot of the shared selectedMode array,
                    // and the key comes from the tapped card.
                    int groupMode = selected[0];
                    String groupKey = groupCard.key;
                    BookSelectCallback bookCallback = (BookSelectCallback) phraseCallback;
                    // Index 1 stores the choice as the dialogue group and index 2 as the grammar
                    // group. Any other index stores it as the phrase group. Each branch sets the
                    // menu fields, saves them under its own preferences name and refreshes its
                    // label.
                    switch (bookCallback.index) {
                        case 1:
                            EnglishMenuActivity dialogueMenu = bookCallback.menuActivity;
                            dialogueMenu.dialogueGroupMode = groupMode;
                            dialogueMenu.dialogueGroupKey = groupKey;
                            dialogueMenu.saveGroupSelection(groupMode, "english_dialogue_prefs", groupKey);
                            dialogueMenu.updateDialogueLabel();
                            break;
                        case 2:
                            EnglishMenuActivity grammarMenu = bookCallback.menuActivity;
                            grammarMenu.grammarGroupMode = groupMode;
                            grammarMenu.grammarGroupKey = groupKey;
                            grammarMenu.saveGroupSelection(groupMode, "english_grammar_prefs", groupKey);
                            grammarMenu.updateGrammarLabel();
                            break;
                        default:
                            EnglishMenuActivity phraseMenu = bookCallback.menuActivity;
                            phraseMenu.phraseGroupMode = groupMode;
                            phraseMenu.phraseGroupKey = groupKey;
                            phraseMenu.saveGroupSelection(groupMode, "english_phrase_prefs", groupKey);
                            phraseMenu.updatePhraseLabel();
                            break;
                    }
                    // The dialog is closed only after the selection is stored and the label
                    // refreshed.
                    dialog.dismiss();
                }
                break;
        }
    }
}
