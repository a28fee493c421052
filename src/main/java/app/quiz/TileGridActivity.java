/*
 * Base activity that shows the items from getItems as a two-column tile grid, with a mistake card
 * above it. onCreate sets the title and the mistake card, then attaches a TileAdapter. onResume
 * refreshes the mistake count each time the screen returns. Each tile's label comes from getLabel,
 * and each tile gets a click listener that carries its item.
 */
package app.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import java.io.Serializable;

import app.listeners.ActionClickListener;
import app.listeners.MultiActionClickListener;
import app.quiz2.ProblemStore;
import app.util.ActivityUiHelper;

public abstract class TileGridActivity extends AppCompatActivity {

    public static final int ZERO_INDEX = 0;

    public abstract Class<?> getActivityClass();

    public abstract String getCategoryKey();

    public abstract Serializable[] getItems();

    public abstract String getLabel(Serializable item);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_game_group);
        ActivityUiHelper.setTitleBar(this, this.getCategoryKey());

        // 显示错题入口
        View cardMistake = this.findViewById(R.id.card_mistake);
        // The card is forced visible because this layout is shared and the entry is wanted on
        // every tile grid.
        cardMistake.setVisibility(View.VISIBLE);
        cardMistake.setOnClickListener(new ActionClickListener(this, 14));

        RecyclerView recycler = this.findViewById(R.id.recycler_groups);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        recycler.setAdapter(new TileAdapter());
    }

    @Override
    public final void onResume() {
        super.onResume();
        TextView tvCount = this.findViewById(R.id.tv_mistake_count);
        // Loaded on every resume rather than once, so records saved in other screens show up when
        // the user comes back.
        int size = ProblemStore.loadRecords(this).size();
        // A count of zero shows an empty label instead of "0".
        tvCount.setText(size > 0 ? String.valueOf(size) : "");
    }

    public final class TileAdapter extends RecyclerView.Adapter {

        public final TileGridActivity activity = TileGridActivity.this;

        public final Serializable[] items;

        {
            // The instance initializer runs when the adapter is built in onCreate, so getItems is
            // read once; later changes to its result are not seen.
            this.items = getItems();
        }

        @Override
        public final int getItemCount() {
            return this.items.length;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            TileViewHolder tileHolder = (TileViewHolder) holder;
            Serializable item = this.items[pos];
            tileHolder.textView.setText(getLabel(item));
            // Set on every bind because held views are reused for other positions.
            tileHolder.textView.setBackgroundResource(R.drawable.bg_white_button);
            // A new listener per bind captures the item at this position, so a reused view never
            // keeps the listener for its old item.
            tileHolder.itemView.setOnClickListener(
                    new MultiActionClickListener(26, this, item));
        }

        @Override
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile, parent, false);
            return new TileViewHolder(view);
        }

        public final class TileViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public TileViewHolder(View view) {
                super(view);
                // The text view is looked up once here so that each bind can reuse it.
                this.textView = view.findViewById(R.id.tv_content);
            }
        }
    }
}
