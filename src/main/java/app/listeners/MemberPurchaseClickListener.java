/*
 * Routes taps on the membership purchase screen. Action 0 opens registration, and 1 moves the
 * chosen product on to order confirmation. Any other value opens device binding. The product comes
 * from the activity's selectedProduct, which must already be set before action 1 can proceed.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.BindDeviceActivity;
import com.melvovex.studybox.activity.MemberPurchaseActivity;
import com.melvovex.studybox.activity.OrderConfirmActivity;
import com.melvovex.studybox.activity.RegisterActivity;
import com.melvovex.studybox.network.model.Product;

public final class MemberPurchaseClickListener implements View.OnClickListener {
    /**
     * Only 0 and 1 have their own branches. Every other value opens BindDeviceActivity.
     */
    public final int actionType;
    public final MemberPurchaseActivity activity;

    public MemberPurchaseClickListener(MemberPurchaseActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: {
                MemberPurchaseActivity a = activity;
                a.startActivity(new Intent(a, RegisterActivity.class));
                break;
            }
            case 1: {
                MemberPurchaseActivity a = activity;
                Product product = a.selectedProduct;
                // With no product selected, the user gets a toast and stays on this screen. No
                // intent is built.
                if (product == null) {
                    Toast.makeText(a, "\u8bf7\u9009\u62e9\u4f7f\u7528\u65f6\u957f", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(a, OrderConfirmActivity.class);
                // Sends the product's id, name, title and price as separate extras under the
                // extra_product_* keys, rather than sending the Product object itself.
                intent.putExtra("extra_product_id", product.getId());
                intent.putExtra("extra_product_name", a.selectedProduct.getName());
                intent.putExtra("extra_product_title", a.selectedProduct.getTitle());
                intent.putExtra("extra_product_price", a.selectedProduct.getPrice());
                a.startActivity(intent);
                break;
            }
            default: {
                MemberPurchaseActivity a = activity;
                a.startActivity(new Intent(a, BindDeviceActivity.class));
                break;
            }
        }
    }
}
