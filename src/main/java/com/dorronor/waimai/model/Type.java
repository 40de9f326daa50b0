package com.dorronor.waimai.model;

import java.util.List;

/**
 * One category of a shop's menu. typeId is its position in the menu; goods are its products.
 */
public class Type {
    public int typeId;
    public ItemsEntity itemsEntity;
    public List<Goods> goods;

    public Type(int typeId, ItemsEntity itemsEntity) {
        this.typeId = typeId;
        this.itemsEntity = itemsEntity;
        this.goods = itemsEntity.products;
    }

    /** A category as client/waimai/shop/items sends it; cate_id "hot" and "must" get an icon. */
    public static class ItemsEntity {
        public String title;
        public String cate_id;
        public List<Goods> products;
    }
}
