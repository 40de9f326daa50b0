/*
 * Carries one product line with its prices, quantity, specification choices and status flags, as
 * private fields behind plain getters and setters that store and return values unchanged. Most
 * values are Strings, prices included, so any arithmetic needs parsing first. start_selling,
 * product_number and sale_sku are ints and default to 0. Specification pairs sit in a nested
 * Serializable key/val class so they can be serialized with the product.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.List;

public class ProductModle implements Serializable {

    /**
     * product_photo : false
     * product_id : 23
     * product_oldprice : 2
     * product_name : iphone7+ (颜色分类:棕色;网络:全网通;存储容量:128G;)
     * product_price : 1
     * package_price : 1.00
     * product_number : 1
     * spec_id : 40_41_43_
     * refund_status : 0
     * specification : [{"val":"本地","key":"网络"},{"val":"双蓝","key":"拍照"},{"val":"8G","key":"存储容量"}]
     */
    private String huodong_id;
    /**
     * A primitive int, so it reads 0 rather than null when the source never sets it.
     */
    private int start_selling;

    /**
     * Kept as text even where the sample shows false, so a caller tests it as a String, not as a
     * boolean.
     */
    private String product_photo;
    private String product_oldprice;
    /**
     * Stored apart from product_price; neither getter derives one from the other.
     */
    private String product_prices;

    /**
     * Likewise independent of product_oldprice, though the names differ by one letter.
     */
    private String product_oldprices;
    private String product_id;
    private String product_name;
    /**
     * Price as text, such as the sample's 1; parse before comparing or adding, since as strings
     * "10" sorts before "9".
     */
    private String product_price;
    /**
     * The sample gives 1.00 here but 1 for product_price, so the two fields need not share a
     * number format.
     */
    private String package_price;
    /**
     * Quantity as an int, 0 until set.
     */
    private int product_number;
    /**
     * Kept exactly as given, such as 40_41_43_ with its trailing underscore; nothing here splits
     * or checks it.
     */
    private String spec_id;
    private String refund_status;
    /**
     * Null until set; the setter keeps the caller's list itself, so later edits to that list show
     * through the getter.
     */
    private List<SpecificationEntity> specification;
    private String pingjia;
    /**
     * Another primitive int, 0 unless set.
     */
    private int sale_sku;
    private String cate_str;
    private String is_must;

    private String is_discount;
    private String huangou_id;
    private String is_half;

    public String getIs_half() {
        return is_half;
    }

    public void setIs_half(String is_half) {
        this.is_half = is_half;
    }

    public int getStart_selling(){
        return  start_selling;
    }
    public void setStart_selling(int start_selling){
        this.start_selling = start_selling;
    }

    /**
     * Stored apart from cate_str; each has its own accessors.
     */
    private String cate_id;
    public String getCate_id(){
        return  cate_id;
    }
    public  void setCate_id(String cate_id){
        this.cate_id = cate_id;
    }

    public String getIs_discount() {
        return is_discount;
    }

    public void setIs_discount(String is_discount) {
        this.is_discount = is_discount;
    }

    public String getHuangou_id() {
        return huangou_id;
    }

    public void setHuangou_id(String huangou_id) {
        this.huangou_id = huangou_id;
    }

    public String getProduct_photo() {
        return product_photo;
    }

    public void setProduct_photo(String product_photo) {
        this.product_photo = product_photo;
    }

    public String getProduct_oldprices() {
        return product_oldprices;
    }

    public void setProduct_oldprices(String product_oldprices) {
        this.product_oldprices = product_oldprices;
    }

    public String getProduct_prices() {
        return product_prices;
    }

    public void setProduct_prices(String product_prices) {
        this.product_prices = product_prices;
    }
    //huodong_id
    public String getHuodong_id(){
        return huodong_id;
    }
    public void setHuodong_id(String huodong_id){
        this.huodong_id = huodong_id;
    }


    public String getProduct_oldprice() {
        return product_oldprice;
    }

    public void setProduct_oldprice(String product_oldprice) {
        this.product_oldprice = product_oldprice;
    }

    public String getIs_must() {
        return is_must;
    }

    public void setIs_must(String is_must) {
        this.is_must = is_must;
    }

    public String getCate_str() {
        return cate_str;
    }

    public void setCate_str(String cate_str) {
        this.cate_str = cate_str;
    }

    public List<SpecificationEntity> getSpecification() {
        return specification;
    }

    public void setSpecification(List<SpecificationEntity> specification) {
        this.specification = specification;
    }

    public int getSale_sku() {
        return sale_sku;
    }

    public void setSale_sku(int sale_sku) {
        this.sale_sku = sale_sku;
    }

    public String getPingjia() {
        return pingjia;
    }

    public void setPingjia(String pingjia) {
        this.pingjia = pingjia;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getPackage_price() {
        return package_price;
    }

    public void setPackage_price(String package_price) {
        this.package_price = package_price;
    }

    public int getProduct_number() {
        return product_number;
    }

    public void setProduct_number(int product_number) {
        this.product_number = product_number;
    }

    public String getSpec_id() {
        return spec_id;
    }

    public void setSpec_id(String spec_id) {
        this.spec_id = spec_id;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }



    /**
     * One specification choice as a public key and val pair, read directly because it has no
     * accessors; Serializable so it can go along when the product is serialized.
     */
    public static class SpecificationEntity implements Serializable {
        /**
         * val : 本地
         * key : 网络
         */


        public String val;
        public String key;
    }
}
