/*
 * Shows a list of strings as a row of train carriages in a RecyclerView, one string per carriage
 * inflated from item_train_carriage. The row at selectedPosition is highlighted, and the last row
 * hides its connector. Each bind attaches an ActionClickListener with code 20, given this adapter
 * and the holder.
 */
package train.carriage;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import app.quiz.ActionClickListener;

import app.callback.DeviceIdCallback;

import java.util.List;

public final class CarriageAdapter extends RecyclerView.Adapter {
    public List<String> items;
    public CarriageListener listener;

    // 记录当前选中的车厢位置
    public int selectedPosition = 0;

    /**
     * Keeps the given list itself, not a copy; binding reads each element as a String.
     */
    public CarriageAdapter(List items, DeviceIdCallback listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the view to RecyclerView, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train_carriage, parent, false);
        return new CarriageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder only ever creates CarriageViewHolder.
        final CarriageViewHolder viewHolder = (CarriageViewHolder) holder;
        final String letter = items.get(position);
        viewHolder.letterView.setText(letter);

        // ================= 选中/未选中状态渲染 =================
        if (position == selectedPosition) {
            // 选中态：字母变白
            viewHolder.letterView.setSelected(true);
            // Both branches set every property, because recycled holders keep the last row's
            // state; a reused selected view would otherwise stay white.
            viewHolder.letterView.setTextColor(Color.WHITE);
            viewHolder.letterView.setElevation(4f);
        } else {
            // 未选中态：恢复原状
            viewHolder.letterView.setSelected(false);
            viewHolder.letterView.setTextColor(Color.parseColor("#555555"));
            viewHolder.letterView.setElevation(0f);
        }

        // 最后一节车厢隐藏连接线
        if (position == items.size() - 1) {
            // With 5 items only position 4 hides its connector; a single item hides it at position
            // 0.
            viewHolder.connectorView.setVisibility(View.GONE);
        } else {
            viewHolder.connectorView.setVisibility(View.VISIBLE);
        }

        // ================= 点击事件 =================
        viewHolder.itemView.setOnClickListener(new ActionClickListener(20, this, viewHolder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class CarriageViewHolder extends RecyclerView.ViewHolder {
        public TextView letterView;
        public View connectorView;

        public CarriageViewHolder(@NonNull View view) {
            super(view);
            this.letterView = view.findViewById(R.id.tv_letter);
            this.connectorView = view.findViewById(R.id.view_connector);

            // ================= 平铺车厢 & 单词支持修改尺寸 =================
            // 在代码中动态修改车厢的宽和高
            android.view.ViewGroup.LayoutParams params = this.letterView.getLayoutParams();
            params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度收缩以适应累加单词
            params.height = 100; // 固定高度
            this.letterView.setLayoutParams(params);

            // 调整内边距和最小宽度
            this.letterView.setPadding(20, 0, 20, 0);
            this.letterView.setMinimumWidth(120);
        }
    }

    /**
     * Declares no methods.
     */
    public interface CarriageListener {}
}
