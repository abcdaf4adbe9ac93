/*
 * Wraps the Play Billing client in a process-wide singleton that holds one BillingClient and one
 * app listener. createClient builds the client and installs the purchase-update callback, but it
 * does not connect. Each public operation calls startConnection with a throwaway inner listener,
 * which connects if needed and then runs the actual library call. Results come back on the
 * library's callbacks and go to the shared gBillingListener field, which is read when the callback
 * fires, so setGBillingListener should be called before operations start. Purchases started by
 * launchBillingFlow report back through the createClient callback, not through the launch method.
 */
package cn.drabevex.android.pay.gbilling;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.easyandroid.util.LogUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class GBillingManager {
    /**
     * Created lazily by getInstance and never reset, so the client and listener fields outlive any
     * single caller.
     */
    private static GBillingManager instance;

    /**
     * Null until createClient runs; startConnection checks this before every operation.
     */
    private BillingClient billingClient;

    /**
     * Single shared target for all results. Replacing it redirects the callbacks of operations
     * already in flight, because each callback reads the field when it fires.
     */
    private GBillingListener gBillingListener;

    private GBillingManager() {

    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test under the class lock stops two racing threads from each building one.
     */
    public static GBillingManager getInstance() {
        if (instance == null) {
            synchronized (GBillingManager.class) {
                if (instance == null) {
                    instance = new GBillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * A new client is built only when there is none or the current one is not ready. Calling this
     * again on a connected client keeps that client, while an unready client is replaced rather
     * than reconnected.
     */
    public GBillingManager createClient(Activity activity) {
        if (billingClient == null || !billingClient.isReady()) {
            // Pending purchases are enabled for one-time products only, so such purchases can
            // reach onPurchasesUpdated in a pending state before they complete.
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                            // The list may be null, so its size is logged as 0 in that case.
                            LogUtils.e("onPurchasesUpdated code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage() + ", list.size: " + (list == null ? 0 : list.size()));
                            // Any code other than OK, such as USER_CANCELED, takes the failure
                            // branch, which also sends the debug message to onFailed.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (gBillingListener != null) {
                                    if (billingClient == null) {
                                        gBillingListener.onFailed("BILLCLIENT IS NULL");
                                        return;
                                    }
                                    // The list is passed on unchanged and may be null.
                                    gBillingListener.onPurchasesSuccess(billingResult, list);
                                }
                            } else {
                                if (gBillingListener != null) {
                                    gBillingListener.onPurchasesFailed(billingResult, list);
                                    gBillingListener.onFailed(billingResult.getDebugMessage());
                                }
                            }
                        }
                    })
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        return this;
    }

    /**
     * Makes sure a connection exists before the caller's work runs. With no client it reports
     * onFailed; with a ready client it calls onBillingServiceConnectSuccess at once on the calling
     * thread; otherwise it connects and calls back asynchronously. The public operations pass
     * inner listeners that do not override onFailed, so the messages sent from here reach only the
     * empty default and are not forwarded to gBillingListener.
     */
    private GBillingManager startConnection(GBillingListener listener) {
        if (billingClient == null) {
            if (listener != null) {
                listener.onFailed("BILLCLIENT IS NULL");
            }
            return this;
        }
        if (billingClient.isReady()) {
            if (listener != null) {
                listener.onBillingServiceConnectSuccess();
            }
            return this;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                LogUtils.e("onBillingSetupFinished code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // the BillingClient is ready. You can query purchases here.
                    if (listener != null) {
                        if (billingClient == null) {
                            listener.onFailed("BILLCLIENT IS NULL");
                            return;
                        }
                        listener.onBillingServiceConnectSuccess();
                    }
                } else {
                    LogUtils.e("连接失败");
                    if (listener != null) {
                        listener.onBillingServiceConnectFailed();
                        // On a setup error the passed listener receives both the specific callback
                        // and onFailed with the library's debug message.
                        listener.onFailed(billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.e("连接断开");
                if (listener != null) {
                    listener.onBillingServiceDisconnected();
                    listener.onFailed("BILL SERVICE DISCONNECTED");
                }
            }
        });
        return this;
    }

    /**
     * Ends the connection but keeps the client object, so the next createClient sees it as not
     * ready and builds a fresh one.
     */
    public GBillingManager endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        return this;
    }

    /**
     * Returns this for chaining. Passing null stops results from being delivered, since every
     * callback checks the field for null first.
     */
    public GBillingManager setGBillingListener(GBillingListener gBillingListener) {
        this.gBillingListener = gBillingListener;
        return this;
    }

    /**
     * 获取商品详情
     */
    public void queryProductDetailsAsync(final String productType, final String... productIds) {
        // productType is passed to each product entry, so every id in one call is looked up under
        // the same type.
        startConnection(new GBillingListener() {

            // Only disconnect and connect failure are forwarded to gBillingListener; the same
            // inner-listener pattern repeats in each operation below.
            @Override
            public void onBillingServiceDisconnected() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceConnectFailed() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceConnectFailed();
                }
            }

            @Override
            public void onBillingServiceConnectSuccess() {
                List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                // Null and empty ids are skipped: for ids "a", "" and null, only one entry, "a",
                // is built.
                for (String id : productIds) {
                    if (!TextUtils.isEmpty(id)) {
                        list.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(id)
                                        .setProductType(productType)
                                        .build()
                        );
                    }
                }
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(list)
                                .build();

                // Both branches take the list from the result object, so the failed callback still
                // receives whatever list the result holds.
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {
                        LogUtils.e("onSkuDetailsResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage() + ", list.size: " + productDetailsResult.getProductDetailsList().size());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (gBillingListener != null) {
                                if (billingClient == null) {
                                    gBillingListener.onFailed("BILLCLIENT IS NULL");
                                    return;
                                }
                                gBillingListener.onProductDetailsSuccess(billingResult, productDetailsResult.getProductDetailsList());
                            }
                        } else {
                            if (gBillingListener != null) {
                                gBillingListener.onProductDetailsFailed(billingResult, productDetailsResult.getProductDetailsList());
                                gBillingListener.onFailed(billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the store purchase screen for one product on the given activity. The result code of
     * the launch call is ignored, and the purchase outcome arrives later in the onPurchasesUpdated
     * callback installed by createClient.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails) {
        startConnection(new GBillingListener() {

            @Override
            public void onBillingServiceDisconnected() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceConnectFailed() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceConnectFailed();
                }
            }

            @Override
            public void onBillingServiceConnectSuccess() {
                // The flow always carries exactly this one product.
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails)
                                        .build()
                        );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * Consumes a purchase by its token, so a one-time product can be bought again. Success and
     * failure are reported with the original Purchase object rather than the token the library
     * returns.
     */
    public void purchaseConsumeAsync(final Purchase purchase) {
        startConnection(new GBillingListener() {

            @Override
            public void onBillingServiceDisconnected() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceConnectFailed() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceConnectFailed();
                }
            }

            @Override
            public void onBillingServiceConnectSuccess() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        LogUtils.e("onConsumeResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (gBillingListener != null) {
                                if (billingClient == null) {
                                    gBillingListener.onFailed("BILLCLIENT IS NULL");
                                    return;
                                }
                                gBillingListener.onPurchaseConsumeSuccess(billingResult, purchase);
                            }
                        } else {
                            if (gBillingListener != null) {
                                gBillingListener.onPurchaseConsumeFailed(billingResult, purchase);
                                gBillingListener.onFailed(billingResult.getDebugMessage());
                            }
                        }
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * Acknowledges a purchase by its token; unlike purchaseConsumeAsync the purchase is not
     * consumed. Results go to the acknowledge callbacks with the original Purchase.
     */
    public void purchaseAcknowledgeAsync(final Purchase purchase) {
        startConnection(new GBillingListener() {

            @Override
            public void onBillingServiceDisconnected() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceConnectFailed() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceConnectFailed();
                }
            }

            @Override
            public void onBillingServiceConnectSuccess() {
                AcknowledgePurchaseParams consumeParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        LogUtils.e("onConsumeResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (gBillingListener != null) {
                                if (billingClient == null) {
                                    gBillingListener.onFailed("BILLCLIENT IS NULL");
                                    return;
                                }
                                gBillingListener.onPurchaseAcknowledgeSuccess(billingResult, purchase);
                            }
                        } else {
                            if (gBillingListener != null) {
                                gBillingListener.onPurchaseAcknowledgeFailed(billingResult, purchase);
                                gBillingListener.onFailed(billingResult.getDebugMessage());
                            }
                        }
                    }
                };
                billingClient.acknowledgePurchase(consumeParams, listener);
            }
        });
    }

    /**
     * Asks the library for the purchases it currently reports for the given product type.
     */
    public void queryPurchasesAsync(final String productType) {
        startConnection(new GBillingListener() {

            @Override
            public void onBillingServiceDisconnected() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceConnectFailed() {
                if (gBillingListener != null) {
                    gBillingListener.onBillingServiceConnectFailed();
                }
            }

            @Override
            public void onBillingServiceConnectSuccess() {
                final QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
                builder.setProductType(productType);
                billingClient.queryPurchasesAsync(builder.build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                LogUtils.e("onQueryPurchasesResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage() + ", list.size: " + list.size());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (gBillingListener != null) {
                                        if (billingClient == null) {
                                            gBillingListener.onFailed("BILLCLIENT IS NULL");
                                            return;
                                        }
                                        gBillingListener.onQueryPurchasesSuccess(billingResult, list);
                                    }
                                } else {
                                    if (gBillingListener != null) {
                                        // On failure the failed callback receives a new empty list
                                        // rather than the library's list, so listeners always see
                                        // a non-null, empty list here.
                                        gBillingListener.onQueryPurchasesFailed(billingResult, new ArrayList<>());
                                        gBillingListener.onFailed(billingResult.getDebugMessage());
                                    }
                                }
                            }
                        });
            }
        });
    }

}
