/*
 * Holds a list of city records, each with its names, codes, contact fields, coordinates and a
 * polygon of points; every value is kept as a String, so callers must parse numbers themselves.
 */
package com.dorronor.common.model;

import java.util.List;

public class Data_GetCity {

    /**
     * Null until assigned, because no constructor fills it.
     */
    public List<ItemsEntity> items;

    public static class PolygonPoint{
        public String lat;
        public String lng;
    }

    public static class ItemsEntity {
        public String city_name;
        public String domain;
        public String py;
        public String siteurl;
        public String theme_id;
        public String logo;
        public String orderby;
        public String kfqq;
        public String city_code;
        public String city_id;
        public String pinyin;
        public String dateline;
        public String mobile;
        public String audit;
        public String lng;
        public String lat;
        public String mail;
        public String phone;
        public String province_id;
        public String province_name;
        public List<PolygonPoint> polygon_point;
    }

}
