package com.dorronor.waimai.model;

/**
 * One person of a shared order; the cart keeps each person's goods apart under this id.
 */
public class OrderingPersonBean {
    private String orderingPersonId;


    public String getOrderingPersonId() {
        return orderingPersonId;
    }
}
