/*
 * Static values shared across the app: a debug flag, the current home tab, screen width and height
 * filled in when the Application starts, a preferences file name, and the current city.
 */
package com.telrilor.webike;

public class Constants {

    public static final boolean DEBUG = false;
    public static int CURRENT_HOMEPAGE_TAB = 0;
    public static int WIDTH_OF_SCREEN = 0;
    public static int HEIGHT_OF_SCREEN = 0;

    public interface SharedPreferencesKey {

        public static final String NAME = "WEBike";
    }
    //定位权限
    public static String CHECK_LOCATION_PERMISSION = "CheckLocationPermission";
    //当前城市CODE
    public static String CURRENT_CITY_CODE = "";
    //当前城市名称
    public static String CURRENT_CITY_NAME = "";
}
