// Stand-in for Samsung IAP's item value (a billing service, not rebuilt here).
package com.samsung.android.sdk.iap.lib.vo;

public class ItemVo {
    private final String itemId, itemName, itemDesc, currencyUnit, itemPriceString;
    private final Double itemPrice;

    /**
     * Built from plain values here; Samsung IAP parses an item from the store's JSON.
     */
    public ItemVo(String itemId, String itemName, String itemDesc, Double itemPrice, String currencyUnit, String itemPriceString) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemPrice = itemPrice;
        this.currencyUnit = currencyUnit;
        this.itemPriceString = itemPriceString;
    }

    public String getItemId() { return itemId; }
    public String getItemName() { return itemName; }
    public String getItemDesc() { return itemDesc; }
    public Double getItemPrice() { return itemPrice; }
    public String getCurrencyUnit() { return currencyUnit; }
    public String getItemPriceString() { return itemPriceString; }

    public String dump() {
        return "ItemId: " + itemId + " ItemName: " + itemName + " ItemPrice: " + itemPriceString;
    }
}
