/*
 * Handles clicks on one row of the idiom list. The adapter creates a listener with the row's idiom
 * and a mode. Mode 0 reads the idiom aloud through the activity's speech controller. Any other
 * mode opens the idiom's detail page.
 */
package app.callback;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.IdiomDetailActivity;
import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import com.melvovex.studybox.repository.IdiomRepository;
import com.google.gson.Gson;

/** IdiomListActivity 列表项点击监听器 */
public final class IdiomItemClickListener implements View.OnClickListener {
    /** 0 = 朗读成语, 其他 = 打开成语详情 */
    private final int mode;
    private final IdiomListActivity.IdiomAdapter item;
    private final IdiomRepository.Idiom idiom;

    public IdiomItemClickListener(IdiomListActivity.IdiomAdapter item, IdiomRepository.Idiom idiom, int mode) {
        this.mode = mode;
        this.item = item;
        this.idiom = idiom;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // Speaking is skipped without feedback when the speech controller is null or the
                // idiom text is null or empty.
                if (item.activity.speechController != null && !TextUtils.isEmpty(idiom.text)) {
                    item.activity.speechController.speakText(idiom.text);
                }
                return;
            }
            default: {
                Intent intent = new Intent(item.activity, IdiomDetailActivity.class);
                // The idiom is sent as a Gson JSON string rather than as an object, so the detail
                // page must parse "idiom_json" back into the same type.
                intent.putExtra("idiom_json", new Gson().toJson(idiom));
                item.activity.startActivity(intent);
                return;
            }
        }
    }
}
