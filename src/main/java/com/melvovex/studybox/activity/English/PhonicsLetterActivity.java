/*
 * Full-screen phonics study page that gathers the letters of every unit into one list and shows
 * each letter as a swipeable card in a ViewPager2, with a horizontal strip of letter buttons kept
 * in step below it. Both adapters hold the same list object, so index i in the pager is also index
 * i in the strip. Each page change moves the strip highlight, stops an active recording and resets
 * the record panel held in recordWidget. The player and recorder are created in onCreate and
 * stopped in onDestroy, and each card or strip click is handed to a listener object given the
 * adapter plus the item, letter or holder.
 */
package com.melvovex.studybox.activity.English;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PhonicsRepository;

import app.click.ClickDispatcher;
import app.click.ItemLongClickListener;
import app.click.PhonicsLetterClickListener;
import app.listeners.MultiActionClickListener;
import app.quiz2.PhonicsPlayer;
import app.quiz2.ProgressStore;
import app.quiz2.SimpleRecorder;
import app.ui.RecordButtonAnimator;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏学习页——左右滑动切换字母
 */
public class PhonicsLetterActivity extends AppCompatActivity {

    public static final int DEFAULT_PAGE = 0;
    public ViewPager2 viewPager;
    public LetterCardAdapter letterCardAdapter;
    public LetterNavAdapter letterNavAdapter;
    public RecyclerView navRecyclerView;

    /**
     * Raw list of PhonicsRepository.PhonicsLetter items. It is the same object given to both
     * adapters, so changing it changes what both show.
     */
    public ArrayList letterList;
    public PhonicsPlayer phonicsPlayer;
    public SimpleRecorder recorder;
    public ProgressStore settings;
    // 当前处于录音状态的跟读面板
    public RecordButtonAnimator recordWidget;
    /**
     * Read once in onCreate, with true when the preference is absent, and applied to the hint line
     * each time a card is bound.
     */
    public boolean hintEnabled;

    // ── 统一 key 格式 ─────────────────────────────────────────

    public String buildLetterKey(String letter) {
        // Builds the recorder key for one letter, e.g. "B" gives "letter_B". Case is kept, so "b"
        // and "B" would map to different recordings.
        return "letter_" + letter;
    }

    // ── 生命周期 ──────────────────────────────────────────────

