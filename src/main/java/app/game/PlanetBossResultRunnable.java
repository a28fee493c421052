/*
 * Builds and shows the result dialog for the boss planet game. The title depends on won, and the
 * message joins the final quality, the achievement with its prefix stripped, and the footer.
 * Replay and exit go through MultiActionRunnable codes 10 and 11. When shards were collected, a
 * vertical list of fact cards taken from the activity's bossState becomes the dialog's custom
 * view.
 */
package app.game;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.PlanetBossActivity;
import app.click.MultiActionRunnable;
import app.quiz2.SpaceFacts;
import app.ui.GameResultDialog;

import java.util.List;

public final class PlanetBossResultRunnable implements Runnable {
    public final PlanetBossActivity activity;
    public final boolean won;
    public final String quality;
    public final String achievement;
    public final String footer;
    public final int shardCount;

    public PlanetBossResultRunnable(PlanetBossActivity activity, boolean won, String quality, String achievement, String footer, int shardCount) {
        this.activity = activity;
        this.won = won;
        this.quality = quality;
        this.achievement = achievement;
        this.footer = footer;
        this.shardCount = shardCount;
    }

    @Override
    public final void run() {
        String title = this.won ? "恭喜！你征服了宇宙" : "被大魔王吃掉啦";
        // replace strips every occurrence of the title prefix, so the prefix plus a name shows as
        // just the name and text without the prefix is unchanged. A null achievement throws here.
        String msg = "最终质量：【 " + this.quality + " 】\n最终成就：" + this.achievement.replace("称号: ", "") + "\n" + this.footer;

        // 用我们的游戏专属弹窗
        GameResultDialog dlg = new GameResultDialog(this.activity);
        dlg.setIconResource(R.drawable.ic_game_planet);
        dlg.titleView.setText(title);
        dlg.messageView.setText(msg);

        // Replay wraps this runnable, while exit wraps the activity.
        dlg.setPositiveButton("再玩一次", new MultiActionRunnable(this, 10));
        dlg.setNegativeButton("先休息啦", new MultiActionRunnable(this.activity, 11));
        dlg.cancelable = false;

        if (this.shardCount > 0) {
            LinearLayout container = new LinearLayout(this.activity);
            container.setOrientation(LinearLayout.VERTICAL);

            TextView factTitle = new TextView(this.activity);
            // The heading caps the unlocked count at 5, so 8 shards reads as 8 collected and 5
            // unlocked.
            int unlockCount = Math.min(this.shardCount, 5);
            String factTitleText = "你收集了 " + this.shardCount + " 个碎片，解锁了 " + unlockCount + " 张宇宙卡片：";
            factTitle.setText(factTitleText);
            factTitle.setTextColor(Color.parseColor("#D8B36A"));
            factTitle.setTextSize(15.0F);
            factTitle.setTypeface(null, Typeface.BOLD);
            factTitle.setPadding(0, 0, 0, 10);
            container.addView(factTitle);

            // randomFacts receives the uncapped shard count. One card is added for each fact it
            // returns, however many that is.
            List<SpaceFacts.Fact> facts = this.activity.bossState.randomFacts(this.shardCount);
            for (int idx = 0; idx < facts.size(); ++idx) {
                SpaceFacts.Fact f = facts.get(idx);

                // 构建 Fact 卡片
                LinearLayout card = new LinearLayout(this.activity);
                // Each card stacks icon, title and body vertically and centered, over a rounded
                // filled background with a 4 px border.
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(40, 40, 40, 40);
                card.setGravity(Gravity.CENTER_HORIZONTAL);
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(30.0F);
                bg.setColor(Color.parseColor("#FFFDE7"));
                bg.setStroke(4, Color.parseColor("#FFD54F"));
                card.setBackground(bg);

                TextView icon = new TextView(this.activity);
                icon.setText(f.icon);
                icon.setTextSize(50.0F);
                card.addView(icon);

                TextView fTitle = new TextView(this.activity);
                fTitle.setText(f.title);
                fTitle.setTextSize(20.0F);
                fTitle.setTextColor(Color.parseColor("#D84315"));
                fTitle.setTypeface(null, Typeface.BOLD);
                fTitle.setPadding(0, 10, 0, 20);
                card.addView(fTitle);

                TextView body = new TextView(this.activity);
                body.setText(f.body);
                body.setTextSize(16.0F);
                body.setTextColor(Color.parseColor("#4E342E"));
                body.setLineSpacing(0.0F, 1.3F);
                card.addView(body);

                // Cards fill the dialog width and wrap their height. The 10 px top
                // margin spaces consecutive cards.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(0, 10, 0, 0);
                card.setLayoutParams(p);

                container.addView(card);
            }

            // With zero or fewer shards no custom view is set, and the dialog shows only the
            // message and buttons.
            dlg.setCustomView(container);
        }

        dlg.show();
    }
}
