/*
 * Receives the membership product list from PaymentRepository. onFailure shows the error message
 * as a toast. onSuccess rebuilds the activity's productContainer with one row per product and
 * gives each row a ClickDispatcher with code 10. It then makes sure a product is selected: first
 * the first recommended one, or failing that the first row.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.MemberPurchaseActivity;
import com.melvovex.studybox.network.model.Product;
import com.melvovex.studybox.repository.PaymentRepository;

import java.util.List;

import app.click.ClickDispatcher;

public final class ProductsCallbackImpl implements PaymentRepository.ProductsCallback {
    public final MemberPurchaseActivity activity;

    public ProductsCallbackImpl(MemberPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(String errorMessage) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(List<Product> products) {
        MemberPurchaseActivity a = activity;
        // Clears the old rows first, so a repeated success call replaces the list instead of
        // adding a second copy.
        a.productContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(a);
        for (Product product : products) {
            // Inflates without attaching, so the container's layout params apply. The row is added
            // by hand further down, after it is filled in.
            View item = inflater.inflate(R.layout.item_product, a.productContainer, false);
            TextView name = item.findViewById(R.id.tv_product_name);
            TextView price = item.findViewById(R.id.tv_product_price);
            TextView duration = item.findViewById(R.id.tv_product_duration);
            TextView badge = item.findViewById(R.id.tv_product_badge);
            TextView original = item.findViewById(R.id.tv_product_original);

            name.setText(product.getName());
            double p = product.getPrice();
            // Whole prices drop the decimal part. For example, 30.0 shows as "30" and 29.9 stays
            // "29.9".
            price.setText(p == Math.floor(p) ? String.valueOf((int) p) : String.valueOf(p));
            duration.setText(product.getDurationText());

            badge.setVisibility(product.isRecommended() ? View.VISIBLE : View.GONE);

            double op = product.getOriginalPrice();
            // The struck-through original price appears only when it is positive and above the
            // current price. For example, 45 against 30 shows it, while 0, or 30 against 30, hides
            // it.
            if (op > 0 && op > product.getPrice()) {
                original.setVisibility(View.VISIBLE);
                original.setText("\u00A5" + (op == Math.floor(op) ? String.valueOf((int) op) : String.valueOf(op)));
                original.setPaintFlags(original.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                original.setVisibility(View.GONE);
            }

            item.setOnClickListener(new ClickDispatcher(a, item, product, 10));

            a.productContainer.addView(item);

            // Checks selectedProduct before each selectProduct call, so a product that is already
            // selected is not replaced by a later recommended one.
            if (a.selectedProduct == null && product.isRecommended()) {
                a.selectProduct(item, product);
            }
        }

        // If nothing was pre-selected, the first row is clicked in code. This runs the same
        // ClickDispatcher as a real tap. An empty list leaves nothing selected.
        if (a.selectedProduct == null && a.productContainer.getChildCount() > 0) {
            a.productContainer.getChildAt(0).performClick();
        }
    }
}
