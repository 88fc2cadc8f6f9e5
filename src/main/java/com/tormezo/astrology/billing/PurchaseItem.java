/*
 * A field-only holder with no constructor; until filled, the strings are null, both numbers 0 and
 * the subscription flag false.
 */
package com.tormezo.astrology.billing;

/**
 * One product's details as the billing service lists them (SkuDetailsFetcher fills it).
 */
public class PurchaseItem {
    public String productId;
    public String title;
    public String description;
    public String price;
    public boolean isSubscription;
    public int priceAmountMicros;
    public String priceCurrencyCode;
}
