/*
 * Stand-in for the AMap SDK (no registry here serves it): the place table of the small working
 * replacement of AMap's search server. It is not an SDK class; the search services and the
 * location client stand-in read it.
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sixteen real places of one city, 深圳 (city code 0755), with their addresses and their points
 * in the coordinates the map uses.
 */
public final class PlaceTable {

    public static final String CITY = "深圳";
    public static final String CITY_CODE = "0755";

    /** Mean radius of the earth in metres, for great-circle distances. */
    private static final double EARTH_RADIUS = 6371008.8;

    /** One place: a named building or site, its city and its street address. */
    public static final class Place {
        public final String city = CITY;
        public final String cityCode = CITY_CODE;
        public final String name;
        public final String district;
        public final String township;
        public final String street;
        public final String number;
        public final double latitude;
        public final double longitude;

        Place(String name, String district, String township, String street, String number,
              double latitude, double longitude) {
            this.name = name;
            this.district = district;
            this.township = township;
            this.street = street;
            this.number = number;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** The address as a search tip shows it, for example "南山区海天二路33号". */
        public String getAddress() {
            return district + street + number;
        }
    }

    private static final List<Place> PLACES = Arrays.asList(
            new Place("深圳北站", "龙华区", "民治街道", "致远中路", "28号", 22.609375, 114.029129),
            new Place("深圳站", "罗湖区", "南湖街道", "建设路", "1003号", 22.531670, 114.117736),
            new Place("东门老街", "罗湖区", "东门街道", "解放路", "", 22.547520, 114.119850),
            new Place("华润万象城", "罗湖区", "桂园街道", "宝安南路", "1881号", 22.540810, 114.111680),
            new Place("赛格广场", "福田区", "华强北街道", "华强北路", "1002号", 22.541830, 114.087960),
            new Place("深圳市民中心", "福田区", "福田街道", "福中三路", "", 22.543100, 114.057900),
            new Place("莲花山公园", "福田区", "莲花街道", "红荔路", "6030号", 22.554600, 114.059800),
            new Place("平安金融中心", "福田区", "福田街道", "益田路", "5033号", 22.536400, 114.055300),
            new Place("深圳会展中心", "福田区", "福田街道", "福华三路", "111号", 22.532400, 114.059400),
            new Place("世界之窗", "南山区", "沙河街道", "深南大道", "9037号", 22.535400, 113.973600),
            new Place("欢乐谷", "南山区", "沙河街道", "侨城西街", "18号", 22.541300, 113.982200),
            new Place("深圳大学", "南山区", "粤海街道", "南海大道", "3688号", 22.533300, 113.936100),
            new Place("腾讯滨海大厦", "南山区", "粤海街道", "海天二路", "33号", 22.522600, 113.935600),
            new Place("海岸城", "南山区", "粤海街道", "文心五路", "33号", 22.517200, 113.936700),
            new Place("宝安国际机场", "宝安区", "航城街道", "航站四路", "", 22.639300, 113.810700),
            new Place("大梅沙海滨公园", "盐田区", "梅沙街道", "盐梅路", "9号", 22.594000, 114.306000));

    private PlaceTable() {
    }

    /**
     * The places whose name or address holds the keyword. An empty city means any city; else it
     * must be this table's city name or code.
     */
    public static List<Place> search(String keyword, String city) {
        List<Place> found = new ArrayList<>();
        if (city != null && !city.isEmpty() && !city.equals(CITY) && !city.equals(CITY_CODE)) {
            return found;
        }
        for (Place place : PLACES) {
            if (place.name.contains(keyword) || place.getAddress().contains(keyword)) {
                found.add(place);
            }
        }
        return found;
    }

    /** The place nearest to the point. */
    public static Place nearest(double latitude, double longitude) {
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place place : PLACES) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    /** Great-circle distance in metres between two points given in degrees (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
