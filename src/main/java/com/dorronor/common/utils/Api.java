package com.dorronor.common.utils;

/**
 * Values shared by the requests and the screens. BASE_URL is the backend; it points at this
 * machine by default.
 */
public class Api {
    public static String BASE_URL = "http://localhost:8080/";
    public static String language = "cn";
    public static double LON;
    public static double LAT;
    public static String CITY_ID;
    public static String address;
    public static String backgroundColor;
    public static String KEFU_PHONE;
}
