/*
 * Turns the text typed or pasted on the custom dictation input screen into a list of words, and
 * also handles that screen's other buttons, with the constructor's mode choosing the action. Mode
 * 0 splits the text into items around pinyin notations, joining runs of single-character notations
 * into one word. It then draws one preview row per item and fills activity.selectedChars and
 * activity.extraList in step with each other. Each notation on a word of valid length is also
 * saved to UserPinyinStore. Modes 1 to 3 pick a listen mode, mode 4 starts the game, mode 5 clears
 * everything, and any other mode opens the help page.
 */
package app.callback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.studybox.activity.WebViewActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationGameActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationInputActivity;
import app.quiz2.UserPinyinStore;
import app.util.PinyinTextParser;
import com.melvovex.studybox.repository.HanziPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public final class CustomDictationInputClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; each instance performs just one of the branches in onClick.
     */
    public final int mode;
    public final CustomDictationInputActivity activity;

    public CustomDictationInputClickListener(CustomDictationInputActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CustomDictationInputActivity activity = this.activity;
        switch (mode) {
        case 0: {
            String text = activity.inputText.getText().toString().trim();
            // The text was trimmed first, so input made only of whitespace also stops here with a
            // hint.
            if (text.isEmpty()) {
                Toast.makeText(activity, "请先粘贴或输入内容哦~", Toast.LENGTH_SHORT).show();
                return;
            }

            // 解析输入，提取带注音的词语
            ArrayList<PinyinTextParser.PinyinItem> parsedItems = new ArrayList<>();
            if (!text.isEmpty()) {
                // Group 1 is the annotated text and group 2 its pinyin. Text between matches goes
                // to parseItems, so no input is dropped.
                Matcher matcher = PinyinTextParser.PINYIN_NOTATION.matcher(text);
                int pos = 0;
                // find(pos) resets the matcher and searches from pos, so the search resumes after
                // the last consumed notation, including any merged ones.
                while (matcher.find(pos)) {
                    // Plain text before a notation is split by parseItems and keeps its place in
                    // parsedItems ahead of the notation's item.
                    if (pos < matcher.start()) {
                        PinyinTextParser.parseItems(text.substring(pos, matcher.start()), parsedItems);
                    }
                    PinyinTextParser.PinyinItem parsed = new PinyinTextParser.PinyinItem();
                    parsed.text = matcher.group(1);
                    // Outer whitespace is trimmed and inner runs collapse to one space, so " ni
                    // hao " becomes "ni hao".
                    parsed.pinyin = matcher.group(2).trim().replaceAll("\\s+", " ");
                    parsedItems.add(parsed);
                    pos = matcher.end();
                    // Merging joins single-character notations only when the next match starts
                    // exactly where the last one ended; any gap, even a space, ends the run. Two
                    // adjacent notations on "你" and "好" become one item "你好" whose pinyin is the
                    // two readings joined by a space.
                    if (matcher.group(1).length() == 1) {
                        // 紧邻的单字注音合并为一个词
                        PinyinTextParser.PinyinItem last = parsedItems.get(parsedItems.size() - 1);
                        int end = matcher.end();
                        while (end < text.length()) {
                            // A fresh matcher is made on each pass, and find(end) looks only from
                            // the end of the previous notation.
                            Matcher next = PinyinTextParser.PINYIN_NOTATION.matcher(text);
                            if (!next.find(end) || next.start() != end
                                    || next.group(1).length() != 1) {
                                break;
                            }
                            last.text = last.text + next.group(1);
                            last.pinyin = last.pinyin + " " + next.group(2).trim().replaceAll("\\s+", " ");
                            end = next.end();
                            // Moving pos past each merged notation keeps the outer loop from
                            // reading it again as a separate item.
                            pos = end;
                        }
                    }
                }
                // Text after the last notation, or the whole text when nothing matched, is still
                // parsed.
                if (pos < text.length()) {
                    PinyinTextParser.parseItems(text.substring(pos), parsedItems);
                }
            }

            // 清除旧的数据
            activity.selectedChars.clear();
            activity.extraList.clear();
            StringBuilder skipped = new StringBuilder();

            // 清除预览区域并显示
            activity.previewLayout.removeAllViews();
            activity.previewTitle.setVisibility(View.VISIBLE);

            // This counter only goes up in the notation branch below, and it feeds the count shown
            // in the final toast.
            int noPinyinCount = 0; // 带注音的词语数量

            for (int idx = 0; idx < parsedItems.size(); idx++) {
                PinyinTextParser.PinyinItem item = parsedItems.get(idx);
                String word = item.text;
                String overridePinyin = item.pinyin; // 词级注音（可能为 null）
                int wc = word.length();
                // Word length is counted in Java chars. An empty item (0) or a word of 5 or more
                // is still previewed, but it is marked red and skipped.
                boolean wordLengthOk = (wc >= 1 && wc <= 4);

                // 有注音用注音，否则查询词语拼音
                String effectivePinyin = (overridePinyin != null) ? overridePinyin : HanziPinyin.getPinyin(word);

                // 构建预览句子行：序号、词语、拼音（带注音用高亮色+标记）
                LinearLayout lineLayout = new LinearLayout(activity);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setGravity(Gravity.CENTER_VERTICAL);
                lineLayout.setPadding(activity.dpToPx(4), activity.dpToPx(6), activity.dpToPx(4), activity.dpToPx(6));

                // 序号
                TextView indexView = new TextView(activity);
                // Numbering is 1-based, so idx 0 shows as "第1词".
                indexView.setText("第" + (idx + 1) + "词");
                indexView.setTextColor(Color.parseColor("#9A7B3E"));
                indexView.setTextSize(14);
                indexView.setTypeface(indexView.getTypeface(), Typeface.BOLD);
                indexView.setMinWidth(activity.dpToPx(56));

                // 词语
                TextView wordView = new TextView(activity);
                wordView.setText(word + "  (" + wc + "字)");
                wordView.setTextSize(18);
                wordView.setTypeface(wordView.getTypeface(), Typeface.BOLD);

                // 拼音（带注音的用高亮+粗体标记）
                TextView pinyinView = new TextView(activity);
                if (overridePinyin != null) {
                    // 带注音的词语：高亮显示拼音
                    pinyinView.setText("  " + overridePinyin);
                    pinyinView.setTextColor(Color.parseColor("#9A7B3E"));
                    pinyinView.setTypeface(null, Typeface.BOLD);
                    // Counts every previewed item with a notation, including over-length ones that
                    // get skipped, so it can differ from the number added.
                    noPinyinCount++;
                } else {
                    if (effectivePinyin != null) {
                        pinyinView.setText("  " + effectivePinyin);
                        pinyinView.setTextColor(Color.parseColor("#9A9184"));
                    } else {
                        pinyinView.setText("  有字暂无拼音");
                        pinyinView.setTextColor(Color.parseColor("#C0503F"));
                    }
                }
                pinyinView.setTextSize(15);

                // 标记不合法的词语
                if (!wordLengthOk) {
                    wordView.setTextColor(Color.parseColor("#C0503F"));
                    skipped.append("「").append(word).append("」超出 1~4 字范围，已跳过\n");
                } else {
                    wordView.setTextColor(Color.parseColor("#2E2A24"));
                }

                lineLayout.addView(indexView);
                lineLayout.addView(wordView);
                lineLayout.addView(pinyinView);
                activity.previewLayout.addView(lineLayout);

                // 检查是否可以加入列表
                boolean canAdd = wordLengthOk && effectivePinyin != null;
                // When the whole word has no reading, it is still accepted if every single
                // character has one. Any one unknown character rejects it.
                if (wordLengthOk && effectivePinyin == null) {
                    // 或者所有字都有拼音
                    boolean allCharsHavePinyin = !word.isEmpty();
                    for (int c = 0; allCharsHavePinyin && c < word.length(); c++) {
                        if (HanziPinyin.getCharPinyin(word.charAt(c)) == null) {
                            allCharsHavePinyin = false;
                        }
                    }
                    canAdd = allCharsHavePinyin;
                }

                if (canAdd) {
                    activity.selectedChars.add(word);
                    // Pushes null when there is no notation, so the two lists keep the same
                    // length.
                    activity.extraList.add(overridePinyin);
                } else if (wordLengthOk) {
                    skipped.append("「").append(word).append("」暂无拼音，已跳过\n");
                }

                // 注音存入 UserPinyinStore
                if (wordLengthOk && overridePinyin != null) {
                    HashMap<String, String> allPinyin =
                            UserPinyinStore.loadUserPinyin(activity);
                    allPinyin.put(word.trim(), overridePinyin.trim());
                    UserPinyinStore.saveUserPinyin(activity, allPinyin);
                    // 刷新 HanziPinyin
                    HanziPinyin.loadOverrides(activity);
                }
            }

            // 显示跳过提示
            if (skipped.length() > 0) {
                activity.warningText.setText(skipped.toString());
                activity.warningText.setVisibility(View.VISIBLE);
            } else {
                activity.warningText.setVisibility(View.GONE);
            }

            // 加载有效词语数量
            if (activity.selectedChars.isEmpty()) {
                activity.startButton.setAlpha(0.6f);
                Toast.makeText(activity, "没有可用的词组，请检查输入",
                        Toast.LENGTH_SHORT).show();
            } else {
                activity.startButton.setAlpha(1.0f);
                // For example, 5 accepted words with 2 noted rows gives "共识别 5 个词（📌2 个带注音）".
                String countMsg = "共识别 " + activity.selectedChars.size() + " 个词";
                if (noPinyinCount > 0) {
                    countMsg += "（📌" + noPinyinCount + " 个带注音）";
                }
                activity.updateStartButton();
                Toast.makeText(activity, countMsg, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case 1: {
            // Modes 1, 2 and 3 set activity.mode to 0, 1 and 2 respectively, then redraw the chips
            // and the start button to match.
            activity.mode = 0;
            activity.refreshChips();
            activity.updateStartButton();
            break;
        }
        case 2: {
            activity.mode = 1;
            activity.refreshChips();
            activity.updateStartButton();
            break;
        }
        case 3: {
            activity.mode = 2;
            activity.refreshChips();
            activity.updateStartButton();
            break;
        }
        case 4: {
            // The current activity.mode travels to the game as "listen_mode", and "is_mistake" is
            // always sent as true.
            Intent intent = new Intent(activity, CustomDictationGameActivity.class);
            intent.putExtra("is_mistake", true);
            intent.putExtra("listen_mode", activity.mode);
            activity.startActivity(intent);
            break;
        }
        case 5: {
            // Mode 5 undoes everything mode 0 builds: the input, preview, warning, both lists and
            // the start button state.
            activity.inputText.setText("");
            activity.inputText.requestFocus();
            activity.previewLayout.removeAllViews();
            activity.previewTitle.setVisibility(View.GONE);
            activity.warningText.setVisibility(View.GONE);
            activity.selectedChars.clear();
            activity.extraList.clear();
            activity.startButton.setAlpha(0.6f);
            activity.updateStartButton();
            Toast.makeText(activity, "已清空", Toast.LENGTH_SHORT).show();
            break;
        }
        default: {
            // Every mode not listed above opens the bundled help page in WebViewActivity.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title", "使用说明");
            intent.putExtra("url", "file:///android_asset/html/custom_dictation_help.html");
            activity.startActivity(intent);
            break;
        }
        }
    }
}
