/*
 * Shows one English grammar point in detail: its emoji, name, grade and description, plus a card
 * built in code for each rule with its example sentences. onCreate resolves the point first, by
 * exact id or else as the first point for the group key, and finishes with a toast when neither
 * finds one. Only after that does it create quizHelper and fill the views. Favorite stars use the
 * point name as their key for the point, and the point name joined with the rule title for each
 * rule. onDestroy calls stopAll on quizHelper.
 */
package com.melvovex.studybox.activity.English;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;

import app.click.GrammarDetailClickListener;
import app.click.MultiActionClickListener2;
import app.listeners.ActionClickListener;
import app.quiz2.SpeechManager;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;
import app.util.BlankTextFormatter;
import app.util.GradeMapper;

import java.util.ArrayList;
import java.util.List;

public class EnglishGrammarDetailActivity extends AppCompatActivity {

    public static final int DEFAULT_ID = 0;

    public EnglishGrammarRepository.GrammarPoint point;
    public ImageView favoriteButton;
    public SpeechManager quizHelper;

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating: at density 2.75,
     * 14 dp gives 38.5 + 0.5 = 39 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_grammar_detail);
        ActivityUiHelper.setTitleBar(this, "语法详情");

        String pointId = getIntent().getStringExtra("extra_point_id");
        String groupKey = getIntent().getStringExtra("extra_group_key");
        // A group key of the form p|<id> also names a point directly, so "p|abc" yields the id
        // "abc". An id passed as its own extra wins when both are present.
        if (TextUtils.isEmpty(pointId) && groupKey != null && groupKey.startsWith("p|")) {
            pointId = groupKey.substring(2);
        }

        // 按 id 查找语法点
        EnglishGrammarRepository.GrammarPoint found = null;
        // Linear scan over all loaded points that skips null entries and stops at the first equal
        // id, so a duplicate id resolves to the earlier point.
        if (!TextUtils.isEmpty(pointId)) {
            List<EnglishGrammarRepository.GrammarPoint> allPoints = EnglishGrammarRepository.loadGrammarPoints(this);
            for (EnglishGrammarRepository.GrammarPoint candidate : allPoints) {
                if (candidate != null && pointId.equals(candidate.id)) {
                    found = candidate;
                    break;
                }
            }
        }
        point = found;
        // Fallback for an empty id or one that matches nothing: take the first point listed for
        // the group key.
        if (point == null) {
            ArrayList<EnglishGrammarRepository.GrammarPoint> points = EnglishGrammarRepository.getPointsForKey(this, groupKey);
            if (!points.isEmpty()) point = points.get(0);
        }
        // Returning right after finish() keeps the code below away from a null point. quizHelper
        // stays null in that case, which onDestroy checks for.
        if (point == null) {
            Toast.makeText(this, "未找到该语法点信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        quizHelper = new SpeechManager();

        TextView emojiView = (TextView) findViewById(R.id.tv_point_emoji);
        TextView nameView = (TextView) findViewById(R.id.tv_point_name);
        TextView gradeView = (TextView) findViewById(R.id.tv_point_grade);
        TextView descView = (TextView) findViewById(R.id.tv_point_desc);
        favoriteButton = (ImageView) findViewById(R.id.btn_point_favorite);
        LinearLayout rulesLayout = (LinearLayout) findViewById(R.id.layout_rules);
        View quizButton = findViewById(R.id.btn_go_quiz);

        // 基本信息
        emojiView.setText(TextUtils.isEmpty(point.emoji) ? "🔤" : point.emoji);
        nameView.setText(point.name);
        // The raw grade is normalized before being mapped to a title. An empty title hides the
        // chip instead of leaving a blank gap, and both branches set visibility explicitly.
        String grade = EnglishPhraseQuizRepository.gradeTitle(GradeMapper.normalize(point.grade));
        if (TextUtils.isEmpty(grade)) {
            gradeView.setVisibility(View.GONE);
        } else {
            gradeView.setVisibility(View.VISIBLE);
            gradeView.setText(grade);
        }
        if (TextUtils.isEmpty(point.description)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(point.description);
        }

        // 收藏
        String pointTitle = point.name;
        StudyUtils.tintFavorite(favoriteButton, this, "ENGLISH", pointTitle);
        favoriteButton.setOnClickListener(new GrammarDetailClickListener(this, pointTitle, 0));

        // 渲染语法规则卡片列表
        rulesLayout.removeAllViews();
        List<EnglishGrammarRepository.Rule> rules = point.rules;
        // With no rules, one grey placeholder line replaces the cards.
        if (rules == null || rules.isEmpty()) {
            TextView emptyRule = new TextView(this);
            emptyRule.setText("暂无详细规则卡");
            emptyRule.setTextColor(0xFF8A8172);
            emptyRule.setTextSize(14f);
            emptyRule.setPadding(0, dpToPx(20), 0, 0);
            rulesLayout.addView(emptyRule);
        } else {
            for (EnglishGrammarRepository.Rule rule : point.rules) {
                // Null rules are skipped, so there can be fewer cards than rules.size().
                if (rule == null) {
                    continue;
                }

                // 规则卡片容器
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setBackgroundResource(R.drawable.bg_poetry_menu_card);
                card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
                LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                cardLp.bottomMargin = dpToPx(12);
                card.setLayoutParams(cardLp);

                // 规则标题
                if (!TextUtils.isEmpty(rule.title)) {
                    // The header row, and with it the rule's star, is built only when the rule has
                    // a title, so rules without one get no favorite control.
                    LinearLayout headerRow = new LinearLayout(this);
                    headerRow.setOrientation(LinearLayout.HORIZONTAL);
                    headerRow.setGravity(Gravity.CENTER_VERTICAL);

                    TextView titleView = new TextView(this);
                    // Zero width with weight 1 lets the title take all the space left after the
                    // fixed 28 dp star, which keeps the star at the end of the row.
                    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    titleView.setLayoutParams(titleLp);
                    titleView.setText(rule.title);
                    titleView.setTextSize(15f);
                    titleView.setTextColor(0xFF2E2A24);
                    titleView.setTypeface(Typeface.SERIF, Typeface.BOLD);
                    headerRow.addView(titleView);

                    ImageView ruleFavIcon = new ImageView(this);
                    LinearLayout.LayoutParams ruleFavLp = new LinearLayout.LayoutParams(
                            dpToPx(28), dpToPx(28));
                    ruleFavIcon.setLayoutParams(ruleFavLp);
                    ruleFavIcon.setImageResource(R.drawable.ic_star);
                    ruleFavIcon.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
                    // Rule favorites use a composite key, so a point named A with a rule titled B
                    // gives "A · B". This keeps them apart from the point's own favorite, which
                    // uses the bare name. The listener also receives the rule and this icon view.
                    String ruleTitle = point.name + " · " + rule.title;
                    StudyUtils.tintFavorite(ruleFavIcon, this, "ENGLISH", ruleTitle);
                    ruleFavIcon.setOnClickListener(new MultiActionClickListener2(this, ruleTitle, rule, ruleFavIcon, 0));
                    headerRow.addView(ruleFavIcon);

                    card.addView(headerRow);
                }

                // 规则说明
                if (!TextUtils.isEmpty(rule.detail)) {
                    TextView detailView = new TextView(this);
                    LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    detailLp.topMargin = dpToPx(6);
                    detailView.setLayoutParams(detailLp);
                    detailView.setText(rule.detail);
                    detailView.setTextSize(13f);
                    detailView.setTextColor(0xFF8A8172);
                    // Adds dpToPx(3) pixels between lines with multiplier 1, so the extra spacing
                    // scales with screen density.
                    detailView.setLineSpacing(dpToPx(3), 1f);
                    card.addView(detailView);
                }
                // 例句列表
                List<String> samples = rule.samples;
                // The example box is built only for a non-empty list. Empty strings are skipped
                // inside it, so a list holding only empty strings still yields an empty box.
                if (samples != null && !samples.isEmpty()) {
                    LinearLayout examplesBox = new LinearLayout(this);
                    LinearLayout.LayoutParams exLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    exLp.topMargin = dpToPx(8);
                    examplesBox.setLayoutParams(exLp);
                    examplesBox.setOrientation(LinearLayout.VERTICAL);
                    examplesBox.setBackgroundResource(R.drawable.bg_spell_slot);
                    examplesBox.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));

                    for (String sample : rule.samples) {
                        if (TextUtils.isEmpty(sample)) continue;
                        LinearLayout sampleRow = new LinearLayout(this);
                        sampleRow.setOrientation(LinearLayout.HORIZONTAL);
                        sampleRow.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams rowLp2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowLp2.topMargin = dpToPx(4);
                        rowLp2.bottomMargin = dpToPx(4);
                        sampleRow.setLayoutParams(rowLp2);

                        TextView exText = new TextView(this);
                        LinearLayout.LayoutParams exTextLp = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        exText.setLayoutParams(exTextLp);
                        exText.setText(sample);
                        exText.setTextSize(14f);
                        exText.setTextColor(0xFF9A7B3E);
                        exText.setTypeface(Typeface.SERIF);
                        exText.setLineSpacing(dpToPx(2), 1f);
                        sampleRow.addView(exText);

                        ImageView exSpeaker = new ImageView(this);
                        LinearLayout.LayoutParams exSpeakerLp = new LinearLayout.LayoutParams(
                                dpToPx(28), dpToPx(28));
                        exSpeaker.setLayoutParams(exSpeakerLp);
                        exSpeaker.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
                        exSpeaker.setColorFilter(0xFF9A7B3E);
                        exSpeaker.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
                        // The row shows the raw sample, but the speaker button gets
                        // BlankTextFormatter.cleanText of it, computed once here when the row is
                        // built.
                        String toSpeak = BlankTextFormatter.cleanText(sample);
                        exSpeaker.setOnClickListener(new GrammarDetailClickListener(this, toSpeak, 1));
                        sampleRow.addView(exSpeaker);

                        examplesBox.addView(sampleRow);
                    }
                    card.addView(examplesBox);
                }

                // Each card is attached only after all its parts are added, so cards appear in the
                // same order as the rules.
                rulesLayout.addView(card);
            }
        }

        // 跳转练习
        quizButton.setOnClickListener(new ActionClickListener(this, 3));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. The null check covers the early finish in onCreate, where no
        // point was found and quizHelper was never created.
        if (quizHelper != null) quizHelper.stopAll();
    }
}
