/*
 * Shows membership products fetched through RealPaymentRepository, whose ProductsCallbackImpl
 * receives this activity, and lets the user pick one. selectProduct moves the selected state to
 * the picked row and records its product. The redeem-code action and the buy and bind-device
 * buttons share MemberPurchaseClickListener, with codes 0, 1 and 2.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.network.model.Product;
import com.melvovex.studybox.repository.RealPaymentRepository;

import app.listeners.MemberPurchaseClickListener;
import app.listeners.ProductsCallbackImpl;

import app.util.ActivityUiHelper;

public class MemberPurchaseActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    public final RealPaymentRepository paymentRepository =
            new RealPaymentRepository();

    public LinearLayout productContainer;
    public Product selectedProduct;

    /**
     * Children are compared by reference, so only the matching direct child ends up selected and
     * all others are cleared; a view that is not a direct child leaves none selected, yet the
     * product is still recorded.
     */
    public final void selectProduct(View selected, Product product) {
        for (int i = 0; i < productContainer.getChildCount(); i++) {
            View child = productContainer.getChildAt(i);
            child.setSelected(child == selected);
        }

        selectedProduct = product;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_purchase);

        ActivityUiHelper.setTitleBar(this, "开通会员");

        ActivityUiHelper.setActionButton(this, "兑换码激活", new MemberPurchaseClickListener(this, 0));

        productContainer = findViewById(R.id.ll_products);

        Button buyButton = findViewById(R.id.btn_go_buy);

        buyButton.setOnClickListener(new MemberPurchaseClickListener(this, 1));

        findViewById(R.id.btn_bind_device).setOnClickListener(new MemberPurchaseClickListener(this, 2));

        paymentRepository.fetchProducts(new ProductsCallbackImpl(this));
    }
}
