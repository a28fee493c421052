/*
 * Wraps a non-cancelable update dialog inflated from dialog_update_progress, exposing its views
 * and two caller-set actions. The constructor wires the primary, secondary and tertiary buttons to
 * DialogButtonListener with indices 0, 1 and 2. When clicked, the primary button runs
 * installAction and the other two run laterAction. showDownloadComplete switches the views to the
 * finished-download state.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvovex.studybox.R;

public final class UpdateProgressDialog {
    public final Context context;
    public final AlertDialog dialog;
    public final TextView tvTitle;
    public final TextView tvMessage;
    public final TextView tvProgressText;
    public final TextView btnTertiary;
    public final TextView btnPrimary;
    public final TextView btnSecondary;
    public final ProgressBar pbProgress;
    public final LinearLayout llActions;

    /**
     * Set by the caller and read at click time. laterAction also decides whether
     * showDownloadComplete shows the tertiary button.
     */
    public Runnable laterAction;
    public Runnable installAction;

    public UpdateProgressDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_progress, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvProgressText = (TextView) view.findViewById(R.id.tv_progress_text);
        btnTertiary = (TextView) view.findViewById(R.id.btn_tertiary);
        btnPrimary = (TextView) view.findViewById(R.id.btn_primary);
        btnSecondary = (TextView) view.findViewById(R.id.btn_secondary);
        pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        llActions = (LinearLayout) view.findViewById(R.id.ll_actions);

        // setCancelable(false) means the back key does not dismiss this dialog.
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();

        btnPrimary.setOnClickListener(new DialogButtonListener(this, 0));
        btnSecondary.setOnClickListener(new DialogButtonListener(this, 1));
        btnTertiary.setOnClickListener(new DialogButtonListener(this, 2));
    }

    public final void showDownloadComplete(String newVersion) {
        tvTitle.setText("下载完成");
        // A null version yields just "v" in the message.
        tvMessage.setText("v" + (newVersion != null ? newVersion : "") + " 已就绪，点击「立即安装」完成更新");

        pbProgress.setIndeterminate(false);
        pbProgress.setProgress(100);
        tvProgressText.setText("安装包已下载");

        llActions.setVisibility(View.VISIBLE);
        btnPrimary.setVisibility(View.VISIBLE);
        btnPrimary.setText("立即安装");
        btnSecondary.setVisibility(View.GONE);
        // Reads laterAction now, so it must be set before this call for the "later" button to
        // appear.
        btnTertiary.setVisibility(laterAction != null ? View.VISIBLE : View.GONE);
        btnTertiary.setText("稍后再说");
    }
}
