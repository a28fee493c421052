/*
 * Handles three kinds of confirm or toggle clicks, chosen by mode, by casting the four generic
 * Object fields and the view field to the types that branch expects. Mode 0 toggles a grammar rule
 * favorite, then updates its icon and toast from the stored state. Mode 1 copies three spinner
 * positions into a poetry menu's filters and closes the dialog. Any other mode validates a
 * nickname, saves it with the chosen avatar to shared preferences, notifies a callback and closes
 * the dialog. A listener built with the wrong argument types for its mode fails with
 * ClassCastException when clicked.
 */
package app.click;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.melvovex.studybox.activity.English.EnglishGrammarLearnActivity;
import com.melvovex.studybox.repository.EnglishGrammarRepository;

import menu.PoetryBookCallback;
import menu.PoetryMenuView;
import app.stats.StudyUtils;
import app.study.FavoriteStore;
import app.ui.AvatarProfile;
import app.ui.SpinnerHelper;
import app.util.TextNormalizer;

/**
 * 捕获多个对象的点击监听器，按 {@code mode} 区分：
 * <ol start="0">
 *   <li><b>mode 0</b> —— EnglishGrammarLearnActivity 语法规则收藏按钮。</li>
 *   <li><b>mode 1</b> —— 三个下拉框对话框的“确认”按钮（写回筛选条件、刷新并关闭对话框）。</li>
 *   <li><b>其他</b> —— 头像昵称对话框的“确认”按钮（校验昵称、保存、回调并关闭对话框）。</li>
 * </ol>
 */
public final class DialogConfirmClickListener implements View.OnClickListener {

    public final int mode;

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Holds the icon in mode 0 and the dialog in the other modes; the KeyEvent.Callback type lets
     * it hold either a View or a Dialog.
     */
    public final KeyEvent.Callback view;

    public DialogConfirmClickListener(Object first, Object second,
                                      Object third, Object fourth,
                                      KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // 语法规则收藏按钮
                EnglishGrammarLearnActivity host = (EnglishGrammarLearnActivity) first;
                String key = (String) second;
                EnglishGrammarRepository.Rule rule = (EnglishGrammarRepository.Rule) third;
                EnglishGrammarRepository.GrammarPoint point = (EnglishGrammarRepository.GrammarPoint) fourth;
                ImageView icon = (ImageView) view;

                // The favorite is keyed by key, and the last argument links it back to its grammar
                // point as "p|" plus the point id, so point 12 gives "p|12".
                StudyUtils.toggleFavorite(host, "ENGLISH", "\u8bed\u6cd5\u7ec3\u4e60", key, rule.detail,
                        "grammar_rule", new StringBuilder("p|").append(point.id).toString());
                // Both the tint and the toast read the store after the toggle, so they show the
                // new state.
                StudyUtils.tintFavorite(icon, host, "ENGLISH", key);
                Toast.makeText(host,
                        FavoriteStore.isFavorite(host, "ENGLISH", key)
                                ? "\u5df2\u6536\u85cf\u8be5\u8bed\u6cd5\u89c4\u5219"
                                : "\u5df2\u53d6\u6d88\u6536\u85cf", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                // 下拉框对话框 —— confirm 按钮监听器
                SpinnerHelper.SpinnerItem científica = (SpinnerHelper.SpinnerItem) first;
                Spinner scopeSpinner = (Spinner) second;
                Spinner gradeSpinner = (Spinner) third;
                Spinner difficultySpinner = (Spinner) fourth;
                AppCompatDialog scienceDialog = (AlertDialog) view;

                // Raw positions are stored, so each filter value depends on the order of the items
                // in its spinner.
                int selectedScope = scopeSpinner.getSelectedItemPosition();
                int selectedGrade = gradeSpinner.getSelectedItemPosition();
                int selectedDifficulty = difficultySpinner.getSelectedItemPosition();
                // The first argument must be a PoetryBookCallback, and its menu receives the
                // filters.
                PoetryBookCallback cb = (PoetryBookCallback) científica;
                PoetryMenuView menu = cb.menu;
                menu.scopeType = selectedScope;
                menu.gradeFilter = selectedGrade;
                menu.difficultyFilter = selectedDifficulty;
                // All three filters are written before the refresh, so the text reflects them
                // together.
                menu.refreshFilterText();
                scienceDialog.dismiss();
                break;
            }
            default: {
                // 头像昵称对话框 —— confirm 按钮监听器
                EditText nameInput = (EditText) first;
                Context ctx = (Context) second;
                AvatarProfile.SelectedAvatar selectedAvatar = (AvatarProfile.SelectedAvatar) third;
                AvatarProfile.AvatarPickListener callback = (AvatarProfile.AvatarPickListener) fourth;
                AppCompatDialog dialog = (AlertDialog) view;

                String rawName = nameInput.getText().toString();
                String name = TextNormalizer.normalizeText(rawName);
                // Each failed check shows a toast and returns before dismiss, leaving the dialog
                // open for another try.
                if (name.isEmpty()) {
                    Toast.makeText(ctx, "\u540d\u5b57\u4e0d\u80fd\u4e3a\u7a7a\u54e6~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Counting code points rather than chars makes a character outside the BMP count
                // once; for example, eight characters pass and nine fail.
                int codepointCount = name.codePointCount(0, name.length());
                if (codepointCount > 8) {
                    Toast.makeText(ctx, "\u6635\u79f0\u6700\u591a 8 \u4e2a\u5b57\u54e6~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The whole normalized name must match alnumPattern, not just contain a match.
                if (!TextNormalizer.alnumPattern.matcher(name).matches()) {
                    Toast.makeText(ctx,
                            "\u6635\u79f0\u53ea\u80fd\u7528\u4e2d\u6587\u3001\u5b57\u6bcd\u6216\u6570\u5b57\u54e6~",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                Resources res = ctx.getResources();
                // selectedIndex must be a valid index into avatarResIds.
                int avatarResId = AvatarProfile.avatarResIds[selectedAvatar.selectedIndex];
                // Stores the resource entry name instead of the numeric id; numeric resource ids
                // are not stable across builds, but the name is.
                String avatarName = res.getResourceEntryName(avatarResId);
                // apply() writes in the background; the normalized name is what is saved, along
                // with a flag marking that the user set it.
                ctx.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE).edit()
                        .putString("user_name", name)
                        .putString("user_avatar", avatarName)
                        .putBoolean("user_name_customized", true)
                        .apply();

                // The callback is optional, and the dialog closes either way.
                if (callback != null) {
                    callback.onAvatarPicked(avatarResId, name);
                }
                dialog.dismiss();
                break;
            }
        }
    }
}
