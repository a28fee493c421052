/*
 * Routes each click from many study, quiz, purchase and registration screens into one switch keyed
 * by an integer action code, acting on the screen object captured at construction. Most branches
 * are one of three kinds: start another screen with extras (often an is_mistake flag), check and
 * submit form input, or grade an answer in a multiple-choice quiz. The quiz branches share a
 * pattern: find the clicked option, lock further input, play a sound, update score, progress and
 * mistake records, then hand a follow-up runnable to a delayed handler post or to ToastHelper. The
 * listener keeps no state of its own; every counter it changes lives on the target screen.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.ActivationSuccessActivity;
import com.melvovex.studybox.activity.CustomPinyinManageActivity;
import com.melvovex.studybox.activity.English.DialogueReorderActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizUnitActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarDetailActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarQuizActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarUnitActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizUnitActivity;
import com.melvovex.studybox.activity.English.EnglishWordQuizActivity;
import com.melvovex.studybox.activity.English.EnglishWordQuizUnitActivity;
import com.melvovex.studybox.activity.English.LetterLearnActivity;
import com.melvovex.studybox.activity.English.LetterWritingActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizActivity;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.English.SpellingMenuActivity;
import com.melvovex.studybox.activity.MainActivity;
import com.melvovex.studybox.activity.OrderConfirmActivity;
import com.melvovex.studybox.activity.RegisterActivity;
import com.melvovex.studybox.activity.game.LevelSelectActivity;
import com.melvovex.studybox.activity.math.MathExamActivity;
import com.melvovex.studybox.activity.math.MathLevelSelectActivity;
import com.melvovex.studybox.activity.poetry.FeihualingActivity;
import com.melvovex.studybox.activity.poetry.PoetryChainActivity;
import com.melvovex.studybox.activity.poetry.PoetryEmojiGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryFillBlankActivity;
import com.melvovex.studybox.activity.poetry.PoetryLearnActivity;
import com.melvovex.studybox.activity.poetry.PoetryReorderActivity;
import com.melvovex.studybox.activity.poetry.PoetrySearchActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationGroupActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;
import com.melvovex.studybox.activity.yuwen.HanziExamActivity;
import com.melvovex.studybox.activity.yuwen.HanziWordQuizActivity;
import com.melvovex.studybox.activity.yuwen.HanziWordQuizGroupActivity;
import com.melvovex.studybox.activity.yuwen.HanziZoomActivity;
import com.melvovex.studybox.activity.yuwen.IdiomChainActivity;
import com.melvovex.studybox.activity.yuwen.IdiomFillActivity;
import com.melvovex.studybox.activity.yuwen.PinyinHanziExamActivity;
import com.melvovex.studybox.repository.HanziPinyin;
import com.melvovex.studybox.repository.PoetryRepository;

import app.quiz.TileGridActivity;
import app.network.ApiClient;
import app.util.ButtonAnimator;
import app.util.DeviceIdManager;
import app.util.TextNormalizer;
import app.util.ToastHelper;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.callback.HanziExamTask;
import app.callback.IdiomChainRunnable;
import app.callback.IdiomFillRunnable;
import app.callback.PinyinHanziExamRunnable;
import app.poetry.callbacks.FeihualingRunnable;
import app.poetry.callbacks.PoetryChainRunnable;
import app.poetry.callbacks.PoetryEmojiGuessRunnable;
import app.poetry.callbacks.PoetryFillBlankRunnable;
import app.quiz2.PoetryRecords;
import app.quiz2.UserPinyinStore;

import java.util.HashMap;

/**
 * One listener class serves every action code, so the pairing of code and target type is a
 * precondition: a target of the wrong type fails with ClassCastException only when the view is
 * clicked, not when the listener is built.
 */