    @Override
    public void onDestroy() {
        // Activity 销毁时停止所有播放/录制
        if (phonicsPlayer != null) {
            // The player is stopped first and only then is its online member released, and only
            // when that member exists.
            phonicsPlayer.stopAndRelease();
            if (phonicsPlayer.online != null) phonicsPlayer.online.release();
        }
        if (recorder != null) {
            // Recording is stopped before super.onDestroy so nothing keeps capturing after the
            // page is gone.
            recorder.stopAll();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics_letter);
        ActivityUiHelper.setTitleBar(this, "自然拼读 · 学习");

        // settings must exist before hintEnabled is read from its prefs on the next line.
        settings = new ProgressStore(this);
        hintEnabled = settings.prefs.getBoolean("hint_enabled", true);
        phonicsPlayer = new PhonicsPlayer(this);
        recorder = new SimpleRecorder(this);

        // 汇总所有单元的字母
        ArrayList list = new ArrayList<>();
        // Units are joined in the order buildUnits returns them, and that order fixes each
        // letter's page index. A letter that appears in two units appears twice.
        for (PhonicsRepository.PhonicsUnit unit : PhonicsRepository.buildUnits()) {
            list.addAll(unit.letterList);
        }
        letterList = list;
        // The pager adapter gets list and the strip adapter gets letterList, which point to the
        // same object.
        letterCardAdapter = new LetterCardAdapter(list);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(letterCardAdapter);

        navRecyclerView = findViewById(R.id.recycler_nav);
        navRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        letterNavAdapter = new LetterNavAdapter(letterList);
        navRecyclerView.setAdapter(letterNavAdapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // 更新导航高亮
                letterNavAdapter.notifyItemChanged(letterNavAdapter.selectedIndex);
                letterNavAdapter.selectedIndex = position;
                letterNavAdapter.notifyItemChanged(position);
                navRecyclerView.smoothScrollToPosition(position);

                // 停止正在进行的录音，并将上一个跟读面板切回待机
                if (recorder != null && recorder.recording) {
                    recorder.stopRecording();
                }
                if (recordWidget != null) {
                    recordWidget.showIdle();
                    // Clearing the reference stops the next page change from resetting the same
                    // panel again.
                    recordWidget = null;
                }

            }
        });

        // 若带有字母参数，定位到对应字母
        String targetLetter = getIntent().getStringExtra("extra_letter");
        // Matching ignores case and the first match wins, so "b" opens the first "B" card. If
        // nothing matches, the pager stays on the first page.
        if (targetLetter != null && !targetLetter.isEmpty()) {
            int index = -1;
            for (int i = 0; i < letterList.size(); i++) {
                PhonicsRepository.PhonicsLetter item = (PhonicsRepository.PhonicsLetter) letterList.get(i);
                if (item != null && item.letter != null && item.letter.equalsIgnoreCase(targetLetter)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                // The page callback is already registered, so the strip highlight follows this
                // jump just as it follows a swipe.
                viewPager.setCurrentItem(index, false);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 内部 Adapter
    // ═══════════════════════════════════════════════════════════

    public final class LetterCardAdapter extends RecyclerView.Adapter {
        public final PhonicsLetterActivity activity = PhonicsLetterActivity.this;
        public final List<PhonicsRepository.PhonicsLetter> letters;

        /**
         * Keeps a reference to the given list without copying it.
         */
        public LetterCardAdapter(ArrayList letters) {
            this.letters = letters;
        }

        @Override
        public int getItemCount() {
            return letters.size();
        }

        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext())
                    .inflate(R.layout.item_phonics_letter_card, p, false);
            return new LetterCardHolder(v);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates LetterCardHolder.
            LetterCardHolder h = (LetterCardHolder) holder;
            PhonicsRepository.PhonicsLetter item = letters.get(position);
            String letter = item.letter;

            h.letterText.setText(letter);
            h.letterNamePhonetic.setText(item.letterNamePhonetic);
            h.phonicsSound.setText(item.phonicsSound);
            h.iconText.setText(item.exampleWord.icon);
            h.wordText.setText(item.exampleWord.word);
            h.wordPhonetic.setText(item.exampleWord.phonetic);
            h.wordChinese.setText(item.exampleWord.cnMean);
            h.hintText.setText("谐音：" + item.chineseHint);
            h.hintText.setVisibility(hintEnabled ? View.VISIBLE : View.GONE);

            // 每次绑定时，将跟读反馈面板统一恢复为待机状态
            h.recordHolder.showIdle();

            // 每次绑定时，根据是否已有录音来设置回放按钮的可见性
            h.replayButton.setVisibility(recorder.hasRecording(buildLetterKey(letter)) ? View.VISIBLE : View.GONE);

            // 绑定各区域的点击事件
            h.letterLayout.setOnClickListener(new PhonicsLetterClickListener(this, item, 0));
            h.phonicsLayout.setOnClickListener(new ClickDispatcher(this, item, letter));
            h.recordHolder.button.setOnClickListener(new ClickDispatcher(this, letter, h, 8));
            h.replayButton.setOnClickListener(new MultiActionClickListener(11, this, letter));
            h.replayButton.setOnLongClickListener(new ItemLongClickListener(this, letter, h, 1));
            h.wordLayout.setOnClickListener(new PhonicsLetterClickListener(this, item, 1));
        }

        public final class LetterCardHolder extends RecyclerView.ViewHolder {
            public TextView letterText, letterNamePhonetic, phonicsSound, iconText, wordText,
                    wordPhonetic, wordChinese, hintText;
            public View replayButton, letterLayout, phonicsLayout, wordLayout;
            public RecordButtonAnimator recordHolder;

            public LetterCardHolder(@NonNull View v) {
                super(v);
                letterText = v.findViewById(R.id.tv_letter);
                letterNamePhonetic = v.findViewById(R.id.tv_letter_name_phonetic);
                phonicsSound = v.findViewById(R.id.tv_phonics_sound);
                iconText = v.findViewById(R.id.tv_icon);
                wordText = v.findViewById(R.id.tv_word);
                wordPhonetic = v.findViewById(R.id.tv_word_phonetic);
                wordChinese = v.findViewById(R.id.tv_word_cn);
                hintText = v.findViewById(R.id.tv_hint);
                replayButton = v.findViewById(R.id.btn_replay);
                letterLayout = v.findViewById(R.id.layout_letter);
                phonicsLayout = v.findViewById(R.id.layout_phonics);
                wordLayout = v.findViewById(R.id.layout_word);

                // The record button, its icon, its label and the wave view are wrapped together,
                // so showIdle and other state changes update them as one.
                recordHolder = new RecordButtonAnimator(
                        v.findViewById(R.id.btn_record),
                        v.findViewById(R.id.iv_record_icon),
                        (TextView) v.findViewById(R.id.tv_record_text),
                        v.findViewById(R.id.ll_wave)
                );
            }
        }
    }

    // ── 字母导航 Adapter ──────────────────────────────────────────────────
    public final class LetterNavAdapter extends RecyclerView.Adapter {
        public final PhonicsLetterActivity activity = PhonicsLetterActivity.this;
        public final List<PhonicsRepository.PhonicsLetter> letters;
        /**
         * Starts at 0 to match the pager's first page. It changes only in onPageSelected.
         */
        public int selectedIndex = 0;

        public LetterNavAdapter(List<PhonicsRepository.PhonicsLetter> letters) {
            this.letters = letters;
        }

        @Override
        public int getItemCount() {
            return letters.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_train_carriage, p, false);
            return new LetterNavHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LetterNavHolder h = (LetterNavHolder) holder;
            PhonicsRepository.PhonicsLetter item = letters.get(position);

            // Only the first character is shown, which requires a non-empty letter string; e.g.
            // "Sh" shows "S".
            h.letterText.setText(item.letter.substring(0, 1));

            // 选中态：白色且有阴影抬起，未选中态：灰色无阴影
            if (position == selectedIndex) {
                h.letterText.setSelected(true);
                h.letterText.setTextColor(Color.WHITE);
                h.letterText.setElevation(4f); // 选中时有立体感
            } else {
                h.letterText.setSelected(false);
                h.letterText.setTextColor(Color.parseColor("#555555"));
                h.letterText.setElevation(0f);
            }

            // 隐藏最后一节车厢的连接线
            if (position == letters.size() - 1) {
                h.connector.setVisibility(View.GONE);
            } else {
                h.connector.setVisibility(View.VISIBLE);
            }

            // The listener gets the adapter and the holder, not a fixed position, along with its
            // own action code.
            h.itemView.setOnClickListener(new MultiActionClickListener(12, this, h));
        }

        public final class LetterNavHolder extends RecyclerView.ViewHolder {
            public TextView letterText;
            public View connector;

            public LetterNavHolder(@NonNull View v) {
                super(v);
                letterText = v.findViewById(R.id.tv_letter);
                connector = v.findViewById(R.id.view_connector);
            }
        }
    }

    // ── 权限 ──────────────────────────────────────────────────

    @Override
    public void onRequestPermissionsResult(int rc, @NonNull String[] p, @NonNull int[] r) {
        super.onRequestPermissionsResult(rc, p, r);
        // 2001：录音权限请求码
        if (rc == 2001) {
            if (r.length > 0 && r[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, "已获得录音权限，请再点一次录音", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "需要录音权限才能跟读", Toast.LENGTH_SHORT).show();
        }
    }
}
