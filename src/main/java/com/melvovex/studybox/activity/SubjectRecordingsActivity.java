/*
 * Lists saved recordings for one subject as a single RecyclerView that mixes group header rows
 * with recording cards. It lists all subjects when the "extra_subject" extra is missing or empty.
 * On every resume, refreshRecordings reloads records from RecordingStore, groups them by subject
 * and meaning, and rebuilds the flat items list that the inner adapter reads by position. The
 * adapter shares items, subject and selectedId with the activity. selectedId marks the playing
 * card and is cleared on pause once playback stops.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import app.listeners.RecordingItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.quiz2.SimpleRecorder;

import app.stats.StudyUtils;
import app.study.WordRecord;
import app.study.RecordingStore;

import app.util.ActivityUiHelper;

public class SubjectRecordingsActivity extends AppCompatActivity {

    public String                subject;
    public SimpleRecorder         player;
    public View                  emptyView;
    public RecyclerView          recyclerView;
    public RecordingAdapter      adapter;
    /**
     * Flat list the adapter indexes by position: each group adds one header entry followed by its
     * recordings, so a position is not the same as a record index.
     */
    public final ArrayList<RecordingListItem> items = new ArrayList<>();
    /**
     * Matched against each record's word field when a card is bound; null means no card is drawn
     * as playing.
     */
    public String                selectedId; // 正在播放的录音 id

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_recordings);

        subject = getIntent().getStringExtra("extra_subject");
        // An empty or absent extra becomes the "ALL" value, which later changes the title, the
        // header prefixes and the card subtitles.
        if (TextUtils.isEmpty(subject)) subject = "ALL";

        String title;
        if ("ALL".equals(subject)) {
            title = "我的录音";
        } else {
            String subjectName = subject;
            // 无法识别的科目保留原始名称
            try {
                subjectName = StudyUtils.subjectName(StudyUtils.subjectId(subjectName));
            } catch (Exception ignored) {
            }
            title = subjectName + "录音";
        }
        ActivityUiHelper.setTitleBar(this, title);

        player = new SimpleRecorder(this);

        emptyView    = findViewById(R.id.layout_empty);
        recyclerView = findViewById(R.id.recycler_recordings);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordingAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading on every resume, not once in onCreate, picks up recordings added or removed
        // while another screen was in front.
        refreshRecordings();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (player != null) {
            player.stopPlayback();
        }
        // Cleared after playback stops so that, when onResume rebinds the list, no card is still
        // drawn as playing.
        selectedId = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopAll();
        }
    }

    /**
     * Builds items in two passes. It first buckets records under the key subject + "#" + meaning,
     * where an empty meaning becomes "其它". It then emits one header and that group's records for
     * each bucket, in the order each group's first record appeared. Example: A(math, "加法"),
     * B(math, ""), C(math, "加法") give the keys "math#加法" and "math#其它". The result is header "加法"
     * with count 2, then A, C, then header "其它" with count 1, then B.
     */
    public final void refreshRecordings() {
        ArrayList<WordRecord> records = RecordingStore.filterRecordings(this, subject);

        LinkedHashMap<String, List<WordRecord>> groupMap = new LinkedHashMap<>();
        for (WordRecord r : records) {
            // A null subject keys as the empty string; keeping the subject in the key stops two
            // subjects that share a meaning from merging in the ALL view.
            String groupKey = (r.subject != null ? r.subject : "") + "#" + (TextUtils.isEmpty(r.meaning) ? "其它" : r.meaning);
            List<WordRecord> group = groupMap.get(groupKey);
            if (group == null) {
                group = new ArrayList<>();
                groupMap.put(groupKey, group);
            }
            group.add(r);
        }

        boolean showSubjectInGroup = "ALL".equals(subject);
        items.clear();
        for (List<WordRecord> group : groupMap.values()) {
            // A group list is created only when a record is added to it, so every group has at
            // least one record and get(0) cannot fail.
            WordRecord first = group.get(0);
            String groupName = TextUtils.isEmpty(first.meaning) ? "其它" : first.meaning;
            String subjectPrefix = "";
            // Only the ALL view prefixes the header with the subject name; a single-subject screen
            // already names it in the title. If the lookup throws, the raw subject string is kept.
            if (showSubjectInGroup) {
                String subjectName = first.subject;
                try {
                    subjectName = StudyUtils.subjectName(StudyUtils.subjectId(subjectName));
                } catch (Exception ignored) {
                }
                subjectPrefix = subjectName + " · ";
            }
            items.add(new RecordingListItem(subjectPrefix + groupName, group.size()));
            for (WordRecord r : group) {
                items.add(new RecordingListItem(r));
            }
        }

        // Emptiness is judged from records; with no records, items is empty too, so the
        // placeholder replaces the list.
        boolean empty = records.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);

        // A full reset is used because header positions shift whenever any group grows or shrinks.
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row: either a header made from a title and record count, with recording left null,
     * or a card wrapping one record, with title null and count 0. isHeader says which fields hold
     * values.
     */
    public static final class RecordingListItem {
        public final boolean isHeader;
        public final String title;
        public final int count;
        public final WordRecord recording;

        public RecordingListItem(String title, int count) {
            this.isHeader = true;
            this.title = title;
            this.count = count;
            this.recording = null;
        }

        public RecordingListItem(WordRecord recording) {
            this.isHeader = false;
            this.title = null;
            this.count = 0;
            this.recording = recording;
        }
    }

    /**
     * Renders items with two view types. onBindViewHolder casts the holder by isHeader, which
     * relies on getItemViewType and onCreateViewHolder using the same mapping.
     */
    public final class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final SubjectRecordingsActivity activity = SubjectRecordingsActivity.this;

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_CARD   = 1;

        @Override
        public final int getItemViewType(int position) {
            return items.get(position).isHeader ? TYPE_HEADER : TYPE_CARD;
        }

        @Override
        public final int getItemCount() { return items.size(); }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                return new GroupHeaderViewHolder(inflater.inflate(R.layout.item_recording_group_header, parent, false));
            }
            return new RecordingCardViewHolder(inflater.inflate(R.layout.item_collect_card, parent, false));
        }

        public final class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
            public final TextView groupNameView;
            public final TextView groupCountView;
            public GroupHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                groupNameView  = itemView.findViewById(R.id.tv_rec_group_name);
                groupCountView = itemView.findViewById(R.id.tv_rec_group_count);
            }
        }

        public final class RecordingCardViewHolder extends RecyclerView.ViewHolder {
            public final TextView tagView;
            public final TextView titleView;
            public final TextView subtitleView;
            public final TextView sourceView;
            public final View     speakButton;
            public final View     readButton;
            public final ImageView deleteButton;

            public RecordingCardViewHolder(@NonNull View itemView) {
                super(itemView);
                tagView       = itemView.findViewById(R.id.tv_card_tag);
                titleView     = itemView.findViewById(R.id.tv_card_title);
                subtitleView  = itemView.findViewById(R.id.tv_card_subtitle);
                sourceView    = itemView.findViewById(R.id.tv_card_source);
                speakButton   = itemView.findViewById(R.id.btn_card_speak);
                readButton    = itemView.findViewById(R.id.btn_card_read);
                deleteButton  = itemView.findViewById(R.id.btn_card_delete);
            }
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecordingListItem item = items.get(position);

            if (item.isHeader) {
                GroupHeaderViewHolder g = (GroupHeaderViewHolder) holder;
                g.groupNameView.setText(item.title);
                g.groupCountView.setText(item.count + " 条");
                return;
            }

            RecordingCardViewHolder h = (RecordingCardViewHolder) holder;
            WordRecord record = item.recording;

            h.tagView.setVisibility(View.GONE);
            h.titleView.setText(TextUtils.isEmpty(record.example) ? "跟读录音" : record.example);

            String subtitle = "";
            // In the ALL view the subtitle stays empty and is hidden, because the group header
            // already shows subject and meaning. Otherwise it shows the resolved subject name,
            // plus " · meaning" when a meaning is set.
            if (!"ALL".equals(subject)) {
                subtitle = record.subject;
                try {
                    subtitle = StudyUtils.subjectName(StudyUtils.subjectId(subtitle));
                } catch (Exception ignored) {
                }
                if (!TextUtils.isEmpty(record.meaning)) subtitle += " · " + record.meaning;
            }
            h.subtitleView.setText(subtitle);
            h.subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

            String dateStr = "";
            // A createdAt of 0 or less hides the line. Otherwise the epoch milliseconds are read
            // in the default time zone, giving yyyy-MM-dd HH:mm. Calendar.MONTH is zero-based,
            // hence the +1, and Locale.US keeps the digits ASCII.
            if (record.createdAt > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(record.createdAt);
                String datePart = String.format(Locale.US, "%04d-%02d-%02d",
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                String timePart = String.format(Locale.US, "%02d:%02d",
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                dateStr = datePart + " " + timePart;
            }
            h.sourceView.setText(dateStr);
            h.sourceView.setVisibility(TextUtils.isEmpty(h.sourceView.getText()) ? View.GONE : View.VISIBLE);

            // A record with a null word never counts as playing, even when selectedId is also
            // null.
            boolean playing = record.word != null && record.word.equals(selectedId);
            h.speakButton.setScaleX(playing ? 1.15f : 1.0f);
            h.speakButton.setScaleY(playing ? 1.15f : 1.0f);
            // The icon is taken as the first child of speakButton when it is a ViewGroup; that
            // child must be an ImageView or the cast throws, and with no child the tint step is
            // skipped.
            ImageView iconView = h.speakButton instanceof ViewGroup && ((ViewGroup) h.speakButton).getChildCount() > 0 ? (ImageView) ((ViewGroup) h.speakButton).getChildAt(0) : null;
            if (iconView != null) {
                if (playing) {
                    iconView.setColorFilter(0xFFC0503F);
                } else {
                    iconView.clearColorFilter();
                }
            }
            // All three listeners use one class and differ only by action code: 0 on the speak
            // button, 1 on delete, 2 on the whole card. Each one gets this adapter and the bound
            // record.
            h.speakButton.setOnClickListener(new RecordingItemClickListener(this,record,0));

            h.readButton.setVisibility(View.GONE);

            h.deleteButton.setOnClickListener(new RecordingItemClickListener(this,record,1));

            h.itemView.setOnClickListener(new RecordingItemClickListener(this,record,2));
        }

    }

}
