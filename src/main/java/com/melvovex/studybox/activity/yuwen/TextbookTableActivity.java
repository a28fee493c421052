/*
 * Shows the character or word table for the current textbook volume in one of three modes: 0 is
 * the writing table, 1 the reading table with pinyin, and 2 the word table. onCreate reads the
 * start mode, gives each tab a listener carrying its mode number, builds the adapter, then calls
 * updateTabs and refreshTable. refreshTable loads data from HanziRepository for the current volume
 * and hands it to TableAdapter. The adapter flattens it into TableItems (header, lesson titles,
 * rows, empty placeholder) and renders each row as tokens with a favourite star. The activity and
 * the adapter each keep their own mode field, so refreshTable copies it into the adapter before
 * loading data.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.WordGroup;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.callback.TextbookModeClickListener;
import app.callback.TextbookWordCardClickListener;
import app.callback.TextbookWordClickListener;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;

public class TextbookTableActivity extends AppCompatActivity {

  public static final int DEFAULT_MODE = 0;

  public TextView bookLabel;
  public View tableCard;

  public TextView writeTab;
  public TextView readTab;
  public TextView wordsTab;

  public RecyclerView recyclerTable;
  public TableAdapter adapter;

  /**
   * Current mode (0, 1 or 2); it drives the tab highlight, the frame drawable, the data source and
   * the header title.
   */
  public int mode = DEFAULT_MODE;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_textbook_table);
    ActivityUiHelper.setTitleBar(this, "课本生字表");

    // Only 1 or 2 is taken from the extra; a missing extra or any other value leaves mode at 0, so
    // an extra of 5 opens the writing table.
    int startMode = getIntent().getIntExtra("extra_start_mode", DEFAULT_MODE);
    if (startMode == 1 || startMode == 2) {
      mode = startMode;
    }

    bookLabel = findViewById(R.id.tv_current_book);
    tableCard = findViewById(R.id.table_card);

    writeTab = findViewById(R.id.tab_write);
    readTab = findViewById(R.id.tab_read);
    wordsTab = findViewById(R.id.tab_words);

    // The numbers given to the listeners match the comparisons in updateTabs: 0 writing, 1
    // reading, 2 words.
    writeTab.setOnClickListener(new TextbookModeClickListener(this, 0));
    readTab.setOnClickListener(new TextbookModeClickListener(this, 1));
    wordsTab.setOnClickListener(new TextbookModeClickListener(this, 2));

    recyclerTable = findViewById(R.id.recycler_table);
    recyclerTable.setLayoutManager(new LinearLayoutManager(this));
    // The adapter must exist before refreshTable runs below, because refreshTable calls setMode
    // and setHanziList or setItems on it.
    adapter = new TableAdapter();
    recyclerTable.setAdapter(adapter);

    // getCurrentVolume must return a valid index into gradeNames, or this throws.
    bookLabel.setText(HanziRepository.gradeNames[HanziRepository.getCurrentVolume()]);
    updateTabs();
    refreshTable();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the label is refreshed here; the table rows are reloaded only through refreshTable.
    bookLabel.setText(HanziRepository.gradeNames[HanziRepository.getCurrentVolume()]);
  }

  public void updateTabs() {
    setTabSelected(writeTab, mode == 0);
    setTabSelected(readTab, mode == 1);
    setTabSelected(wordsTab, mode == 2);
  }

  /**
   * For a mode of 0 to 2, updateTabs selects exactly one tab; deselected tabs lose the underline
   * background and drop back to normal weight.
   */
  public static void setTabSelected(TextView tv, boolean selected) {
    if (selected) {
      tv.setBackgroundResource(R.drawable.bg_tab_underline_on);
      tv.setTextColor(0xFFC0503F);
      tv.setTypeface(null, Typeface.BOLD);
    } else {
      tv.setBackground(null);
      tv.setTextColor(0xFF8A8175);
      tv.setTypeface(null, Typeface.NORMAL);
    }
  }

  /**
   * Reloads all rows for the current volume and mode and restyles the card frame.
   */
  public void refreshTable() {
    int volume = HanziRepository.getCurrentVolume();
    tableCard.setBackgroundResource(modeFrameResId(mode));
    // The adapter mode is set before the items, because setHanziList and setItems call
    // notifyDataSetChanged and the rebinding reads adapter.mode.
    adapter.setMode(mode);

    if (mode == 2) {
      ArrayList<WordGroup> groups = HanziRepository.getWordGroups(this, volume);
      adapter.setItems(groups);
    } else {
      // Mode 0 reads the writing asset and mode 1 the reading asset; mode 2 took the word-group
      // branch above.
      String assetPath = mode == 0
          ? HanziRepository.getWriteAssetPath(volume)
          : HanziRepository.getReadAssetPath(volume);
      List<HanziRepository.HanziChar> list = HanziRepository.loadHanziChars(this, assetPath);
      adapter.setHanziList(list);
    }
    // Jumps back to the top so a scroll position from the previous list is not carried over.
    recyclerTable.scrollToPosition(0);
  }

  /**
   * Any value other than 1 or 2 falls through to the writing frame, just as titleFor and
   * headerTitleColor fall back to their mode 0 values.
   */
  private static int modeFrameResId(int modeValue) {
    switch (modeValue) {
      case 1:
        return R.drawable.bg_textbook_frame_zishi;
      case 2:
        return R.drawable.bg_textbook_frame_ciyu;
      case 0:
      default:
        return R.drawable.bg_textbook_frame_xiezi;
    }
  }

  /**
   * Adding 0.5 before the cast rounds to the nearest pixel; 9 dp at density 2.75 gives 24.75 + 0.5
   * = 25.25, so 25 px.
   */
  public static int dpToPx(TextbookTableActivity activity, float dp) {
    return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * One adapter entry: type holds a TableAdapter TYPE constant, label holds a row number or lesson
   * title, and hanziList is only set on rows.
   */
  public static final class TableItem {
    public int type;
    public String label;

    public List<HanziRepository.HanziChar> hanziList;
  }

  /**
   * Used for header, subgroup and empty items alike; onBindViewHolder restyles the single title
   * view for each.
   */
  public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;

    public HeaderViewHolder(@NonNull View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.tv_table_title);
    }
  }

  public static final class RowViewHolder extends RecyclerView.ViewHolder {
    public final TextView indexView;

    public final FlexboxLayout contentLayout;

    public RowViewHolder(@NonNull View itemView) {
      super(itemView);
      indexView = itemView.findViewById(R.id.tv_row_index);
      contentLayout = itemView.findViewById(R.id.flex_content);
    }
  }

  /**
   * Each mode's data ends up as one flat list: a header first, then rows (with lesson titles in
   * word mode), or an empty placeholder.
   */
  public final class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final TextbookTableActivity activity = TextbookTableActivity.this;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_SUBGROUP = 4;

    public final ArrayList<TableItem> items = new ArrayList<>();

    /**
     * Separate from the activity's mode and only updated through setMode.
     */
    public int mode = DEFAULT_MODE;

    void setMode(int modeValue) {
      this.mode = modeValue;
    }

    /**
     * A null or empty list yields a header plus an empty placeholder. Otherwise characters are
     * bucketed by hc.group, keeping input order within a bucket. Inputs with groups 3, 1, 3 become
     * header, row "1" holding the second, then row "3" holding the first and third.
     */
    void setHanziList(List<HanziRepository.HanziChar> list) {
      items.clear();
      TableItem item;
      if (list == null || list.isEmpty()) {
        item = new TableItem();
        item.type = TYPE_HEADER;
        items.add(item);
        TableItem item2 = new TableItem();
        item2.type = TYPE_EMPTY;
        items.add(item2);
      } else {
        // Characters grouped by row number, rows in ascending order
        TreeMap<Integer, List<HanziRepository.HanziChar>> byRow = new TreeMap<>();
        for (HanziRepository.HanziChar hc : list) {
          List<HanziRepository.HanziChar> rowList = byRow.get(hc.group);
          if (rowList == null) {
            rowList = new ArrayList<>();
            byRow.put(hc.group, rowList);
          }
          rowList.add(hc);
        }
        item = new TableItem();
        item.type = TYPE_HEADER;
        items.add(item);
        for (Map.Entry<Integer, List<HanziRepository.HanziChar>> entry : byRow.entrySet()) {
          TableItem row = new TableItem();
          row.type = TYPE_ROW;
          // The group number becomes the row's index text.
          row.label = String.valueOf(entry.getKey());
          row.hanziList = entry.getValue();
          items.add(row);
        }
      }
      notifyDataSetChanged();
    }

    /**
     * groups must not be null, since the loop reads it directly. Lessons with null or empty words
     * are skipped, and each kept lesson adds a title item and an unlabelled row, so its index
     * column stays blank.
     */
    void setItems(ArrayList<WordGroup> groups) {
      items.clear();
      TableItem item = new TableItem();
      item.type = TYPE_HEADER;
      items.add(item);
      // Each lesson adds its title and one row of its words
      for (WordGroup group : groups) {
        if (group.words == null || group.words.isEmpty()) continue;
        TableItem sub = new TableItem();
        sub.type = TYPE_SUBGROUP;
        sub.label = "第" + group.lesson + "课";
        items.add(sub);
        TableItem row = new TableItem();
        row.type = TYPE_ROW;
        row.hanziList = new ArrayList<>();
        for (WordGroup.WordEntry e : group.words) {
          // Each word is wrapped as a HanziChar so the same row-binding code renders words and
          // characters.
          row.hanziList.add(new HanziRepository.HanziChar(0, group.lesson, e.word, e.pinyin, e.word, e.icon));
        }
        items.add(row);
      }
      // A size of 1 means only the header was added, because every lesson was skipped or the list
      // was empty.
      if (items.size() == 1) {
        TableItem empty = new TableItem();
        empty.type = TYPE_EMPTY;
        items.add(empty);
      }
      notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
      return items.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // Header, empty and subgroup items share the header layout; any other type gets the row
      // layout.
      if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY || viewType == TYPE_SUBGROUP) {
        View v = inflater.inflate(R.layout.item_table_header, parent, false);
        return new HeaderViewHolder(v);
      }
      View v = inflater.inflate(R.layout.item_table_row, parent, false);
      return new RowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      TableItem item = items.get(position);

      // Holders are recycled across header, subgroup and empty items, so each branch sets every
      // style property; leaving one out would carry the previous item's style over.
      if (holder instanceof HeaderViewHolder) {
        HeaderViewHolder h = (HeaderViewHolder) holder;
        if (item.type == TYPE_HEADER) {
          h.titleView.setText(titleFor(mode));
          h.titleView.setTextColor(headerTitleColor(mode));
          h.titleView.setTextSize(26);
          h.titleView.setLetterSpacing(0.30f);
          h.titleView.setGravity(Gravity.CENTER);
          h.titleView.setTypeface(Typeface.SERIF, Typeface.BOLD);
          h.titleView.setPadding(0, dpToPx(TextbookTableActivity.this, 18), 0, dpToPx(TextbookTableActivity.this, 12));
        } else if (item.type == TYPE_SUBGROUP) {
          h.titleView.setText(item.label);
          h.titleView.setTextColor(0xFF7A7168);
          h.titleView.setTextSize(15);
          h.titleView.setLetterSpacing(0.06f);
          h.titleView.setGravity(Gravity.START);
          h.titleView.setTypeface(Typeface.SERIF, Typeface.BOLD);
          h.titleView.setPadding(dpToPx(TextbookTableActivity.this, 6), dpToPx(TextbookTableActivity.this, 16),
              dpToPx(TextbookTableActivity.this, 6), dpToPx(TextbookTableActivity.this, 2));
        } else {
          h.titleView.setText("该册暂无数据，敬请期待");
          h.titleView.setTextColor(0xFF9A9184);
          h.titleView.setTextSize(14);
          h.titleView.setLetterSpacing(0f);
          h.titleView.setGravity(Gravity.CENTER);
          h.titleView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
          h.titleView.setPadding(0, dpToPx(TextbookTableActivity.this, 30), 0, dpToPx(TextbookTableActivity.this, 30));
        }
        return;
      }

      // The index text is restyled on every bind; a null label shows as blank, as in word-mode
      // rows.
      RowViewHolder h = (RowViewHolder) holder;
      h.indexView.setText(item.label == null ? "" : item.label);
      h.indexView.setBackground(null);
      h.indexView.setTextColor(0xFF9A9184);
      h.indexView.setTextSize(18);
      h.indexView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
      h.indexView.setPadding(0, dpToPx(TextbookTableActivity.this, 4), 0, 0);

      // The tokens of a recycled row are cleared before new ones are added, otherwise they would
      // pile up.
      h.contentLayout.removeAllViews();
      if (item.type != TYPE_ROW) return;

      if (item.hanziList != null) {
        // Pinyin tokens are built only in mode 1; modes 0 and 2 use the plain token.
        boolean withPinyin = (mode == 1);
        for (HanziRepository.HanziChar hc : item.hanziList) {
          h.contentLayout.addView(withPinyin ? createHanziTokenWithPinyin(hc) : createHanziToken(hc));
        }
      }
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    private String titleFor(int modeValue) {
      switch (modeValue) {
        case 1:
          return "识字表";
        case 2:
          return "词语表";
        case 0:
        default:
          return "写字表";
      }
    }

    private int headerTitleColor(int modeValue) {
      switch (modeValue) {
        case 1:
          return 0xFFC8873C;
        case 2:
          return 0xFF58A057;
        case 0:
        default:
          return 0xFF3F9CC0;
      }
    }

    /**
     * Builds a horizontal token with the text followed by a 12 dp star. The star's tint comes from
     * StudyUtils, keyed by "YUWEN" and the text, and its click goes to TextbookWordClickListener
     * with a source label picked from the mode.
     */
    private View createHanziToken(HanziRepository.HanziChar hc) {
      String text = hc.text;
      LinearLayout token = new LinearLayout(TextbookTableActivity.this);
      token.setOrientation(LinearLayout.HORIZONTAL);
      token.setGravity(Gravity.CENTER_VERTICAL);
      int padH = dpToPx(TextbookTableActivity.this, 9);
      int padV = dpToPx(TextbookTableActivity.this, 4);
      token.setPadding(padH, padV, padH, padV);

      TextView t = new TextView(TextbookTableActivity.this);
      t.setText(text);
      t.setTypeface(Typeface.SERIF);
      t.setTextSize(22);
      t.setTextColor(0xFF2A2620);

      token.addView(t);

      ImageView star = new ImageView(TextbookTableActivity.this);
      int starSize = dpToPx(TextbookTableActivity.this, 12);
      LinearLayout.LayoutParams starLp = new LinearLayout.LayoutParams(starSize, starSize);
      starLp.leftMargin = dpToPx(TextbookTableActivity.this, 2);
      star.setLayoutParams(starLp);
      star.setImageResource(R.drawable.ic_star);
      String sourceBook;
      switch (mode) {
        case 1:
          sourceBook = "识字表";
          break;
        case 2:
          sourceBook = "课本词语表";
          break;
        case 0:
        default:
          sourceBook = "写字表";
          break;
      }
      StudyUtils.tintFavorite(star, TextbookTableActivity.this, "YUWEN", text);
      star.setOnClickListener(new TextbookWordClickListener(this, sourceBook, text, star, 0));
      token.addView(star);
      return token;
    }

    /**
     * Builds a vertical token with pinyin above a row of text and star. It is only called when
     * mode is 1, so in practice kind is "hanzi" and the source label is the reading-table one.
     */
    private View createHanziTokenWithPinyin(HanziRepository.HanziChar hc) {
      String text = hc.text;
      String pinyin = hc.pinyin;

      LinearLayout token = new LinearLayout(TextbookTableActivity.this);
      token.setOrientation(LinearLayout.VERTICAL);
      token.setGravity(Gravity.CENTER_HORIZONTAL);
      int padH = dpToPx(TextbookTableActivity.this, 9);
      int padV = dpToPx(TextbookTableActivity.this, 4);
      token.setPadding(padH, padV, padH, padV);

      TextView py = new TextView(TextbookTableActivity.this);
      // A null pinyin shows as an empty line, so the token keeps its two-line shape.
      py.setText(pinyin == null ? "" : pinyin);
      py.setTextSize(11);
      py.setTextColor(0xFF8A8175);
      py.setGravity(Gravity.CENTER_HORIZONTAL);

      LinearLayout row = new LinearLayout(TextbookTableActivity.this);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);

      TextView t = new TextView(TextbookTableActivity.this);
      t.setText(text);
      t.setTypeface(Typeface.SERIF);
      t.setTextSize(22);
      t.setTextColor(0xFF2A2620);

      row.addView(t);

      ImageView star = new ImageView(TextbookTableActivity.this);
      int starSize = dpToPx(TextbookTableActivity.this, 12);
      LinearLayout.LayoutParams starLp = new LinearLayout.LayoutParams(starSize, starSize);
      starLp.leftMargin = dpToPx(TextbookTableActivity.this, 2);
      star.setLayoutParams(starLp);
      star.setImageResource(R.drawable.ic_star);
      String sourceBook;
      switch (mode) {
        case 1:
          sourceBook = "识字表";
          break;
        case 2:
          sourceBook = "课本词语表";
          break;
        case 0:
        default:
          sourceBook = "写字表";
          break;
      }
      String kind = (mode == 2) ? "word" : "hanzi";
      StudyUtils.tintFavorite(star, TextbookTableActivity.this, "YUWEN", text);
      star.setOnClickListener(new TextbookWordCardClickListener(this, sourceBook, text, pinyin, kind, star));
      row.addView(star);

      // The pinyin is added before the row, so it appears above the character.
      token.addView(py);
      token.addView(row);
      return token;
    }
  }
}
