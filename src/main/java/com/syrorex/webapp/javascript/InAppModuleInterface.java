/*
 * Purchase operations the page can request; InAppModuleHelper implements them.
 */
package com.syrorex.webapp.javascript;

public interface InAppModuleInterface {

    void buy(String sku, String type);

    void subscribe(String sku);

    void restorePurchases(String param);
}
