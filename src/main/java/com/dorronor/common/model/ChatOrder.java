package com.dorronor.common.model;

import java.util.List;

/** One of the user's orders (client/order/items). */
public class ChatOrder {
    public String order_id;
    public String title;
    public String photo;
    public String amount;
    public String dateline;

    public static class Items {
        public List<ChatOrder> items;
    }
}
