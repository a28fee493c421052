/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method returns an unexecuted
 * Call that wraps an ApiResponse of the result model. GET methods send their arguments as URL
 * query parameters, and POST methods send a request model as the body. The calls fall into two
 * groups: version, authorization, device and registration calls, then product listing, order
 * creation and order lookup. The interface holds no state, and the caller decides whether to
 * execute each Call or enqueue it.
 */
package app.network;

import com.melvovex.studybox.network.model.ApiResponse;
import com.melvovex.studybox.network.model.AppVersion;
import com.melvovex.studybox.network.model.AuthInfo;
import com.melvovex.studybox.network.model.AuthRequest;
import com.melvovex.studybox.network.model.BindDeviceRequest;
import com.melvovex.studybox.network.model.BindDeviceResult;
import com.melvovex.studybox.network.model.DeviceListResult;
import com.melvovex.studybox.network.model.OrderRequest;
import com.melvovex.studybox.network.model.OrderResult;
import com.melvovex.studybox.network.model.Product;
import com.melvovex.studybox.network.model.QueryOrderResult;
import com.melvovex.studybox.network.model.RegisterRequest;
import com.melvovex.studybox.network.model.RegisterResult;
import com.melvovex.studybox.network.model.ReplaceDeviceRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    // ---- 认证 ----

    @GET("api/getLatestVersion")
    Call<ApiResponse<AppVersion>> getLatestVersion(@Query("appCode") String appCode);

    @POST("api/checkAuth")
    Call<ApiResponse<AuthInfo>> checkAuth(@Body AuthRequest request);

    /**
     * All four arguments travel as query parameters; Retrofit leaves out a query parameter whose
     * value is null.
     */
    @GET("api/deviceList")
    Call<ApiResponse<DeviceListResult>> getDeviceList(
            @Query("phone") String phone,
            @Query("bindCode") String bindCode,
            @Query("appCode") String appCode,
            @Query("oaid") String oaid
    );

    @POST("api/bindDevice")
    Call<ApiResponse<BindDeviceResult>> bindDevice(@Body BindDeviceRequest request);

    /**
     * Replacing a device answers with the same BindDeviceResult type that bindDevice returns.
     */
    @POST("api/replaceDevice")
    Call<ApiResponse<BindDeviceResult>> replaceDevice(@Body ReplaceDeviceRequest request);

    @POST("api/register")
    Call<ApiResponse<RegisterResult>> register(@Body RegisterRequest request);

    // ---- 商品 & 支付 ----

    @GET("api/productList")
    Call<ApiResponse<List<Product>>> getProductList(@Query("appCode") String appCode);

    @POST("api/createOrder")
    Call<ApiResponse<OrderResult>> createOrder(@Body OrderRequest request);

    /**
     * Looks up an order by its order number, passed as the orderNo query parameter.
     */
    @GET("api/queryOrder")
    Call<ApiResponse<QueryOrderResult>> queryOrder(@Query("orderNo") String orderNo);
}
