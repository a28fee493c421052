/*
 * Handles the settings screen's buttons, with the action chosen by the mode given at construction.
 * Both password modes use the same shared preferences file and key, then finish the screen. The
 * pinyin mode opens the custom pinyin manager. The clear mode, also used for unknown modes, counts
 * recordings matched by a RecordingFilter; when there are any, it shows a confirmation dialog
 * whose primary button runs MultiActionRunnable with action 5.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.CustomPinyinManageActivity;
import com.melvovex.studybox.activity.SettingsActivity;
import app.click.MultiActionRunnable;
import app.ui.PaperResultDialog;
import app.quiz2.RecordingFilter;

import java.io.File;

/**
 * SettingsActivity 的按钮点击，用 int 模式区分：
 *
 * <ul>
 *   <li>{@link #MODE_BTN_SAVE_PWD} — 设置访问密码。</li>
 *   <li>{@link #MODE_BTN_CLEAR_PWD} — 取消密码锁定。</li>
 *   <li>{@link #MODE_BTN_PINYIN} — 打开自定义拼音管理。</li>
 *   <li>{@link #MODE_BTN_CLEAR} — 清理所有录音（需二次确认）。</li>
 * </ul>
 */
public final class SettingsClickListener implements View.OnClickListener {

    public static final int MODE_BTN_SAVE_PWD = 0;
    public static final int MODE_BTN_CLEAR_PWD = 1;
    public static final int MODE_BTN_PINYIN = 2;
    public static final int MODE_BTN_CLEAR = 3;

    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case MODE_BTN_SAVE_PWD:
                // 保存密码
                SettingsActivity a = activity;
                // Input is trimmed, so a password made only of spaces counts as empty and is
                // rejected.
                String password = a.passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(a, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Stored under the same file and key that the clear-password mode removes;
                    // apply() writes to disk asynchronously.
                    a.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE)
                            .edit().putString("parent_password", password).apply();
                    Toast.makeText(a, "密码设置成功", Toast.LENGTH_SHORT).show();
                    a.finish();
                }
                break;

            case MODE_BTN_CLEAR_PWD:
                // 取消密码
                a = activity;
                // Removing an absent key has no effect, so this path shows the same toast and
                // finishes even when no password was set.
                a.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE)
                        .edit().remove("parent_password").apply();
                Toast.makeText(a, "已取消密码锁定", Toast.LENGTH_SHORT).show();
                a.finish();
                break;

            case MODE_BTN_PINYIN:
                // 自定义拼音管理入口
                Context ctx = activity;
                ctx.startActivity(new Intent(ctx, CustomPinyinManageActivity.class));
                break;

            case MODE_BTN_CLEAR:
            default:
                // 清理所有录音
                a = activity;
                // listFiles returns null when the directory is missing or cannot be read, and that
                // case counts as zero recordings.
                File[] files = a.recordingManager.getRecordingDir().listFiles(new RecordingFilter(0));
                int count = files == null ? 0 : files.length;
                if (count == 0) {
                    Toast.makeText(a, "当前没有跟读录音", Toast.LENGTH_SHORT).show();
                    // This break leaves the switch before the dialog is built.
                    break;
                }
                PaperResultDialog dialog = new PaperResultDialog(a);
                dialog.setBadgeResource(R.drawable.ic_phonics);
                dialog.setTitle("清理录音");
                dialog.setMessage("确定清理所有自然拼读跟读录音吗？\n清理后无法恢复。");
                dialog.setPrimaryButton("确定清理", new MultiActionRunnable(a, 5));
                dialog.setSecondaryButton("取消", null);
                dialog.show();
                break;
        }
    }
}
