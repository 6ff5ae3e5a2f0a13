/*
 * Reads the device's cached location and starts or stops periodic location updates through the
 * system LocationManager. A single static listener forwards each fix to a single static callback,
 * so the most recently registered callback receives every update until stopLocationUpdates removes
 * the listener. getLocationMap picks a provider from fixed criteria and turns its cached fix into
 * latitude and longitude strings. The update methods check location permission and do nothing
 * without it, while the read methods do not check.
 */
package com.yn.rebate.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.umeng.socialize.utils.c;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位帮助类
 */

public class LocationHelper {

    /**
     * 定位监听器的转发
     */
    private static class LocationForwarder implements LocationListener {

        /**
         * Fixes that arrive before any callback has been set are dropped.
         */
        @Override
        public void onLocationChanged(Location location) {
            if (callback != null) {
                callback.onLocationReceived(location);
            }
        }

        /**
         * Provider status and enable or disable events are ignored, and only fixes are forwarded.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * 定位信息的回调接口
     */
    public interface LocationCallback {

        void onLocationReceived(Location location);
    }

    /**
     * 位置监听器
     */
    private static LocationListener listener = new LocationForwarder();

    /**
     * 定位信息的回调接口
     */
    private static LocationCallback callback;

    //最小的更新距离
    private static final float MIN_DISTANCE_M = 0; // meters
    //最小的更新时间
    private static final long MIN_TIME_MS = 1000L * 5; // milliseconds

    /**
     * 获取GPS位置信息(需要相应权限)
     */
    public static Location getGpsLocation(@NonNull Context context) {
        // No new fix is requested, so this returns null when GPS is off or when no GPS fix has
        // been cached yet.
        LocationManager locationManager = getLocationManager(context);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    /**
     * 获取网络移动位置信息(需要相应权限)
     */
    public static Location getNetworkLocation(Context context) {
        LocationManager locationManager = getLocationManager(context);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    /**
     * 获取最后的已知的位置(需要相应的权限)
     */
    public static Location getLastKnownLocation(Context context, Criteria criteria) {
        LocationManager locationManager = getLocationManager(context);

        // 获取位置提供器
        String locationProvider = locationManager.getBestProvider(criteria == null ? new Criteria() : criteria, true);
        // getBestProvider is called with enabledOnly true, so an empty result means no provider is
        // enabled. The network fallback then returns null as well unless that provider is on.
        if (TextUtils.isEmpty(locationProvider)) {
            return getNetworkLocation(context);
        }

        // 获取位置信息
        return locationManager.getLastKnownLocation(locationProvider);
    }

    /**
     * 启动位置信息更新(需要相应的权限)
     */
    public static void startLocationUpdates(Context context, String locationProvider, LocationCallback locationCallback) {
        // With these defaults a fix is delivered at most every 5000 ms, and a minimum distance of
        // 0 means updates arrive even when the device has not moved.
        startLocationUpdatesWithInterval(context, locationProvider, MIN_TIME_MS, MIN_DISTANCE_M, locationCallback);
    }

    public static void startLocationUpdatesWithInterval(Context context, String locationProvider, long minTime, float minDist, LocationCallback locationCallback) {
        // A null callback keeps the one set by an earlier call, so updates can be restarted
        // without passing the callback again.
        if (locationCallback != null) {
            callback = locationCallback;
        }

        if (listener == null) {
            listener = new LocationForwarder();
        }

        LocationManager locationManager = getLocationManager(context);

        // Either fine or coarse permission is enough. Without both, nothing is registered and the
        // caller is not told.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(locationProvider, minTime, minDist, listener);
        }
    }

    /**
     * 停止位置信息更新(需要相应的权限)
     */
    public static void stopLocationUpdates(Context context) {
        // The callback is kept after removal, so a later start with a null callback resumes
        // delivery to it.
        if (listener != null) {
            LocationManager locationManager = getLocationManager(context);

            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(listener);
            }
        }
    }

    /**
     * 获取定位管理器
     */
    @SuppressWarnings("ResourceType")
    private static LocationManager getLocationManager(@NonNull Context context) {
        // A fresh system service lookup is made on every call, and the cast is needed because
        // getSystemService returns Object.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static Map<String, String> getLocationMap(Context context) {
        Map<String, String> map = new HashMap();
        // 位置
        Criteria criteria = new Criteria();
        // These criteria only steer which provider getLastKnownLocation picks. The value returned
        // is still that provider's cached fix, however old it is.
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(true);
        criteria.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        Location location = LocationHelper.getLastKnownLocation(context, criteria);
        // With no fix the map is returned empty rather than null. Coordinates are stored as
        // Double's default text, so 31.2304 becomes "31.2304".
        if (location != null) {
            // 纬度
            map.put("latitude", location.getLatitude()+"");
            // 经度
            map.put("longitude", location.getLongitude()+"");

            c.a("gps", "latitude " + location.getLatitude());
            c.a("gps", "longitude " + location.getLongitude());
        }
        return map;
    }

}
