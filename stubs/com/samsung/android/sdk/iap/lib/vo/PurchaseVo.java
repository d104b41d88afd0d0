// Stand-in for Samsung IAP's purchase value (a billing service, not rebuilt here).
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo extends ItemVo {
    public PurchaseVo(String itemId, String itemName, String itemDesc, Double itemPrice, String currencyUnit, String itemPriceString) {
        super(itemId, itemName, itemDesc, itemPrice, currencyUnit, itemPriceString);
    }
}
