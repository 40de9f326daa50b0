/*
 * The home header settings, all kept as text apart from the nested weather block. Gson maps the
 * JSON key "default" onto defaultX through SerializedName, because default is a Java keyword.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

public class HpHeaderBean {
    @SerializedName("default")
    public String defaultX;
    public String background_color;
    public String color;
    public String arrowd;
    public String location;
    public String so_title;
    public String so;
    public WeatherBean weather;

    public static class WeatherBean {
        public String icon;
        public String temperature;
        public String title;
        public String indicator;
    }
}
