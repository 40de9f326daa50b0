package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

public class HpHeaderBean {
    /** The header's form: long_so, long_so_two, short_so or have_weather. */
    @SerializedName("default")
    public String defaultX;
    public String background_color;
    public String color;
    public String arrowd;
    public String location;
    public String so_title;
    /** What the search box searches: waimai, mall or life. */
    public String so;
    public WeatherBean weather;

    public static class WeatherBean {
        public String icon;
        public String temperature;
        public String title;
        public String indicator;
    }
}
