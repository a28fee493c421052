/*
 * Shows an order confirmation screen: onCreate builds a Product from the launching intent's
 * extras, with a fixed default for each missing one, and fills the title, product and amount views
 * from it. The name field is prefilled from the stored profile name. The pay button gets an
 * ActionClickListener with this activity and code 11. The agreement line gets two tappable spans
 * that run PolicyLinkRunnable with index 0 or 1.
 */
package com.melvovex.studybox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.network.model.Product;
import com.melvovex.studybox.repository.RealPaymentRepository;

import app.listeners.ActionClickListener;

import app.util.ActivityUiHelper;

import app.ui.AvatarProfile;

public class OrderConfirmActivity extends AppCompatActivity {

    public static final int INITIAL_STATE;

    /**
     * Built once in onCreate, and the views take their title, name and price from it rather than
     * from the raw extras.
     */
    public Product product;
    public EditText phoneInput;
    public EditText nameInput;
    public ProgressDialog progressDialog;
    public final RealPaymentRepository paymentRepository = new RealPaymentRepository();

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_order_confirm);
        ActivityUiHelper.setTitleBar(this, "订单确认");

        final Intent intent = getIntent();
        // Missing extras fall back to id 1, price 29.0 and the two default strings below for name
        // and title, so the screen always has a complete product.
        final int productId = intent.getIntExtra("extra_product_id", 1);
        final String productName = intent.getStringExtra("extra_product_name");
        final String productTitle = intent.getStringExtra("extra_product_title");
        final double productPrice = intent.getDoubleExtra("extra_product_price", 29.0);
        final String defaultProductName = "一年会员";
        product = new Product(
                productId,
                productName != null ? productName : defaultProductName,
                productTitle != null ? productTitle : "星光学习盒 全功能会员",
                productPrice,
                "",
                false
        );

        TextView titleView = findViewById(R.id.tv_order_title);
        TextView productView = findViewById(R.id.tv_order_product);
        TextView amountView = findViewById(R.id.tv_order_amount);
        phoneInput = findViewById(R.id.et_order_phone);
        nameInput = findViewById(R.id.et_order_name);
        Button payButton = findViewById(R.id.btn_alipay_pay);

        titleView.setText(product.getTitle());
        productView.setText(product.getName());
        final String pricePrefix = "¥";
        // Whole prices drop the decimal part, so 29.0 gives ¥29, while 29.9 keeps String.valueOf
        // and gives ¥29.9.
        String amountText = pricePrefix + (product.getPrice() == Math.floor(product.getPrice())
                ? String.valueOf((int) product.getPrice())
                : String.valueOf(product.getPrice()));
        amountView.setText(amountText);

        String storedName = AvatarProfile.getUserName(this);
        final String defaultName = "小朋友";
        // A stored name equal to the default placeholder counts as unset, so the field stays empty
        // instead of showing the placeholder.
        if (!TextUtils.isEmpty(storedName) && !defaultName.equals(storedName)) {
            nameInput.setText(storedName);
        }

        payButton.setOnClickListener(new ActionClickListener(this, 11));

        TextView agreeView = findViewById(R.id.tv_purchase_agree);
        if (agreeView != null) {
            String fullText = "点击「立即支付」即表示同意《购买须知》与《用户协议》";
            android.text.SpannableString spannable = new android.text.SpannableString(fullText);
            // These offsets index fullText. 13 to 19 (end exclusive) covers the first bracketed
            // title with its brackets, and 20 to 26 covers the second, so any change to the text
            // means recounting all four numbers.
            final int startNotice = 13;
            final int endNotice = 19;
            final int startAgreement = 20;
            final int endAgreement = 26;
            spannable.setSpan(
                    new app.listeners.RunnableClickableSpan(new app.listeners.PolicyLinkRunnable(this, 0)),
                    startNotice, endNotice, android.text.SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new app.listeners.RunnableClickableSpan(new app.listeners.PolicyLinkRunnable(this, 1)),
                    startAgreement, endAgreement, android.text.SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeView.setText(spannable);
            // LinkMovementMethod is what passes taps to the clickable spans, and the transparent
            // highlight keeps a tapped span from getting a colored background.
            agreeView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            agreeView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        }
    }

}
