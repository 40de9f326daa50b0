package com.dorronor.waimai.litepal;

import com.dorronor.common.utils.SaveCommodityUtils;

import io.reactivex.Observable;

/** Reads the cart that SaveCommodityUtils keeps, for the home page's cart badge. */
public class ShopCarOperator {
    private static final ShopCarOperator INSTANCE = new ShopCarOperator();

    public static ShopCarOperator getInstance() {
        return INSTANCE;
    }

    /** The number of pieces in the cart, read on subscription. */
    public Observable<Integer> getShopcarCommodityCount() {
        return Observable.fromCallable(SaveCommodityUtils::getCommodityCount);
    }
}