public final class ActionClickListener
  implements View.OnClickListener {
  /**
   * Selects the switch branch; codes 0 to 28 have their own cases and any other value falls to the
   * default branch, which expects a PinyinHanziExamActivity.
   */
  public final int actionType;
  /**
   * Held as Object and cast per branch, so the same field can carry screens of unrelated types
   * and, for code 21, a RecyclerView view holder.
   */
  public final Object target;

  public ActionClickListener(Object target, int actionType) {
    this.actionType = actionType;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    // Each case reads and writes public fields of its target directly, so renaming or retyping one
    // of those fields changes the behaviour here.
    switch (actionType) {
      case 0:
        ActivationSuccessActivity activity0 = (ActivationSuccessActivity) target;
        Intent intent0 = new Intent(activity0, MainActivity.class);
        // NEW_TASK with CLEAR_TOP removes screens stacked above an existing MainActivity, and
        // finish() also drops the success screen, so Back from the main screen does not return to
        // it.
        intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity0.startActivity(intent0);
        activity0.finish();
        break;
      case 1:
        CustomPinyinManageActivity activity1 = (CustomPinyinManageActivity) target;
        String word = activity1.wordInput.getText().toString().trim();
        String pinyin = activity1.pinyinInput.getText().toString().trim();
        // Both fields are trimmed first, so input made only of spaces counts as empty and stops
        // here before any validation or save.
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(pinyin)) {
          Toast.makeText(activity1, "请填写词语和拼音", Toast.LENGTH_SHORT).show();
          break;
        }
        // 校验拼音格式：只允许字母、空格和带声调的韵母
        boolean valid = true;
        // Each character must be a letter, a space or one of the listed toned vowels; "piao liang"
        // passes, while "piao4" stops at '4' and "piao-liang" stops at '-'.
        for (int i = 0; i < pinyin.length(); i++) {
          char ch = pinyin.charAt(i);
          if (!Character.isLetter(ch) && ch != ' ' && "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ".indexOf(ch) < 0) {
            valid = false;
            break;
          }
        }
        if (!valid) {
          Toast.makeText(activity1, "拼音格式不对，用空格分隔，如：piào liang", Toast.LENGTH_SHORT).show();
          break;
        }
        // The whole user map is loaded, changed and written back; put replaces the pinyin of a
        // word that is already stored, so a word never gets two entries.
        HashMap<String, String> userMap = UserPinyinStore.loadUserPinyin(activity1);
        userMap.put(word.trim(), pinyin.trim());
        UserPinyinStore.saveUserPinyin(activity1, userMap);
        // Runs after the save so the pinyin lookup reloads its overrides with the new entry; in
        // the reverse order the new word would not take effect until the next reload.
        HanziPinyin.loadOverrides(activity1);
        activity1.wordInput.setText("");
        activity1.pinyinInput.setText("");
        activity1.refreshList();
        Toast.makeText(activity1, "已保存 ✓", Toast.LENGTH_SHORT).show();
        break;
      case 2:
        EnglishDialogueQuizUnitActivity activity2 = (EnglishDialogueQuizUnitActivity) target;
        // Mode 6 opens the reorder screen and passes no extra_mode; every other mode opens the
        // dialogue quiz with the mode forwarded.
        if (activity2.mode == 6) {
          Intent reorderIntent = new Intent(activity2, DialogueReorderActivity.class);
          reorderIntent.putExtra("is_mistake", true);
          activity2.startActivity(reorderIntent);
        } else {
          Intent intent2 = new Intent(activity2, EnglishDialogueQuizActivity.class);
          intent2.putExtra("is_mistake", true);
          intent2.putExtra("extra_mode", activity2.mode);
          activity2.startActivity(intent2);
        }
        break;
      case 3:
        EnglishGrammarDetailActivity activity3 = (EnglishGrammarDetailActivity) target;
        Intent intent3 = new Intent(activity3, EnglishGrammarUnitActivity.class);
        intent3.putExtra("extra_quiz", 0);
        // The group key is "p|" followed by the grammar point id, so point 7 gives "p|7";
        // extra_quiz is fixed at 0 here.
        intent3.putExtra("extra_group_key", "p|" + activity3.point.id);
        activity3.startActivity(intent3);
        break;
      case 4:
        EnglishGrammarUnitActivity activity4 = (EnglishGrammarUnitActivity) target;
        Intent intent4 = new Intent(activity4, EnglishGrammarQuizActivity.class);
        intent4.putExtra("is_mistake", true);
        // Unlike code 3, this forwards the unit's own quizType and marks the session as mistake
        // practice.
        intent4.putExtra("extra_quiz", activity4.quizType);
        activity4.startActivity(intent4);
        break;
      case 5:
        EnglishPhraseQuizUnitActivity activity5 = (EnglishPhraseQuizUnitActivity) target;
        Intent intent5 = new Intent(activity5, EnglishPhraseQuizActivity.class);
        intent5.putExtra("is_mistake", true);
        intent5.putExtra("extra_mode", activity5.mode);
        activity5.startActivity(intent5);
        break;
      case 6:
        EnglishWordQuizUnitActivity activity6 = (EnglishWordQuizUnitActivity) target;
        Intent intent6 = new Intent(activity6, EnglishWordQuizActivity.class);
        intent6.putExtra("is_mistake", true);
        intent6.putExtra("extra_mode", activity6.mode);
        // Both the mode and the book type are forwarded so the mistake session draws from the same
        // book as the unit screen.
        intent6.putExtra("book_type", activity6.bookType);
        activity6.startActivity(intent6);
        break;
      case 7:
        LetterLearnActivity activity7 = (LetterLearnActivity) target;
        activity7.startActivity(new Intent(activity7, LetterWritingActivity.class));
        break;
      case 8:
        LetterWritingActivity activity8 = (LetterWritingActivity) target;
        activity8.fitToView();
        break;
      case 9:
        PhonicsQuizActivity activity9 = (PhonicsQuizActivity) target;
        // The press animation runs on the clicked view itself, before the recording is stopped and
        // the question advances.
        ButtonAnimator.pressScale(view);
        // 停止录音
        if (activity9.recordManager != null && activity9.recordManager.recording) activity9.recordManager.stopRecording();
        if (activity9.recording) activity9.showRecordingUi(false);
        activity9.feedbackPlayer.playBo();
        // Skipping counts as leaving the question: the index is increased before showNextQuestion
        // reads it.
        activity9.currentIndex++;
        activity9.showNextQuestion();
        break;
      case 10:
        SpellingMenuActivity activity10 = (SpellingMenuActivity) target;
        Intent intent10 = new Intent(activity10, SpellingGameActivity.class);
        intent10.putExtra("is_mistake", true);
        intent10.putExtra("book_type", activity10.bookType);
        intent10.putExtra("extra_mode", activity10.mode);
        activity10.startActivity(intent10);
        break;
      case 11:
        OrderConfirmActivity activity11 = (OrderConfirmActivity) target;
        String phone = activity11.phoneInput.getText().toString().trim();
        String email = activity11.nameInput.getText().toString().trim();
        // The number must be exactly 11 characters after trimming; the empty check only makes that
        // case explicit.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
          Toast.makeText(activity11, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
          break;
        }
        // The dialog is built once per screen and reused on later clicks; it cannot be cancelled,
        // so it stays up until the order callback dismisses it.
        if (activity11.progressDialog == null) {
          activity11.progressDialog = new ProgressDialog(activity11);
          activity11.progressDialog.setCancelable(false);
        }
        activity11.progressDialog.setMessage("正在唤起支付宝...");
        activity11.progressDialog.show();
        // The value read from nameInput is passed to both createOrder and OrderPayCallback, so the
        // callback sees the same contact values that were sent.
        activity11.paymentRepository.createOrder(activity11, activity11.product, email, phone, new OrderPayCallback(activity11, email, phone));
        break;
      case 12:
        RegisterActivity activity12 = (RegisterActivity) target;
        // The name is normalized before every check, so the length and pattern rules apply to the
        // normalized text rather than the raw input.
        String name = TextNormalizer.normalizeText(activity12.nameInput.getText().toString());
        String phone12 = activity12.phoneInput.getText().toString().trim();
        String code = activity12.tokenInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
          Toast.makeText(activity12, "请输入姓名", Toast.LENGTH_SHORT).show();
          break;
        }
        // Code points are counted rather than chars, so a character outside the Basic Multilingual
        // Plane counts once; 12 Chinese characters pass and 13 are rejected.
        if (name.codePointCount(0, name.length()) > 12) {
          Toast.makeText(activity12, "姓名最多 12 个字哦~", Toast.LENGTH_SHORT).show();
          break;
        }
        if (!TextNormalizer.alnumDotPattern.matcher(name).matches()) {
          Toast.makeText(activity12, "姓名只能用中文、字母或数字哦~", Toast.LENGTH_SHORT).show();
          break;
        }
        // Checks run in a fixed order (name, name length, name pattern, phone, code) and the first
        // failure shows its toast and ends the click, so only one message appears at a time.
        if (TextUtils.isEmpty(phone12) || phone12.length() != 11) {
          Toast.makeText(activity12, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
          break;
        }
        if (TextUtils.isEmpty(code)) {
          Toast.makeText(activity12, "请输入兑换码", Toast.LENGTH_SHORT).show();
          break;
        }
        // The progress dialog appears only after all checks pass, so a rejected form never shows
        // it.
        if (activity12.progressDialog == null) {
          activity12.progressDialog = new ProgressDialog(activity12);
          activity12.progressDialog.setCancelable(false);
        }
        activity12.progressDialog.setMessage("正在激活设备，请稍候...");
        activity12.progressDialog.show();
        String deviceId = DeviceIdManager.getDeviceId(activity12);
        // The request carries the normalized name, the trimmed phone and code, and the device id
        // read just above.
        com.melvovex.studybox.network.model.RegisterRequest request = new com.melvovex.studybox.network.model.RegisterRequest(name, phone12, deviceId, code, "studybox");
        // The call is queued asynchronously, so onClick returns at once; ActivationCallback
        // receives the name and phone for when the response arrives.
        ApiClient.getService().register(request).enqueue(new ActivationCallback(activity12, name, phone12));
        break;
      case 13:
        LevelSelectActivity activity13 = (LevelSelectActivity) target;
        activity13.finish();
        break;
      case 14:
        TileGridActivity activity14 = (TileGridActivity) target;
        // Codes 14 and 15 open the same mistake-mode math exam, from two different screens.
        Intent intent14 = new Intent(activity14, MathExamActivity.class);
        intent14.putExtra("is_mistake", true);
        activity14.startActivity(intent14);
        break;
      case 15:
        MathLevelSelectActivity activity15 = (MathLevelSelectActivity) target;
        Intent intent15 = new Intent(activity15, MathExamActivity.class);
        intent15.putExtra("is_mistake", true);
        activity15.startActivity(intent15);
        break;
      case 16:
        FeihualingActivity activity16 = (FeihualingActivity) target;
        int selectedIndex = -1;
        // The option is found by object identity. A click from a view that is not in optionBtns
        // leaves the index at -1 and is ignored.
        for (int i16 = 0; i16 < activity16.optionBtns.length; i16++) {
          if (activity16.optionBtns[i16] == view) {
            selectedIndex = i16;
            break;
          }
        }
        // The answered flag blocks a second tap that lands before the buttons are disabled, so one
        // question is never scored twice.
        if (selectedIndex < 0 || activity16.answered) break;

        activity16.answered = true;
        // The answer text is stored in each option's tag, so the tag, not the visible label, is
        // compared with answerLine.
        String selectedText = (String) activity16.optionBtns[selectedIndex].getTag();
        for (View v : activity16.optionBtns) {
          v.setEnabled(false);
        }

        boolean isCorrect = selectedText != null && selectedText.equals(activity16.answerLine);
        if (isCorrect) {
          activity16.soundEffects.playMatchSuccess();
          activity16.optionBtns[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_correct);
          // A correct answer removes the poem's record only in mistake mode, while a wrong answer
          // saves a record in any mode.
          if (activity16.groupParams.mistakeMode && activity16.currentPoem != null) {
            PoetryRecords.deletePoetryRecord(activity16, activity16.currentPoem.id);
          }
          activity16.correctCount++;
          // questionIndex and correctCount change before the delayed runnable runs, so the
          // follow-up step (code 2) already sees the next index.
          activity16.questionIndex++;
          activity16.handler.postDelayed(new FeihualingRunnable(activity16, 2), 1000);
        } else {
          activity16.soundEffects.playMatchFail();
          activity16.optionBtns[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
          if (activity16.currentPoem != null) {
            PoetryRecords.savePoetryRecord(activity16, activity16.answerLine, activity16.currentPoem.id, "飞花令");
          }
          // Every option whose tag matches the answer is shown as correct, so duplicate correct
          // options would all be highlighted.
          for (int i16 = 0; i16 < activity16.optionBtns.length; i16++) {
            String tagText = (String) activity16.optionBtns[i16].getTag();
            if (tagText != null && tagText.equals(activity16.answerLine)) {
              activity16.optionBtns[i16].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            }
          }
          Toast.makeText(activity16, "答错了哦！正确原句是：" + activity16.answerLine, Toast.LENGTH_SHORT).show();
          activity16.questionIndex++;
          // The wrong branch gives the next step to ToastHelper with code 3 instead of a timed
          // post, after the index has been advanced.
          ToastHelper.showForActivity(activity16, activity16.answerLine, new FeihualingRunnable(activity16, 3));
        }
        break;
      case 17:
        PoetryChainActivity activity17 = (PoetryChainActivity) target;
        int selectedIndex17 = -1;
        for (int i17 = 0; i17 < activity17.optionBtns.length; i17++) {
          if (activity17.optionBtns[i17] == view) {
            selectedIndex17 = i17;
            break;
          }
        }
        if (selectedIndex17 < 0 || activity17.answered) break;
        activity17.answered = true;
        // optionViews and optionBtns are parallel arrays: the index found by matching optionBtns
        // reads the label from optionViews.
        String selected = activity17.optionViews[selectedIndex17].getText().toString();
        for (View v17 : activity17.optionBtns) v17.setEnabled(false);
        // Both sides go through PoetryRepository.normalize, so a choice and the expected line that
        // differ only in what normalize removes still count as correct.
        if (PoetryRepository.normalize(selected).equals(PoetryRepository.normalize(activity17.nextLine))) {
          activity17.soundEffects.playMatchSuccess();
          activity17.optionBtns[selectedIndex17].setBackgroundResource(R.drawable.bg_poetry_option_correct);
          if (activity17.groupParams.mistakeMode && activity17.currentPoem != null) {
            PoetryRecords.deletePoetryRecord(activity17, activity17.currentPoem.id);
          }
          activity17.questionIndex++;
          activity17.correctCount++;
          activity17.handler.postDelayed(new PoetryChainRunnable(activity17, 2), 1000);
        } else {
          activity17.soundEffects.playMatchFail();
          activity17.optionBtns[selectedIndex17].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
          if (activity17.currentPoem != null) {
            PoetryRecords.savePoetryRecord(activity17, activity17.nextLine, activity17.currentPoem.id, "诗句接龙");
          }
          for (int i17 = 0; i17 < activity17.optionBtns.length; i17++) {
            if (PoetryRepository.normalize(activity17.optionViews[i17].getText().toString()).equals(PoetryRepository.normalize(activity17.nextLine))) {
              activity17.optionBtns[i17].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            }
          }
          Toast.makeText(activity17, "答错了哦，正确下一句：" + activity17.nextLine, Toast.LENGTH_SHORT).show();
          activity17.questionIndex++;
          ToastHelper.showForActivity(activity17, activity17.nextLine, new PoetryChainRunnable(activity17, 3));
        }
        break;
      case 18:
        PoetryEmojiGuessActivity activity18 = (PoetryEmojiGuessActivity) target;
        int selectedIndex18 = -1;
        // In this quiz optionViews are both the click targets and the buttons that get disabled,
        // while optionTexts hold the labels at the same indexes.
        for (int i18 = 0; i18 < activity18.optionViews.length; i18++) {
          if (activity18.optionViews[i18] == view) {
            selectedIndex18 = i18;
            break;
          }
        }
        if (selectedIndex18 < 0 || activity18.answered) break;
        activity18.answered = true;
        String sel = activity18.optionTexts[selectedIndex18].getText().toString();
        for (View v18 : activity18.optionViews) v18.setEnabled(false);
        if (sel.equals(activity18.answer)) {
          activity18.soundPlayer.playMatchSuccess();
          activity18.optionViews[selectedIndex18].setBackgroundResource(R.drawable.bg_poetry_option_correct);
          if (activity18.groupParams.mistakeMode && activity18.currentItem != null) {
            PoetryRecords.deletePoetryRecord(activity18, activity18.currentItem.id);
          }
          activity18.correctCount++;
          activity18.questionIndex++;
          activity18.handler.postDelayed(new PoetryEmojiGuessRunnable(activity18, 2), 1000);
        } else {
          activity18.soundPlayer.playMatchFail();
          activity18.optionViews[selectedIndex18].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
          if (activity18.currentItem != null) {
            // The record's label depends on guessMode: mode 1 stores one label and every other
            // mode stores the other.
            PoetryRecords.savePoetryRecord(activity18, activity18.answer, activity18.currentItem.id, activity18.guessMode == 1 ? "Emoji猜古诗" : "Emoji猜诗句");
          }
          for (int i18 = 0; i18 < activity18.optionViews.length; i18++) {
            if (activity18.optionTexts[i18].getText().toString().equals(activity18.answer)) {
              activity18.optionViews[i18].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            }
          }
          Toast.makeText(activity18, "答错了哦，正确答案是：" + activity18.answer, Toast.LENGTH_SHORT).show();
          activity18.questionIndex++;
          ToastHelper.showForActivity(activity18, activity18.answer, new PoetryEmojiGuessRunnable(activity18, 3));
        }
        break;
      case 19:
        PoetryFillBlankActivity activity19 = (PoetryFillBlankActivity) target;
        int selectedIndex19 = -1;
        for (int i19 = 0; i19 < activity19.optionViews.length; i19++) {
          if (activity19.optionViews[i19] == view) { selectedIndex19 = i19; break; }
        }
        if (selectedIndex19 < 0 || activity19.answered) break;
        activity19.answered = true;
        String sel19 = activity19.optionTexts[selectedIndex19].getText().toString();
        for (View v19 : activity19.optionViews) v19.setEnabled(false);
        // blankChar is a single char, so it is turned into a String before comparing with the
        // option label; "月" matches only a label that is exactly "月".
        if (sel19.equals(String.valueOf(activity19.blankChar))) {
          activity19.soundPlayer.playMatchSuccess();
          activity19.optionViews[selectedIndex19].setBackgroundResource(R.drawable.bg_poetry_option_correct);
          if (activity19.groupParams.mistakeMode && activity19.currentPoem != null) {
            PoetryRecords.deletePoetryRecord(activity19, activity19.currentPoem.id);
          }
          activity19.correctCount++;
          activity19.questionIndex++;
          activity19.handler.postDelayed(new PoetryFillBlankRunnable(activity19, 2), 1000);
        } else {
          activity19.soundPlayer.playMatchFail();
          activity19.optionViews[selectedIndex19].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
          if (activity19.currentPoem != null) {
            PoetryRecords.savePoetryRecord(activity19, activity19.answerLine, activity19.currentPoem.id, "挖空填字");
          }
          for (int i19 = 0; i19 < activity19.optionViews.length; i19++) {
            if (activity19.optionTexts[i19].getText().toString().equals(String.valueOf(activity19.blankChar))) {
              activity19.optionViews[i19].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            }
          }
          Toast.makeText(activity19, "答错了哦，正确答案是：“" + activity19.blankChar + "”", Toast.LENGTH_SHORT).show();
          // On a wrong answer the blanked line is replaced by the full answerLine, so the missing
          // character is shown in place.
          activity19.blankLine.setText(activity19.answerLine);
          activity19.questionIndex++;
          ToastHelper.showForActivity(activity19, String.valueOf(activity19.blankChar), new PoetryFillBlankRunnable(activity19, 3));
        }
        break;
      case 20:
        PoetryReorderActivity activity19r = (PoetryReorderActivity) target;
        // After the question is answered the reset does nothing, so the shown result cannot be
        // cleared.
        if (!activity19r.answered) {
          activity19r.selectedLines.clear();
          activity19r.renderLines();
        }
        break;
      case 21:
        PoetrySearchActivity.ResultAdapter.ResultViewHolder poetryResultHolder = (PoetrySearchActivity.ResultAdapter.ResultViewHolder) target;
        // The adapter position is NO_POSITION when the holder is no longer bound to an item, for
        // example while it is being removed, and the click is then ignored.
        int clickPosition = poetryResultHolder.getAdapterPosition();
        if (clickPosition != RecyclerView.NO_POSITION) {
          PoetrySearchActivity.ResultAdapter adapter = poetryResultHolder.adapter;
          Context context = adapter.activity;
          // The hit is looked up by the current adapter position, so the opened poem matches the
          // row as it is now, not as it was when it was bound.
          PoetryRepository.PoetrySearchHit item = adapter.items.get(clickPosition);
          Intent intent = new Intent(context, PoetryLearnActivity.class);
          intent.putExtra("target_poem_id", item.poem.id);
          context.startActivity(intent);
        }
        break;
      case 22:
        CharDiscriminationGroupActivity activity22 = (CharDiscriminationGroupActivity) target;
        Intent examIntent = new Intent(activity22, CharDiscriminationActivity.class);
        examIntent.putExtra("is_mistake", true);
        examIntent.putExtra("discrimination_mode", activity22.mode);
        activity22.startActivity(examIntent);
        break;
      case 23:
        CharDiscriminationLearnActivity activity23 = (CharDiscriminationLearnActivity) target;
        Intent groupIntent = new Intent(activity23, CharDiscriminationGroupActivity.class);
        // The learn screen's current tab is passed on as the discrimination mode of the group
        // screen.
        groupIntent.putExtra("discrimination_mode", activity23.currentTab);
        activity23.startActivity(groupIntent);
        break;
      case 24:
        HanziExamActivity activity24 = (HanziExamActivity) target;
        Button clickedButton = (Button) view;
        // The clicked button's label is compared with the pinyin of the current character; the
        // correct path only clears a mistake when the screen was started with is_mistake_mode
        // true.
        if (clickedButton.getText().toString().equals(activity24.currentHanzi.pinyin)) {
          activity24.soundEffects.playMatchSuccess();
          if (activity24.getIntent().getBooleanExtra("is_mistake_mode", false)) {
            MistakeStore.resolveMistake(activity24, "YUWEN", "生字大闯关", String.valueOf(activity24.currentHanzi.id));
          }
          activity24.score++;
          // Progress shows the answered count, one more than the zero-based index; with
          // currentIndex 0 and 10 characters it reads "1 / 10". Both branches update it the same
          // way.
          int correctIdx = activity24.currentIndex + 1;
          activity24.progressBar.setProgress(correctIdx);
          ((android.widget.TextView) activity24.findViewById(R.id.progressText)).setText(correctIdx + " / " + activity24.hanziList.size());
          clickedButton.setBackgroundResource(R.drawable.bg_btn_correct);
          activity24.pinyinResultText.setText(activity24.currentHanzi.pinyin);
          activity24.pinyinResultText.setTextColor(activity24.getResources().getColor(R.color.btn_green));
          for (android.widget.Button optionButton : activity24.optionButtons) optionButton.setEnabled(false);
          // A new Handler is created here rather than using a shared one; HanziExamTask with code
          // 4 runs after 1000 ms.
          new android.os.Handler().postDelayed(new HanziExamTask(activity24, 4), 1000);
        } else {
          // 答错：写入错题本
          activity24.soundEffects.playMatchFail();
          {
            com.melvovex.studybox.repository.HanziRepository.HanziChar c = activity24.currentHanzi;
            // Every wrong answer adds a mistake record, including in mistake mode; in the default
            // case a wrong answer in mistake mode is not recorded again.
            MistakeStore.addMistake(activity24, new MistakeRecord("YUWEN", "生字大闯关", String.valueOf(c.id), c.text));
          }
          clickedButton.setBackgroundResource(R.drawable.bg_btn_wrong);
          for (android.widget.Button optionButton : activity24.optionButtons) {
            // Only the first button whose label equals the pinyin is marked correct, because the
            // loop stops at the first match.
            if (activity24.currentHanzi.pinyin.equals(optionButton.getText().toString())) {
              optionButton.setBackgroundResource(R.drawable.bg_btn_correct);
              break;
            }
          }
          activity24.pinyinResultText.setText(activity24.currentHanzi.pinyin);
          activity24.pinyinResultText.setTextColor(activity24.getResources().getColor(R.color.btn_green));
          for (android.widget.Button optionButton : activity24.optionButtons) optionButton.setEnabled(false);
          int wrongIdx = activity24.currentIndex + 1;
          activity24.progressBar.setProgress(wrongIdx);
          ((android.widget.TextView) activity24.findViewById(R.id.progressText)).setText(wrongIdx + " / " + activity24.hanziList.size());
          ToastHelper.showForActivity(activity24, activity24.currentHanzi.pinyin, new HanziExamTask(activity24, 5));
        }
        break;
      case 25:
        HanziWordQuizGroupActivity activity25 = (HanziWordQuizGroupActivity) target;
        Intent quizIntent = new Intent(activity25, HanziWordQuizActivity.class);
        quizIntent.putExtra("is_mistake", true);
        quizIntent.putExtra("quiz_mode", activity25.quizMode);
        quizIntent.putExtra("book_type", activity25.bookType);
        activity25.startActivity(quizIntent);
        break;
      case 26:
        HanziZoomActivity activity26 = (HanziZoomActivity) target;
        activity26.inputEditText.setText("");
        break;
      case 27:
        IdiomChainActivity activity27 = (IdiomChainActivity) target;
        Button clicked = (Button) view;
        int clickedIdx = -1;
        for (int oi = 0; oi < activity27.optionButtons.length; oi++) {
          if (activity27.optionButtons[oi] == clicked) { clickedIdx = oi; break; }
        }
        // The stored option text is preferred over the visible label; the label is used only when
        // the button is not in optionButtons or has no stored text.
        String clickedText = (clickedIdx >= 0 && activity27.optionTexts[clickedIdx] != null) ? activity27.optionTexts[clickedIdx] : clicked.getText().toString();
        if (clickedText.equals(activity27.chainIdiom.text)) {
          // 连续答对时播放连击音效，答错时计数清零
          activity27.wrongCount++;
          if (activity27.wrongCount > 1) activity27.soundEffects.playLevelWin();
          else activity27.soundEffects.playMatchSuccess();
          // The tint list is cleared first so the background tint does not hide the drawable set
          // on the next line.
          clicked.setBackgroundTintList(null);
          clicked.setBackgroundResource(R.drawable.bg_btn_correct);
          for (android.widget.Button option : activity27.optionButtons) option.setEnabled(false);
          // The answered idiom becomes the current one, so the next chain question follows on from
          // it.
          activity27.currentIdiom = activity27.chainIdiom;
          activity27.questionIndex++;
          activity27.score++;
          activity27.mainHandler.postDelayed(new IdiomChainRunnable(activity27, 1), 1000);
        } else {
          activity27.wrongCount = 0;
          activity27.soundEffects.playMatchFail();
          clicked.setBackgroundTintList(null);
          clicked.setBackgroundResource(R.drawable.bg_btn_wrong);
          // A wrong pick disables only that button, leaving the other options open for another
          // try; the question advances only on a correct answer.
          clicked.setEnabled(false);
        }
        break;
      case 28:
        IdiomFillActivity activity28 = (IdiomFillActivity) target;
        android.widget.Button filledBtn = (android.widget.Button) view;
        if (filledBtn.getText().toString().equals(activity28.answerChar)) {
          activity28.soundEffects.playMatchSuccess();
          filledBtn.setBackgroundTintList(null);
          filledBtn.setBackgroundResource(R.drawable.bg_btn_correct);
          // The chosen character is written into the box at answerIndex, the position of the blank
          // in the displayed idiom.
          activity28.charBoxes[activity28.answerIndex].setText(activity28.answerChar);
          activity28.charBoxes[activity28.answerIndex].setTextColor(android.graphics.Color.parseColor("#43A047"));
          for (android.widget.Button option : activity28.charButtons) option.setEnabled(false);
          activity28.round++;
          activity28.score++;
          activity28.handler.postDelayed(new IdiomFillRunnable(activity28, 2), 1000);
        } else {
          activity28.soundEffects.playMatchFail();
          filledBtn.setBackgroundTintList(null);
          filledBtn.setBackgroundResource(R.drawable.bg_btn_wrong);
          filledBtn.setEnabled(false);
        }
        break;
      default:
        // Any action code not matched above lands here, so a wrong code paired with another target
        // type fails with ClassCastException on click.
        PinyinHanziExamActivity activity29 = (PinyinHanziExamActivity) target;
        Button clicked29 = (Button) view;
        if (clicked29.getText().toString().equals(activity29.currentChar.text)) {
          activity29.soundPlayer.playMatchSuccess();
          clicked29.setBackgroundResource(R.drawable.bg_btn_correct);
          // In mistake mode a correct answer clears the stored mistake for this character id.
          if (activity29.isMistakeMode) MistakeStore.resolveMistake(activity29, "YUWEN", "拼音选字", String.valueOf(activity29.currentChar.id));
          activity29.correctCount++;
          int newIndex = activity29.index + 1;
          activity29.progressBar.setProgress(newIndex);
          activity29.tvProgress.setText(newIndex + " / " + activity29.hanziList.size());
          for (android.widget.Button optionButton : activity29.optionButtons) optionButton.setEnabled(false);
          new Handler().postDelayed(new PinyinHanziExamRunnable(activity29, 5), 1000);
        } else {
          activity29.soundPlayer.playMatchFail();
          clicked29.setBackgroundResource(R.drawable.bg_btn_wrong);
          for (android.widget.Button optionButton : activity29.optionButtons) {
            if (activity29.currentChar.text.equals(optionButton.getText().toString())) {
              optionButton.setBackgroundResource(R.drawable.bg_btn_correct);
              break;
            }
          }
          // A wrong answer is recorded only outside mistake mode, so practising a saved mistake
          // never adds a second record for it.
          if (!activity29.isMistakeMode) {
            com.melvovex.studybox.repository.HanziRepository.HanziChar wrongChar = activity29.currentChar;
            MistakeStore.addMistake(activity29, new MistakeRecord("YUWEN", "拼音选字", String.valueOf(wrongChar.id), wrongChar.text));
          }
          for (android.widget.Button optionButton : activity29.optionButtons) optionButton.setEnabled(false);
          int newIndex = activity29.index + 1;
          activity29.progressBar.setProgress(newIndex);
          activity29.tvProgress.setText(newIndex + " / " + activity29.hanziList.size());
          // The progress advances even on a wrong answer, and PinyinHanziExamRunnable with code 6
          // is handed to ToastHelper together with the correct character.
          ToastHelper.showForActivity(activity29, activity29.currentChar.text, new PinyinHanziExamRunnable(activity29, 6));
        }
    }
  }
}
