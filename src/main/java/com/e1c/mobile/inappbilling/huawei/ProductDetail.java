/*
 * Copies a store ProductInfo into final fields once, at construction, so later reads never go back
 * to the store. priceAmountMicros holds the price in millionths of the currency unit, 4990000 for
 * "4.99 EUR", and priceType holds the store's 0, 1 or 2 (consumable, non-consumable,
 * subscription).
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hms.iap.entity.ProductInfo;

/**
 * Keeps the product id, title, description, price and price type read from the store's product info.
 */
public final class ProductDetail {
    public final String productId;
    public final String title;
    public final String description;
    public final String price;
    public final long priceAmountMicros;
    public final String priceCurrencyCode;
    public final int priceType;

    public ProductDetail(ProductInfo info) {
        this.productId = info.getProductId();
        this.title = info.getProductName();
        this.description = info.getProductDesc();
        this.price = info.getPrice();
        this.priceAmountMicros = info.getMicrosPrice();
        this.priceCurrencyCode = info.getCurrency();
        this.priceType = info.getPriceType();
    }
}
