/*
 * Letter-tile click handler shared by two games. It casts the stored activity by mode:
 * SpellingGameActivity for mode 0 and PoetryScrambleActivity otherwise, so a mismatched mode and
 * activity fails the cast. For spelling it appends the letter and refreshes slots and keyboard.
 * For poetry scramble it fills answer slots and, once they are full, judges the sentence, updates
 * poetry records and hands the next step to PoetryScrambleRunnable.
 */
package app.click;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.poetry.PoetryScrambleActivity;
import app.poetry.callbacks.PoetryScrambleRunnable;
import app.quiz2.PoetryRecords;
import app.util.ToastHelper;

import java.util.Iterator;

public final class PoetryLetterListener implements View.OnClickListener {

    public final AppCompatActivity activity;
    public final char letter;
    public final int mode;

    public PoetryLetterListener(AppCompatActivity activity, char letter, int classId) {
        this.mode = classId;
        this.activity = activity;
        this.letter = letter;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                SpellingGameActivity game = (SpellingGameActivity) this.activity;
                char letter = this.letter;
                // Taps are ignored while a wrong answer is shown or before a word is loaded.
                if (game.wrongAnswer || game.currentWord == null) {
                    return;
                }
                // Only as many letters as there are hidden positions may be typed; with 3 hidden
                // indexes, a fourth tap does nothing.
                if (game.typedLetters.size() >= game.hiddenIndexes.size()) {
                    return ;
                } else {
                    game.typedLetters.add(letter);
                    game.refreshSlots();
                    game.refreshKeyboard();
                }
                break;
            default:
                PoetryScrambleActivity s = (PoetryScrambleActivity) this.activity;
                char t = this.letter;
                // Once a sentence is judged, further taps are ignored until answered is reset
                // elsewhere.
                if (s.answered) {
                    break;
                }
                if (s.answerSlots.size() < s.targetText.length()) {
                    s.answerSlots.add(t);
                    s.renderTiles();
                    // The sentence is judged only when the slot count reaches the target length;
                    // shorter input just redraws the tiles.
                    if (s.answerSlots.size() == s.targetText.length()) {
                        StringBuilder userText = new StringBuilder();
                        Iterator iterator = s.answerSlots.iterator();

                        while (iterator.hasNext()) {
                            Character c = (Character) iterator.next();
                            userText.append(c);
                        }

                        if (userText.toString().equals(s.targetText)) {
                            s.soundEffects.playMatchSuccess();
                            // In mistake mode, a correct answer removes the poem's record. The
                            // answered flag blocks input during the one-second delay before
                            // PoetryScrambleRunnable mode 2 runs.
                            if (s.groupParams.mistakeMode && s.currentPoem != null) {
                                PoetryRecords.deletePoetryRecord(s, s.currentPoem.id);
                            }

                            s.answered = true;
                            s.currentIndex++;
                            ++s.correctCount;
                            s.handler.postDelayed(new PoetryScrambleRunnable(s, 2), 1000L);
                        } else {
                            s.soundEffects.playMatchFail();
                            if (s.currentPoem != null) {
                                // A wrong answer saves the target sentence as a record under the
                                // scramble label.
                                PoetryRecords.savePoetryRecord(s, s.targetText, s.currentPoem.id, "乱字组诗句");
                            }

                            s.answered = true;
                            // The slots are cleared and refilled with the target, so renderTiles
                            // shows the correct sentence in place of the user's.
                            s.answerSlots.clear();

                            // Fill the slots with the correct sentence
                            for (int i = 0; i < s.targetText.length(); ++i) {
                                s.answerSlots.add(s.targetText.charAt(i));
                            }

                            s.renderTiles();
                            Toast.makeText(s, "顺序不对哦，上面是正确句子", Toast.LENGTH_SHORT).show();
                            // The index also advances on a wrong answer, so the next question
                            // follows once ToastHelper runs PoetryScrambleRunnable mode 3.
                            s.currentIndex++;
                            ToastHelper.showForActivity(s, s.targetText, new PoetryScrambleRunnable(s, 3));
                        }
                    }
                }
                break;
        }
    }
}
