/*
 * Serves four unrelated click actions chosen by mode, casting the generic data, extra and view
 * fields to the types that branch needs. Mode 0 toggles a grammar rule favorite on the detail
 * screen. Modes 1 and 2 grade a phonics answer once, by setting answered before calling
 * handleAnswer. Any other mode checks a typed PIN and closes the dialog only on a match. The
 * second constructor fixes mode 3 for the PIN dialog and fills the same fields.
 */
package app.click;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.activity.English.EnglishGrammarDetailActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizActivity;
import com.melvovex.studybox.activity.game.GameMenuActivity;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.PhonicsRepository;

import app.stats.StudyUtils;
import app.study.FavoriteStore;

/**
 * 多个捕获了页面与若干局部变量的点击监听器，按 {@code mode} 区分：
 * <ul>
 *   <li>{@code mode 0} —— {@code EnglishGrammarDetailActivity} 语法规则收藏按钮</li>
 *   <li>{@code mode 1} —— {@code PhonicsQuizActivity} 字母选项</li>
 *   <li>{@code mode 2} —— {@code PhonicsQuizActivity} 发音选项</li>
 *   <li>其他 —— {@code GameMenuActivity} 密码对话框的确认按钮</li>
 * </ul>
 */
public final class MultiActionClickListener2 implements View.OnClickListener {

    public final int mode;

    /**
     * A Rule in mode 0, a QuizItem in modes 1 and 2, and the PIN EditText otherwise.
     */
    public final Object extra;

    /**
     * The KeyEvent.Callback type lets it hold a View or an AlertDialog; the general constructor
     * accepts only a View, so the dialog path goes through the second constructor.
     */
    public final KeyEvent.Callback view;
    /**
     * The favorite key, the chosen letter, the chosen sound or the expected PIN, depending on
     * mode.
     */
    public final Object data;
    public final AppCompatActivity activity;

    public MultiActionClickListener2(AppCompatActivity activity, Object data, Object extra, View view, int mode) {
        this.mode = mode;
        this.extra = extra;
        this.view = view;
        this.data = data;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // EnglishGrammarDetailActivity —— 语法规则收藏按钮
                String data = (String) this.data;
                EnglishGrammarRepository.Rule rule =(EnglishGrammarRepository.Rule) this.extra;
                ImageView target = (ImageView) this.view;
                EnglishGrammarDetailActivity outerThis = (EnglishGrammarDetailActivity) activity;

                // The favorite is linked to its source as "p|" plus the id of the screen's current
                // point, for example "p|7".
                StudyUtils.toggleFavorite(outerThis, "ENGLISH", "语法练习", data, rule.detail, "grammar_rule",
                        new StringBuilder("p|").append(outerThis.point.id).toString());
                StudyUtils.tintFavorite(target, outerThis, "ENGLISH", data);
                Toast.makeText(outerThis,
                        FavoriteStore.isFavorite(outerThis, "ENGLISH", data)
                                ? "已收藏该语法规则" : "已取消收藏", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                // PhonicsQuizActivity —— 字母选项：选中的字母与题目字母比对
                PhonicsRepository.PhonicsLetter encounterLetter = (PhonicsRepository.PhonicsLetter) data;
                PhonicsQuizActivity.QuizItem item = (PhonicsQuizActivity.QuizItem) extra;
                PhonicsQuizActivity outerThis = (PhonicsQuizActivity) activity;
                TextView v1 = (TextView) view;

                // answered is set before grading, so any further tap on an option is ignored until
                // other code clears it.
                if (!outerThis.answered) {
                    outerThis.answered =true;
                    // Letters are compared by reference, so the option must be the very same
                    // PhonicsLetter object as the question's.
                    outerThis.handleAnswer(encounterLetter == item.letter, v1, item.letter.letter);
                }
                break;
            }
            case 2: {
                // PhonicsQuizActivity —— 发音选项：选中的发音与题目发音比对
                String encounterPhonics = (String) data;
                PhonicsQuizActivity.QuizItem item = (PhonicsQuizActivity.QuizItem) extra;
                PhonicsQuizActivity outerThis = (PhonicsQuizActivity) activity;
                TextView v1 = (TextView) view;

                if (!outerThis.answered) {
                    outerThis.answered =true;
                    // Sounds are compared with equals, so the strings must match exactly,
                    // including case.
                    outerThis.handleAnswer(encounterPhonics.equals(item.letter.phonicsSound), v1, item.letter.phonicsSound);
                }
                break;
            }
            default: {
                // GameMenuActivity —— 密码对话框确认：密码正确则关闭，否则提示并清空输入
                EditText assetInput = (EditText) this.extra;
                String initialPin = (String) this.data;
                AlertDialog dialog = (AlertDialog) this.view;
                GameMenuActivity outerThis = (GameMenuActivity) activity;

                // Only the input is trimmed, so spaces the user types around the PIN are ignored,
                // but the stored PIN must match exactly.
                if (initialPin.equals(assetInput.getText().toString().trim())) {
                    dialog.dismiss();
                } else {
                    Toast.makeText(outerThis, "密码错误，请重试", Toast.LENGTH_SHORT).show();
                    // A wrong PIN clears the field and keeps the dialog open.
                    assetInput.setText("");
                }
                break;
            }
        }
    }

    /**
     * Convenience constructor for the PIN dialog; mode 3 falls into the default branch.
     */
    public MultiActionClickListener2(GameMenuActivity activity, EditText input, String pin, AlertDialog dialog) {
        this.mode = 3;
        this.activity = activity;
        this.extra = input;
        this.data = pin;
        this.view = dialog;
    }
}
