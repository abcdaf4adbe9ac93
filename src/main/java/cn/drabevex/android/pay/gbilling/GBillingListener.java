/*
 * Callback set through which the billing manager reports connection state, product lookups,
 * purchase updates, consume and acknowledge results, and purchase queries. Every method has an
 * empty default body, so an implementer overrides only the events it needs. Most operations have a
 * success and a failed variant that receive the library's BillingResult, and the manager also
 * sends onFailed with a text message after its failure callbacks.
 */
package cn.drabevex.android.pay.gbilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface GBillingListener {

    default void onBillingServiceConnectSuccess() {
    }

    default void onBillingServiceConnectFailed() {
    }

    default void onBillingServiceDisconnected() {
    }

    default void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> productDetailsList) {
    }

    default void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetailsList) {
    }

    default void onPurchasesSuccess(BillingResult billingResult, List<Purchase> purchases) {
    }

    default void onPurchasesFailed(BillingResult billingResult, List<Purchase> purchases) {
    }

    default void onPurchaseConsumeSuccess(BillingResult billingResult, Purchase purchase) {
    }

    default void onPurchaseConsumeFailed(BillingResult billingResult, Purchase purchase) {
    }

    default void onPurchaseAcknowledgeSuccess(BillingResult billingResult, Purchase purchase) {
    }

    default void onPurchaseAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
    }

    default void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> purchases) {
    }

    default void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> purchases) {
    }

    default void onQueryPurchaseHistoryRecordsSuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
    }

    default void onQueryPurchaseHistoryRecordsFailed(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
    }


    /**
     * Receives either the library's debug message or a fixed upper-case string, in addition to the
     * specific failure callback for that event.
     */
    default void onFailed(String message) {
    }
}
