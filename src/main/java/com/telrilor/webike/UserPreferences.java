/*
 * Keeps small pieces of user state in the private "WEBike" shared preferences file: a session
 * token, a guide-shown flag, two saved addresses under separate key prefixes, and a
 * location-permission flag. Each nested class pairs a writer that commits at once with a reader
 * that supplies a default when the key is absent. All of them reach the file through
 * WEBikeApplication.getAppContext, so they work only after the Application's onCreate has stored
 * that context.
 */
package com.telrilor.webike;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrilor.webike.model.CommonAddress;

public final class UserPreferences {

    /**
     * Same string as Constants.SharedPreferencesKey.NAME, so both name one preferences file.
     */
    public static final String SHARED_PREFERENCES_NAME = "WEBike";
    /**
     * Session token way.
     */
    public static final class TokenVerify {

        /**
         * 写入Token.
         * @param token Token.
         */
        public static void setToken(String token) {
            // Null until WEBikeApplication.onCreate runs, in which case the next call throws a
            // NullPointerException.
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("webike_token", token);
            // commit writes to disk synchronously on the calling thread; its boolean success
            // result is ignored here.
            editor.commit();
        }

        /**
         * 获取token.
         * @return Token;
         */
        public static String getToken() {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            // Returns an empty string, not null, when no token has been saved.
            String token = preferences.getString("webike_token", "");
            return token;
        }
    }
    /**
     * Guide has ever show.
     */
    public static final class HasRiderGuide {
        /**
         * 写入引导是否已显示.
         * @param hasSet 是否已显示.
         */
        public static void setRiderGuide(boolean hasSet) {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The flag is overwritten with the given value, not toggled.
            editor.putBoolean("HAS_SHOW_RIDER_GUIDE", hasSet);
            editor.commit();
        }
        /**
         * 获取引导是否已显示.
         * @return 是否已显示;
         */
        public static boolean getRiderGuide() {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            // Defaults to false, so a fresh install reports that the guide has not been shown.
            boolean hasSet = preferences.getBoolean("HAS_SHOW_RIDER_GUIDE", false);
            return hasSet;
        }
    }
    /**
     * 第一个常用地.
     */
    public static final class FirstCommonAddress {
        /**
         * 设置地址.
         */
        public static void setAddress(CommonAddress commonAddress) {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // commonAddress must not be null; its four fields are written under the first_ prefix
            // and saved together by the single commit below.
            editor.putString("first_building_name_token", commonAddress.getBuildingName());
            editor.putString("first_street_name_token", commonAddress.getStreetName());
            // Coordinates are narrowed from double to float: near 31 degrees adjacent floats are
            // about 0.0000019 apart, so a value such as 31.2304167 comes back as a nearby float,
            // not exactly.
            editor.putFloat("first_latitude_token", (float) commonAddress.getLatitude());
            editor.putFloat("first_longitude_token", (float) commonAddress.getLongitude());
            editor.commit();
        }
        /**
         * 获取地址.
         * @return address.
         */
        public static CommonAddress getAddress() {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            String buildingName = preferences.getString("first_building_name_token", "");
            String streetName = preferences.getString("first_street_name_token", "");
            // Widening back to double does not restore digits lost when saving; absent keys give
            // 0.0.
            double latitude = preferences.getFloat("first_latitude_token", 0.0f);
            double longitude = preferences.getFloat("first_longitude_token", 0.0f);
            CommonAddress commonAddress = new CommonAddress(buildingName, streetName, latitude, longitude);
            // An empty building name, whether never saved or saved empty, means no address: the
            // object built above is discarded and null is returned even if street or coordinates
            // were stored.
            if (buildingName.equals("")) {
                commonAddress = null;
            }
            return commonAddress;
        }
    }
    /**
     * 第二个常用地.
     */
    public static final class SecondCommonAddress {
        /**
         * 设置地址.
         */
        public static void setAddress(CommonAddress commonAddress) {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Mirrors FirstCommonAddress with second_ keys, so the two saved addresses never
            // overwrite each other.
            editor.putString("second_building_name_token", commonAddress.getBuildingName());
            editor.putString("second_street_name_token", commonAddress.getStreetName());
            editor.putFloat("second_latitude_token", (float) commonAddress.getLatitude());
            editor.putFloat("second_longitude_token", (float) commonAddress.getLongitude());
            editor.commit();
        }
        /**
         * 获取地址.
         * @return address.
         */
        public static CommonAddress getAddress() {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            String buildingName = preferences.getString("second_building_name_token", "");
            String streetName = preferences.getString("second_street_name_token", "");
            double latitude = preferences.getFloat("second_latitude_token", 0.0f);
            double longitude = preferences.getFloat("second_longitude_token", 0.0f);
            CommonAddress commonAddress = new CommonAddress(buildingName, streetName, latitude, longitude);
            // Same rule as the first address: null when the building name is empty.
            if (buildingName.equals("")) {
                commonAddress = null;
            }
            return commonAddress;
        }
    }

    public static final class LocationPermission {

        public static void setLocationPermission(boolean isLocationGranted) {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The key is read from Constants.CHECK_LOCATION_PERMISSION at each call, so writer and
            // reader match only while that field keeps the same value.
            editor.putBoolean(Constants.CHECK_LOCATION_PERMISSION, isLocationGranted);
            editor.commit();
        }
        public static boolean getLocationPermission() {
            Context context = WEBikeApplication.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Defaults to true, so before any write this reports the permission as granted.
            boolean isLocationGranted = preferences.getBoolean(Constants.CHECK_LOCATION_PERMISSION, true);
            return isLocationGranted;
        }

    }
}
