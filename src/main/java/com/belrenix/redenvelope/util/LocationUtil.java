/*
 * Runs a one-shot location request through the Baidu LocationClient and passes the outcome to two
 * protected doOperation hooks intended for subclasses. initAddress builds and starts the client.
 * The Baidu listener then delivers region names and coordinates for a network fix, or 0.0, 0.0
 * otherwise, and stops the client. Each base hook unregisters the Baidu listener, so an override
 * that skips super leaves the listener registered.
 */
package com.belrenix.redenvelope.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 获取位置信息的工具类
 */
public class LocationUtil {
    /** Tag输出字符串 */
    private String TAG = "location--------";

    private Context mContext = null;
    private Location mLocation = null;
    private Address mAddress = null;
    
    // 最大定位次数
    private final int mFindLocationTimes = 10;
    
    public LocationUtil(Context context){
        mContext = context;
    }

    // 查询监听
    private final LocationListener mLocationListener = new LocationListener() {
        // Only records the latest fix; mLocation is cleared when the provider is turned off.
        public void onLocationChanged(Location location) {
            mLocation = location;
        }

        public void onProviderDisabled(String provider) {
            mLocation = null;
            Log.e(TAG, "Provider now is disabled..");
        }

        public void onProviderEnabled(String provider) {
            Log.e(TAG, "Provider now is enabled..");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private void initLocation() {
    }

    /**
     * 初始化地址
     * @Title: initAddress
     */
    public void initAddress() {
        initLocation();
        // 基站定位
        initBaiduLocation();
    }
    
    private LocationClient mLocClient = null;

    /**
     * 使用百度地图API获取地址
     * @Title: initBaiduLocation
     */
    private void initBaiduLocation() {
        // flag becomes false if creating or configuring the client throws; the client is then not
        // started, and a short failure toast is shown instead.
        boolean flag =true;
        try {
            // 定位初始化
            
            mLocClient = new LocationClient(mContext);
            mLocClient.registerLocationListener(mBDLocationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            // gcj02   wgs84  gcj02  bd09  bd09ll
            option.setCoorType("bd09ll");
            // A scan span of 0 asks for a single fix rather than periodic updates.
            option.setScanSpan(0);
            option.setNeedDeviceDirect(false);
            // Required for province, city and district to be filled in on the result.
            option.setIsNeedAddress(true);
            mLocClient.setLocOption(option);
        }catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        if (flag) {
            // start connects the client and requestLocation asks for a fix right away; the answer
            // arrives in mBDLocationListener.
            mLocClient.start();
            //如果当前没有定位到当前的位置则重新定位
            mLocClient.requestLocation();
        } else {
            Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 百度查询监听
    private BDLocationListener mBDLocationListener = new BDLocationListener() {

        // Only network-based fixes count as success. For those, the region hook runs before the
        // coordinate hook, and both run even though the first has already unregistered this
        // listener. A null result or any other result type reports 0.0, 0.0.
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                // 返回为null则获取定位失败
                doOperation(0.0, 0.0);
                mLocClient.stop();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                doOperation(location.getProvince(), location.getCity(), location.getDistrict());
                // 当前为网络定位结果
                doOperation(location.getLongitude(), location.getLatitude());
                // 最好调用LocationClient.stop()来终止此次定位和LocationClient对象
                mLocClient.stop();
            } else {
                // 非网络定位结果则视为定位失败
                doOperation(0.0, 0.0);
                mLocClient.stop();
            }
        }
    };

    /**
     * 拿到定位省市区
     * @param province
     * @param city
     * @param district
     * @Title: doOperation
     */
    protected void doOperation(String province, String city, String district){
        // 已拿到定位信息,移除百度定位监听
        removeLocationListener();
    }
    /**
     * 拿到定位经纬度
     * @param longitude
     * @param latitude
     * @Title: doOperation
     */
    protected void doOperation(double longitude, double latitude) {
        // 已拿到定位信息,移除百度定位监听
        removeLocationListener();
    }

    /**
     * 移除定位监听
     * @Title: removeLocationListener
     */
    private void removeLocationListener() {
        // mLocClient is still null if initBaiduLocation has not run or its LocationClient
        // constructor threw.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(mBDLocationListener);
        }
        
    }
}
