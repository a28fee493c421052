/*
 * Runs the purchase flow over Retrofit: fetchProducts lists plans, createOrder registers an order
 * for this device and hands the returned order string to a payment runnable on a new thread, and
 * pollOrderStatus queries the order until it is paid or the attempt limit is reached. Every server
 * or network failure becomes a user-facing message for the caller's onFailure. The main-looper
 * handler spaces out the poll retries.
 */
package com.melvovex.studybox.repository;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melvovex.studybox.activity.OrderConfirmActivity;
import com.melvovex.studybox.network.model.ApiResponse;
import com.melvovex.studybox.network.model.OrderRequest;
import com.melvovex.studybox.network.model.OrderResult;
import com.melvovex.studybox.network.model.Product;
import com.melvovex.studybox.network.model.QueryOrderResult;

import app.listeners.OrderPayCallback;
import app.listeners.ProductsCallbackImpl;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.DeviceIdManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RealPaymentRepository {

    /**
     * Retrofit service from ApiClient, obtained once in the constructor and used by every request.
     */
    public final ApiService api;
    /**
     * Bound to the main looper, so each delayed poll retry starts its next query from the main
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RealPaymentRepository() {
        api = ApiClient.getService();
    }

    /**
     * A successful HTTP reply still fails when the body's isSuccess is false or the product list
     * is null or empty; each case gets its own message.
     */
    public void fetchProducts(ProductsCallbackImpl callback) {
        api.getProductList("studybox").enqueue(new Callback<ApiResponse<List<Product>>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<List<Product>>> call,
                                   @NonNull Response<ApiResponse<List<Product>>> response) {
                if (response.isSuccessful() && response.body() != null
                        && response.body().isSuccess()) {
                    List<Product> data = response.body().getData();
                    if (data != null && !data.isEmpty()) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure("暂无可购买的套餐");
                    }
                } else {
                    callback.onFailure("套餐加载失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<List<Product>>> call,
                                  @NonNull Throwable t) {
                Log.e("RealPayment", "fetchProducts failed", t);
                callback.onFailure("网络连接失败，请检查网络");
            }
        });
    }

    public void createOrder(OrderConfirmActivity activity, Product product,
                            String contactName, String contactQQ, OrderPayCallback callback) {

        // The device id and the fixed "studybox" string go into the request together with the
        // product id and contact details.
        String deviceId = DeviceIdManager.getDeviceId(activity);
        OrderRequest request = new OrderRequest(
                product.getId(), deviceId, contactName, contactQQ, "studybox");

        api.createOrder(request).enqueue(new Callback<ApiResponse<OrderResult>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<OrderResult>> call,
                                   @NonNull Response<ApiResponse<OrderResult>> response) {
                if (response.isSuccessful() && response.body() != null
                        && response.body().isSuccess()) {
                    OrderResult result = response.body().getData();
                    if (result != null && !TextUtils.isEmpty(result.getOrderStr())) {
                        String orderNo = result.getOrderNo();
                        String orderStr = result.getOrderStr();
                        // The payment step runs on a fresh Thread with this repository passed
                        // along; the response callback returns at once.
                        new Thread(new AlipayPayRunnable(
                                activity, callback, RealPaymentRepository.this, orderStr, orderNo)).start();
                    } else {
                        callback.onFailure("下单失败，请稍后重试");
                    }
                } else {
                    // The server's own msg is shown when present; Retrofit gives a null body for
                    // non-2xx replies, so those get the generic text.
                    String msg = response.body() != null ? response.body().getMsg() : null;
                    callback.onFailure(!TextUtils.isEmpty(msg) ? msg : "下单失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<OrderResult>> call,
                                  @NonNull Throwable t) {
                Log.e("RealPayment", "createOrder failed", t);
                callback.onFailure("网络连接失败，请检查网络");
            }
        });
    }

    /**
     * Polling stops once attempt reaches MAX_POLL; starting from 1 that is 20 queries with 19
     * waits of 1.5 s, about 28.5 s plus request time.
     */
    private static final int MAX_POLL = 20;
    private static final long POLL_INTERVAL_MS = 1500;

    // Queries the order until it is paid or MAX_POLL attempts have been made.
    public void pollOrderStatus(String orderNo, int attempt, PaymentRepository.PayCallback callback) {
        api.queryOrder(orderNo).enqueue(new Callback<ApiResponse<QueryOrderResult>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<QueryOrderResult>> call,
                                   @NonNull Response<ApiResponse<QueryOrderResult>> response) {
                QueryOrderResult data = null;
                if (response.isSuccessful() && response.body() != null
                        && response.body().isSuccess()) {
                    data = response.body().getData();
                }

                if (data != null && data.isPaid()) {
                    // A missing authType is reported as 1.
                    int authType = data.getAuthType() != null ? data.getAuthType() : 1;
                    callback.onSuccess(data.getOrderNo(), data.getAuthExpireTime(),
                            authType, data.getBindCode());
                    return;
                }

                // An unpaid or unreadable reply uses up one attempt just like a network failure
                // below; on timeout the message asks the user to check account info later instead
                // of declaring the payment failed.
                if (attempt >= MAX_POLL) {
                    Log.w("RealPayment", "poll timeout for orderNo=" + orderNo);
                    callback.onFailure("支付确认中，请稍后在「账号信息」中查看");
                } else {
                    mainHandler.postDelayed(
                            () -> pollOrderStatus(orderNo, attempt + 1, callback),
                            POLL_INTERVAL_MS);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<QueryOrderResult>> call,
                                  @NonNull Throwable t) {
                Log.e("RealPayment", "queryOrder failed", t);
                if (attempt >= MAX_POLL) {
                    callback.onFailure("支付确认中，请稍后在「账号信息」中查看");
                } else {
                    mainHandler.postDelayed(
                            () -> pollOrderStatus(orderNo, attempt + 1, callback),
                            POLL_INTERVAL_MS);
                }
            }
        });
    }
}
