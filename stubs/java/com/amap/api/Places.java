/*
 * Part of the stand-in for the AMap SDK (location and input tips), which needs a device and its maker's server: the
 * few places that server knows here. No SDK member; AMapLocationClient names a position by the nearest of them and
 * Inputtips looks the typed text up among them.
 */
package com.amap.api;

import java.util.ArrayList;
import java.util.List;

public final class Places {

    /**
     * A place: its name (empty for a spot outside any named area), street address (empty for one without, such as a
     * station), region and position.
     */
    public static final class Place {
        public final String name;
        public final String street;
        public final String province;
        public final String city;
        public final String district;
        final double latitude;
        final double longitude;

        Place(String name, String street, String province, String city, String district, double latitude, double longitude) {
            this.name = name;
            this.street = street;
            this.province = province;
            this.city = city;
            this.district = district;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** How far from a place a position may lie and still be named by it. */
    private static final double NEAR_METRES = 3000;

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        PLACES.add(new Place("南山科技园", "科苑路15号", "广东省", "深圳市", "南山区", 22.5431, 113.9470));
        PLACES.add(new Place("南山科技园北区", "朗山路28号", "广东省", "深圳市", "南山区", 22.5560, 113.9440));
        PLACES.add(new Place("南山科技园(地铁站)", "", "广东省", "深圳市", "南山区", 22.5405, 113.9530));
        PLACES.add(new Place("海岸城", "文心五路33号", "广东省", "深圳市", "南山区", 22.5170, 113.9360));
        PLACES.add(new Place("福田科技广场", "深南大道7006号", "广东省", "深圳市", "福田区", 22.5400, 114.0540));
        PLACES.add(new Place("西溪湿地", "天目山路518号", "浙江省", "杭州市", "西湖区", 30.2700, 120.0700));
        PLACES.add(new Place("中关村", "中关村大街27号", "北京市", "市辖区", "海淀区", 39.9830, 116.3160));
        PLACES.add(new Place("", "中山东一路1号", "上海市", "市辖区", "黄浦区", 31.2400, 121.4900));
    }

    private Places() {
    }

    /** The place nearest to the position, or null when none lies within NEAR_METRES of it. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestMetres = NEAR_METRES;
        for (Place place : PLACES) {
            double metres = metres(latitude, longitude, place.latitude, place.longitude);
            if (metres <= bestMetres) {
                best = place;
                bestMetres = metres;
            }
        }
        return best;
    }

    /** The places whose name or street holds the keyword, only those of the city when city is given. */
    public static List<Place> find(String keyword, String city) {
        List<Place> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim();
        for (Place place : PLACES) {
            if ((city == null || city.equals(place.city)) && (place.name.contains(key) || place.street.contains(key))) {
                found.add(place);
            }
        }
        return found;
    }

    /** Distance on the sphere (haversine), in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
