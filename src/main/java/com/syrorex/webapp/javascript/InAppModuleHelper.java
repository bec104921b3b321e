/*
 * Runs Play Billing purchases for the page: buy and subscribe look up one product and open the
 * billing flow, and restorePurchases lists owned one-time products. Each operation first goes
 * through connect, which runs the work immediately on a ready client or after a successful setup.
 * Billing-flow outcomes arrive in onPurchasesUpdated, which consumes or acknowledges the purchases
 * according to the type stored by the last call. Only one flow is tracked at a time, since method
 * and type are shared fields that every buy or subscribe overwrites.
 */
package com.syrorex.webapp.javascript;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app purchases through Play Billing; each outcome is told to the page under the bridge method's name.
 */
public class InAppModuleHelper implements InAppModuleInterface, PurchasesUpdatedListener {

    public final Context context;
    public final WebView webView;
    public final BillingClient billingClient;
    /** the bridge method and the purchase type ("consume" or another) of the purchase under way */
    public String method = "buy";
    public String type;

    public InAppModuleHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        // Built once with this object as the purchases listener and with pending one-time
        // purchases enabled.
        billingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    @Override
    public void buy(String sku, String type) {
        // onPurchasesUpdated consumes the purchase when type is "consume" and otherwise
        // acknowledges it.
        this.type = type;
        launch("buy", sku, BillingClient.ProductType.INAPP);
    }

    @Override
    public void subscribe(String sku) {
        // A subscription never matches "consume", so its purchases are acknowledged rather than
        // consumed.
        this.type = "subscribe";
        launch("subscribe", sku, BillingClient.ProductType.SUBS);
    }

    @Override
    public void restorePurchases(String param) {
        // Only INAPP purchases are queried, so subscriptions are not listed; the page is answered
        // under restorePurchases even when the query fails, with the failing code.
        connect("restorePurchases", () -> billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> tell("restorePurchases", result, purchases)));
    }

    private void connect(String method, Runnable then) {
        // A ready client is reused; otherwise a connection is started and the work runs only after
        // an OK setup.
        if (billingClient.isReady()) {
            then.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    then.run();
                } else {
                    // A failed setup is reported under the caller's method with no purchases, so
                    // the page still gets an answer.
                    tell(method, result, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void launch(String method, String sku, String productType) {
        // Set before connecting so onPurchasesUpdated reports under this name.
        this.method = method;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(
                Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku).setProductType(productType).build())).build();
        connect(method, () -> billingClient.queryProductDetailsAsync(params, (result, details) -> {
            // An error code or an unknown product ID, which yields empty details, is reported with
            // no purchases and no flow is opened.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                tell(method, result, null);
                return;
            }
            // The query named one product, so only the first match is used.
            ProductDetails product = details.get(0);
            BillingFlowParams.ProductDetailsParams.Builder productParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
            // Subscriptions carry offer details and need an offer token, and the first offer is
            // taken; one-time products have none and skip this.
            if (product.getSubscriptionOfferDetails() != null) {
                productParams.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            // The constructor's context must be an Activity, since it is cast here for
            // launchBillingFlow.
            billingClient.launchBillingFlow((Activity) context, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams.build())).build());
        }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Consume and acknowledge results are ignored; only the flow's own result reaches the
        // page.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if ("consume".equals(type)) {
                    billingClient.consumeAsync(ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), (r, token) -> { });
                } else if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
                }
            }
        }
        // Every outcome, cancels and errors included, is reported under the method set by the last
        // launch, which starts as buy.
        tell(method, result, purchases);
    }

    private void tell(String method, BillingResult result, List<Purchase> purchases) {
        JSONObject returnVal = new JSONObject();
        try {
            // code is the BillingResponseCode, where OK is 0.
            returnVal.put("code", result.getResponseCode());
            returnVal.put("message", result.getDebugMessage());
            JSONArray list = new JSONArray();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Each purchase is included as Play's original JSON for it.
                    list.put(new JSONObject(purchase.getOriginalJson()));
                }
            }
            returnVal.put("purchases", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is quoted again, so the page receives a string to parse, e.g. {"code":0}
        // arrives as "{\"code\":0}".
        final String script = "swingWebViewPlugin.callBackInterfaceByApp('" + method + "',"
                + JSONObject.quote(returnVal.toString()) + ")";
        // Posting runs the script on the web view's thread, whatever thread the billing callback
        // came on.
        webView.post(() -> webView.evaluateJavascript(script, null));
    }
}
