/*
 * Click handler for the grammar detail screen. Mode 0 toggles the favorite for the current grammar
 * point, then refreshes the favorite button and the toast from the stored state. Any other mode
 * passes keyString to the screen's quiz helper to be spoken.
 */
package app.click;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.English.EnglishGrammarDetailActivity;

import app.stats.StudyUtils;
import app.study.FavoriteStore;

/**
 * EnglishGrammarDetailActivity 的点击监听器，按 {@code mode} 区分：
 * <ul>
 *   <li><b>mode 0</b> —— 收藏按钮：切换语法点收藏状态、刷新图标并提示</li>
 *   <li><b>其他</b> —— 把 {@code keyString} 交给 {@code quizHelper} 朗读（两者均非空时）</li>
 * </ul>
 */
public final class GrammarDetailClickListener implements View.OnClickListener {

    public final int mode;

    public final EnglishGrammarDetailActivity activity;
    public final String keyString;

    public GrammarDetailClickListener(EnglishGrammarDetailActivity activity,
                                      String keyString,
                                      int mode) {
        this.mode = mode;
        this.activity = activity;
        this.keyString = keyString;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // 收藏按钮
                EnglishGrammarDetailActivity host = activity;
                String lambdaKey = keyString;
                // The favorite is keyed by keyString and linked to its source as "p|" plus the id
                // of host.point, which is read at click time.
                StudyUtils.toggleFavorite(host, "ENGLISH",
                        "语法练习", lambdaKey,
                        host.point.description, "grammar",
                        new StringBuilder("p|").append(host.point.id).toString());
                StudyUtils.tintFavorite(host.favoriteButton, host,
                        "ENGLISH", lambdaKey);
                // The toast checks the store after the toggle, so it reports the result of this
                // click.
                Toast.makeText(host,
                        FavoriteStore.isFavorite(host, "ENGLISH",
                                lambdaKey) ? "已收藏该语法点" : "已取消收藏",
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                // 朗读按钮
                EnglishGrammarDetailActivity host = activity;
                String lambdaRuleKey = keyString;
                // Nothing happens if the helper is not set up yet or the text is null or empty.
                if (host.quizHelper != null && !TextUtils.isEmpty(lambdaRuleKey)) {
                    // Passes a fixed level of 4 and no callback, so nothing follows when speech
                    // ends.
                    host.quizHelper.speakEnglishWithLevel(lambdaRuleKey, 4, null);
                }
                break;
            }
        }
    }
}
