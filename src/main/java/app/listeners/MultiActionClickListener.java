/*
 * Dispatches taps for many screens of the app through one View.OnClickListener: the action number
 * picks a branch, and that branch casts target and payload to the types it expects. Target is the
 * activity, adapter or view holder to act on, and payload is the tapped item, such as a word, a
 * record or a holder. A branch may update the target's state and redraw it, play audio, copy to
 * the clipboard, or build an Intent with extras and start another activity. The creator must pair
 * each action with matching target and payload types, since a mismatch fails with
 * ClassCastException only when the view is tapped.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.click.WordGameRunnable;
import app.quiz.TileGridActivity;
import app.quiz2.SpeechController;
import app.quiz2.UserPinyinStore;
import app.belvitor.CollectionListActivity;
import app.study.MasteryRecord;
import app.util.ButtonAnimator;
import com.melvovex.studybox.activity.AccountInfoActivity;
import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.CustomPinyinManageActivity;
import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.DialogueListActivity;
import com.melvovex.studybox.activity.English.DialogueReorderActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseActivity;
import com.melvovex.studybox.activity.English.LetterLearnActivity;
import com.melvovex.studybox.activity.English.PhonicsBlendActivity;
import com.melvovex.studybox.activity.English.PhonicsLetterActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizMenuActivity;
import com.melvovex.studybox.activity.English.PhonicsRuleMenuActivity;
import com.melvovex.studybox.activity.English.WordGameActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.activity.LearningProgressActivity;
import com.melvovex.studybox.activity.MyRecordingsActivity;
import com.melvovex.studybox.activity.StudyRecordActivity;
import com.melvovex.studybox.activity.SubjectRecordingsActivity;
import com.melvovex.studybox.activity.collection.CollectionHomeActivity;
import com.melvovex.studybox.activity.collection.FavoriteActivity;
import com.melvovex.studybox.activity.math.MathExamActivity;
import com.melvovex.studybox.activity.math.MathFormulaActivity;
import com.melvovex.studybox.activity.math.MathLevelSelectActivity;
import com.melvovex.studybox.activity.math.OralExamActivity;
import com.melvovex.studybox.repository.ChineseDictRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.melvovex.studybox.repository.EnglishPhraseRepository;
import com.melvovex.studybox.repository.HanziPinyin;
import com.melvovex.studybox.repository.PhonicsRepository;
import com.google.gson.Gson;

import math.topic.ArithmeticTopic;

import java.util.HashMap;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * For holder-based actions the payload is the view holder itself, and its adapter position is
     * read at click time, so the current row is used even after items move.
     */
    public final Object payload;
    public final Object target;
    /**
     * Selects the branch in onClick; values 0 to 28 have their own cases, and every other value,
     * including negatives, runs the default branch.
     */
    public final int action;

    /**
     * Arguments come in the order action, target, payload and are stored without checks, so a null
     * only shows up when a branch dereferences it.
     */
    public MultiActionClickListener(int i, Object target, Object payload) {
        this.action = i;
        this.target = target;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            // Copies the account's bind code to the clipboard; TextUtils.isEmpty treats both null
            // and "" as empty and shows a hint toast instead.
            case 0:
                Object obj = this.target;
                Object obj2 = this.payload;
                int i = AccountInfoActivity.defaultValue;
                AccountInfoActivity activity1 = (AccountInfoActivity) obj;
                String code = (String) obj2;
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity1, "暂无绑定码（开通会员后生成）", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // If getSystemService returns null, nothing is copied and no toast appears.
                android.content.ClipboardManager cb = (android.content.ClipboardManager)
                        activity1.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (cb != null) {
                    cb.setPrimaryClip(android.content.ClipData.newPlainText("bindCode", code));
                    Toast.makeText(activity1, "绑定码已复制", android.widget.Toast.LENGTH_SHORT).show();
                }
                return;
            // Tapping a suggested word speaks it when a speech controller exists, puts it in the
            // search box with the cursor at the end, cancels any pending debounced search and
            // searches right away, so a search queued by earlier typing does not run after this
            // one.
            case 1:
                Object obj3 = this.target;
                Object obj4 = this.payload;
                ChineseDictActivity activity2 = (ChineseDictActivity) obj3;
                ChineseDictRepository.Word word7 = (ChineseDictRepository.Word) obj4;
                SpeechController speechHelper3 = activity2.speechHelper;
                if (speechHelper3 != null) {
                    speechHelper3.speakText(word7.word);
                }
                activity2.searchInput.setText(word7.word);
                activity2.searchInput.setSelection(word7.word.length());
                activity2.handler.removeCallbacks(activity2.debounceRunnable);
                activity2.search();
                return;
            // Same flow as action 1 but started from the word list adapter, with no speech, and it
            // also hides the soft keyboard before searching.
            case 2:
                ChineseDictActivity.WordAdapter adapter = (ChineseDictActivity.WordAdapter) this.target;
                String word12 = (String) this.payload;
                adapter.activity.searchInput.setText(word12);
                adapter.activity.searchInput.setSelection(word12.length());
                adapter.activity.handler.removeCallbacks(adapter.activity.debounceRunnable);
                ChineseDictActivity chineseDictActivity = adapter.activity;
                InputMethodManager imm = (InputMethodManager) chineseDictActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && chineseDictActivity.searchInput != null) {
                    imm.hideSoftInputFromWindow(chineseDictActivity.searchInput.getWindowToken(), 0);
                }
                adapter.activity.search();
                return;
            // Deletes one custom pinyin entry by its key. The stored map is loaded, the key
            // removed and the map saved; the HanziPinyin overrides are then reloaded so lookups
            // see the deletion before the list is refreshed.
            case 3:
                CustomPinyinManageActivity activity = (CustomPinyinManageActivity) this.target;
                String str = (String) this.payload;
                HashMap map = UserPinyinStore.loadUserPinyin(activity);
                map.remove(str);
                UserPinyinStore.saveUserPinyin(activity, map);
                HanziPinyin.loadOverrides(activity);
                activity.refreshList();
                Toast.makeText(activity, "已删除", Toast.LENGTH_SHORT).show();
                return;
            // Mirrors action 2 for the dictionary screen, cancelling resetRunnable instead and
            // calling performSearch.
            case 4:
                DictionaryActivity.DictionaryAdapter adapter4 = (DictionaryActivity.DictionaryAdapter) this.target;
                String word2 = (String) this.payload;
                adapter4.activity.searchInput.setText(word2);
                adapter4.activity.searchInput.setSelection(word2.length());
                adapter4.activity.handler.removeCallbacks(adapter4.activity.resetRunnable);
                DictionaryActivity dictionaryActivity2 = adapter4.activity;
                InputMethodManager dictionaryActivityservice2Imm = (InputMethodManager) dictionaryActivity2.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (dictionaryActivityservice2Imm != null && dictionaryActivity2.searchInput != null) {
                    dictionaryActivityservice2Imm.hideSoftInputFromWindow(dictionaryActivity2.searchInput.getWindowToken(), 0);
                }
                adapter4.activity.performSearch();
                return;
            // Opens a dialogue's detail screen, passing the whole dialogue serialized to JSON with
            // Gson, plus its scene name and icon as separate extras.
            case 5:
                DialogueListActivity.DialogueCardAdapter adapter3 = (DialogueListActivity.DialogueCardAdapter) this.target;
                EnglishDialogueRepository.Dialogue dialogue = (EnglishDialogueRepository.Dialogue) this.payload;
                Intent detail = new Intent(adapter3.activity, DialogueDetailActivity.class);
                detail.putExtra("dialogue_json", new Gson().toJson(dialogue));
                detail.putExtra("scene_name", dialogue.sceneName);
                detail.putExtra("scene_icon", dialogue.sceneIcon);
                adapter3.activity.startActivity(detail);
                return;
            // Appends the tapped line index to the chosen order and redraws the lines; once the
            // round is done, taps change nothing.
            case 6:
                DialogueReorderActivity reorderActivity = (DialogueReorderActivity) this.target;
                Integer idx = (Integer) this.payload;
                if (!reorderActivity.roundDone) {
                    reorderActivity.selectedOrder.add(idx);
                    reorderActivity.renderLines();
                }
                return;
            // Speaks the phrase's English text, passing 4 and null to the player; nothing happens
            // when there is no player or the text is null or empty.
            case 7:
                EnglishPhraseActivity.PhraseItemAdapter adapter2 = (EnglishPhraseActivity.PhraseItemAdapter) this.target;
                EnglishPhraseRepository.Item item = (EnglishPhraseRepository.Item) this.payload;
                if (adapter2.activity.player != null && !android.text.TextUtils.isEmpty(item.en)) {
                    adapter2.activity.player.speakEnglishWithLevel(item.en, 4, null);
                    return;
                }
                return;
            // Moves the highlight. It notifies the old selected row, stores the new position and
            // notifies the new row so both redraw, then turns the pager to that position.
            case 8:
                LetterLearnActivity.NavAdapter adapter5 = (LetterLearnActivity.NavAdapter) this.target;
                LetterLearnActivity.NavAdapter.NavViewHolder holder2 = (LetterLearnActivity.NavAdapter.NavViewHolder) this.payload;
                int newIndex2 = holder2.getAdapterPosition();
                adapter5.notifyItemChanged(adapter5.selectedPosition);
                adapter5.selectedPosition = newIndex2;
                adapter5.notifyItemChanged(adapter5.selectedPosition);
                adapter5.activity.pager.setCurrentItem(holder2.getAdapterPosition());
                return;
            // Plays the blend word's audio under the key "audio_word_" plus the word, so "cat"
            // gives "audio_word_cat", with the word itself as the second argument, then animates
            // the press.
            case 9:
                PhonicsBlendActivity.CardAdapter adapter6 = (PhonicsBlendActivity.CardAdapter) this.target;
                PhonicsRepository.BlendWord word = (PhonicsRepository.BlendWord) this.payload;
                adapter6.activity.phonicsSpeaker.playPhonics("audio_word_" + word.word, word.word);
                ButtonAnimator.pressScale(view);
                return;
            case          10:
                PhonicsBlendActivity.NavAdapter navAdapter = (PhonicsBlendActivity.NavAdapter) this.target;
                PhonicsBlendActivity.NavAdapter.NavViewHolder navViewHolder = (PhonicsBlendActivity.NavAdapter.NavViewHolder) this.payload;
                int adapterPosition2 = navViewHolder.getAdapterPosition();
                // Taps on a holder with no bound position are ignored.
                if (adapterPosition2 != RecyclerView.NO_POSITION) {
                    // The old index is notified before it is overwritten so its highlight clears;
                    // the new index is notified next.
                    navAdapter.notifyItemChanged(navAdapter.selectedIndex);
                    navAdapter.selectedIndex = adapterPosition2;
                    navAdapter.notifyItemChanged(navAdapter.selectedIndex);
                    navAdapter.activity.viewPager.setCurrentItem(adapterPosition2);
                    return;
                }
                return;
            // Animates the card and plays the recording stored under the activity's key for this
            // letter.
            case 11:
                PhonicsLetterActivity.LetterCardAdapter letterCardAdapter = (PhonicsLetterActivity.LetterCardAdapter) this.target;
                String item2 = (String) this.payload;
                ButtonAnimator.pressScale(view);
                letterCardAdapter.activity.recorder.play(letterCardAdapter.activity.buildLetterKey(item2), null);
                return;
            // Same selection flow as action 10, for the letter navigation strip; positions of
            // unbound holders are ignored.
            case 12:
                PhonicsLetterActivity.LetterNavAdapter letterNavAdapter = (PhonicsLetterActivity.LetterNavAdapter) this.target;
                PhonicsLetterActivity.LetterNavAdapter.LetterNavHolder holder = (PhonicsLetterActivity.LetterNavAdapter.LetterNavHolder) this.payload;
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    letterNavAdapter.notifyItemChanged(letterNavAdapter.selectedIndex);
                    letterNavAdapter.selectedIndex = adapterPosition;
                    letterNavAdapter.notifyItemChanged(letterNavAdapter.selectedIndex);
                    letterNavAdapter.activity.viewPager.setCurrentItem(adapterPosition);
                    return;
                }
                return;
            // Animates the button and plays the recording keyed by the letter string itself.
            case 13:
                PhonicsQuizActivity activity3 = (PhonicsQuizActivity) this.target;
                String letter = (String) this.payload;
                ButtonAnimator.pressScale(view);
                activity3.recordManager.play(letter, null);
                return;
            // Plays the quiz letter's phonics sound, with its example word as the second argument,
            // then animates the press.
            case 14:
                PhonicsQuizActivity phonicsQuizActivity = (PhonicsQuizActivity) this.target;
                PhonicsQuizActivity.QuizItem quizItem = (PhonicsQuizActivity.QuizItem) this.payload;
                phonicsQuizActivity.audioPlayer.playPhonics(quizItem.letter.audioKey.phonics, quizItem.letter.exampleWord.word);
                ButtonAnimator.pressScale(view);
                return;
            // Starts the quiz for the tapped unit with the row position as unit_index, and waits
            // for a result under request code 2002, which the menu activity receives in
            // onActivityResult.
            case 15:
                PhonicsQuizMenuActivity.UnitAdapter unitAdapter = (PhonicsQuizMenuActivity.UnitAdapter) this.target;
                PhonicsQuizMenuActivity.UnitAdapter.UnitViewHolder unitViewHolder = (PhonicsQuizMenuActivity.UnitAdapter.UnitViewHolder) this.payload;
                int adapterPosition3 = unitViewHolder.getAdapterPosition();
                Intent intent = new Intent(unitAdapter.activity, PhonicsQuizActivity.class);
                intent.putExtra("unit_index", adapterPosition3);
                unitAdapter.activity.startActivityForResult(intent, 2002);
                return;
            // Opens blending practice at the rule whose row was tapped; the row position becomes
            // rule_index.
            case 16:
                PhonicsRuleMenuActivity.RuleAdapter ruleAdapter = (PhonicsRuleMenuActivity.RuleAdapter) this.target;
                PhonicsRuleMenuActivity.RuleAdapter.RuleViewHolder ruleViewHolder = (PhonicsRuleMenuActivity.RuleAdapter.RuleViewHolder) this.payload;
                int adapterPosition4 = ruleViewHolder.getAdapterPosition();
                Intent intent2 = new Intent(ruleAdapter.activity, PhonicsBlendActivity.class);
                intent2.putExtra("rule_index", adapterPosition4);
                ruleAdapter.activity.startActivity(intent2);
                return;
            // Tile-matching tap. It is ignored while the board is locked or when the position
            // falls outside the tile list, which also covers NO_POSITION (-1).
            case 17:
                WordGameActivity.TileAdapter tileAdapter = (WordGameActivity.TileAdapter) this.target;
                WordGameActivity.TileAdapter.TileViewHolder tileViewHolder = (WordGameActivity.TileAdapter.TileViewHolder) this.payload;
                WordGameActivity wordGameActivity = tileAdapter.activity;
                int i2 = tileViewHolder.getAdapterPosition();
                if (!wordGameActivity.locked && i2 >= 0 && i2 < wordGameActivity.tiles.size()) {
                    WordGameActivity.Tile tile = wordGameActivity.tiles.get(i2);
                    // Tapping the tile that is already selected deselects it and clears the
                    // pending first pick.
                    if (tile.selected) {
                        tile.selected = false;
                        wordGameActivity.selectedTile = null;
                        wordGameActivity.selectedIndex = -1;
                        wordGameActivity.tileAdapter.notifyItemChanged(i2);
                        return;
                    }
                    // Word tiles are spoken when selected; other tiles are only highlighted.
                    if (tile.isWordTile) {
                        wordGameActivity.ttsHelper.speak(tile.text);
                    }
                    tile.selected = true;
                    wordGameActivity.tileAdapter.notifyItemChanged(i2);
                    // First pick of a pair: remember the tile and its index and wait for the
                    // second tap.
                    if (wordGameActivity.selectedTile == null) {
                        wordGameActivity.selectedTile = tile;
                        wordGameActivity.selectedIndex = i2;
                        return;
                    }
                    // Second pick: lock the board so no further taps count until the delayed
                    // WordGameRunnable runs.
                    wordGameActivity.locked = true;
                    // Tiles match when their answer strings are equal. A match adds 5 to the
                    // score, so three matches show 15, and WordGameRunnable mode 0 runs after 300
                    // ms.
                    if (wordGameActivity.selectedTile.answer.equals(tile.answer)) {
                        wordGameActivity.score += 5;
                        wordGameActivity.scoreView.setText("\u5f97\u5206 " + wordGameActivity.score);
                        wordGameActivity.soundEffects.playMatchSuccess();
                        new Handler().postDelayed(new WordGameRunnable(wordGameActivity, tile, 0), 300L);
                        return;
                    }
                    // On a mismatch, the views of both picked tiles are shaken and
                    // WordGameRunnable mode 1 runs after 600 ms, twice the delay used for a match.
                    wordGameActivity.matchedCount++;
                    wordGameActivity.soundEffects.playMatchFail();
                    RecyclerView.LayoutManager layoutManager = wordGameActivity.tileList.getLayoutManager();
                    View view1 = layoutManager.findViewByPosition(wordGameActivity.selectedIndex);
                    View view2 = layoutManager.findViewByPosition(i2);
                    wordGameActivity.shakeView(view1);
                    wordGameActivity.shakeView(view2);
                    new Handler().postDelayed(new WordGameRunnable(wordGameActivity, tile, 1), 600L);
                    return;
                }
                return;
            // Plays the recording keyed by the card's string.
            case 18:
                WordLearnActivity.WordCardAdapter wordCardAdapter = (WordLearnActivity.WordCardAdapter) this.target;
                String item3 = (String) this.payload;
                wordCardAdapter.activity.recordHelper.play(item3, null);
                return;
            // Opens the mistake list for the tapped subject and group.
            case 19:
                LearningProgressActivity activity4 = (LearningProgressActivity) this.target;
                LearningProgressActivity.MistakeSubject subject = (LearningProgressActivity.MistakeSubject) this.payload;
                CollectionListActivity.openBelviTor(activity4, subject.subject, subject.group);
                return;
            // A null record does nothing; a null or empty category is sent as "ALL".
            case 20:
                LearningProgressActivity progressActivity = (LearningProgressActivity) this.target;
                MasteryRecord record = (MasteryRecord) this.payload;
                if (record == null) {
                    return;
                }
                CollectionListActivity.openBelviTor(progressActivity, TextUtils.isEmpty(record.category) ? "ALL" : record.category, record.item);
                return;
            // Opens the recordings screen for one subject, passing its code as extra_subject.
            case          21:
                MyRecordingsActivity.SubjectAdapter subjectAdapter = (MyRecordingsActivity.SubjectAdapter) this.target;
                MyRecordingsActivity.SubjectItem item1 = (MyRecordingsActivity.SubjectItem) this.payload;
                Context context = subjectAdapter.activity;
                String str1 = item1.code;
                Intent intent1 = new Intent(context, SubjectRecordingsActivity.class);
                intent1.putExtra("extra_subject", str1);
                context.startActivity(intent1);
                return;
            case          22:
                StudyRecordActivity studyRecordActivity = (StudyRecordActivity) this.target;
                // selectedDate is set before the render calls, so any of them that reads it sees
                // the tapped date rather than the previous one.
                studyRecordActivity.selectedDate = (String) this.payload;
                // Redraws the month on screen, so the grid stays on the month being viewed.
                studyRecordActivity.renderMonth(studyRecordActivity.year, studyRecordActivity.month);
                studyRecordActivity.renderDayDetail();
                return;
            // Opens the mistake list for the record's category and item, passing the category
            // unchanged.
            case          23:
                StudyRecordActivity studyRecordActivity2 = (StudyRecordActivity) this.target;
                MasteryRecord masteryRecord = (MasteryRecord) this.payload;
                CollectionListActivity.openBelviTor(studyRecordActivity2, masteryRecord.category, masteryRecord.item);
                return;
            // In mistake mode the subject key opens the mistake list with no item. In any other
            // mode it opens the favorites screen for that subject; "mistake".equals(mode) also
            // handles a null mode this way.
            case          24:
                CollectionHomeActivity.SubjectAdapter subjectAdapter2 = (CollectionHomeActivity.SubjectAdapter) this.target;
                CollectionHomeActivity.SubjectItem item4 = (CollectionHomeActivity.SubjectItem) this.payload;
                CollectionHomeActivity collectionHomeActivity = subjectAdapter2.activity;
                String key = item4.key;
                if ("mistake".equals(collectionHomeActivity.mode)) {
                    CollectionListActivity.openBelviTor(collectionHomeActivity, key, null);
                } else {
                    Intent intent3 = new Intent(collectionHomeActivity, FavoriteActivity.class);
                    intent3.putExtra("extra_subject", key);
                    collectionHomeActivity.startActivity(intent3);
                }
                return;
            // Restarts the adapter's own activity class, found at runtime, with the module's
            // subject and name as extras, so the new screen shows just that module.
            case 25:
                CollectionListActivity.ModuleAdapter moduleAdapter = (CollectionListActivity.ModuleAdapter) this.target;
                CollectionListActivity.ModuleStat moduleStat = (CollectionListActivity.ModuleStat) this.payload;
                Context context1 = moduleAdapter.activity;
                String subjectCode = moduleStat.subject;
                String itemName = moduleStat.name;
                Class<?> activityClass = context1.getClass();
                Intent intent4 = new Intent(context1, activityClass);
                intent4.putExtra("extra_subject", subjectCode);
                intent4.putExtra("extra_module", itemName);
                context1.startActivity(intent4);
                return;
            // Starts whichever activity class the grid activity reports and passes the tapped
            // Serializable item as the type extra.
            case          26:
                TileGridActivity.TileAdapter tileAdapter2 = (TileGridActivity.TileAdapter) this.target;
                java.io.Serializable item5 = (java.io.Serializable) this.payload;
                Intent typeIntent = new Intent(tileAdapter2.activity, tileAdapter2.activity.getActivityClass());
                typeIntent.putExtra("type", item5);
                tileAdapter2.activity.startActivity(typeIntent);
                return;
            // Starts oral practice for one grade, with source set to practice_grade and the grade
            // code as an extra.
            case          27:
                MathFormulaActivity mathFormulaActivity = (MathFormulaActivity) this.target;
                String str2 = (String) this.payload;
                Intent intent5 = new Intent(mathFormulaActivity, OralExamActivity.class);
                intent5.putExtra("source", "practice_grade");
                intent5.putExtra("grade_code", str2);
                mathFormulaActivity.startActivity(intent5);
                return;
            // Toggles the formula's favorite state under the MATH subject, then retints the button
            // from the stored state; the toggle must run first or the tint would show the old
            // state.
            case          28:
                MathFormulaActivity.RowAdapter.RowHolder rowHolder = (MathFormulaActivity.RowAdapter.RowHolder) this.target;
                String itemId = (String) this.payload;
                app.stats.StudyUtils.toggleFavorite(rowHolder.itemView.getContext(), "MATH", "数学知识卡", itemId, null, "formula", null);
                app.stats.StudyUtils.tintFavorite(rowHolder.favoriteButton, rowHolder.itemView.getContext(), "MATH", itemId);
                return;
            // Opens the exam for the tapped arithmetic topic, passed whole as the type extra.
            default:
                MathLevelSelectActivity.LevelAdapter levelAdapter = (MathLevelSelectActivity.LevelAdapter) this.target;
                ArithmeticTopic arithmeticTopic = (ArithmeticTopic) this.payload;
                Intent examIntent = new Intent(levelAdapter.activity, MathExamActivity.class);
                examIntent.putExtra("type", arithmeticTopic);
                levelAdapter.activity.startActivity(examIntent);
                return;
        }
    }
}
