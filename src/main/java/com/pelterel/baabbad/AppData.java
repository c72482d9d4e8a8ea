/*
 * Static state shared by the screens: MainActivity fills the two tables and their counts, the
 * order screen reads them, and ServiceRequest posts to serverUrl, which the tests point at their
 * own server.
 */
package com.pelterel.baabbad;

/**
 * What the screens share: the categories and products that MainActivity loads, the request being
 * prepared and where it is sent.
 */
public class AppData {
    /** Rows of id, name. */
    public static String[][] categories = new String[0][0];
    /**
     * Equals categories.length once MainActivity.onCreate has run, and is 0 before that.
     */
    public static int categoryCount;
    /** Rows of the 33 product columns that AddOrderByCateActivity.onProductSelected reads. */
    public static String[][] products = new String[0][0];
    public static int productCount;

    public static ServiceRequest serviceRequest = new ServiceRequest();
    public static String dialogTitle = "";
    /** The order server; by default the stand-in of stubs/ on this machine. */
    public static String serverUrl = "http://localhost:8088/";
}
