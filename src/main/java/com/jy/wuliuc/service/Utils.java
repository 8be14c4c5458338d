/*
 * Holds coordinate-type names for the location client and a mutable five-entry float weight array;
 * no code here computes with them.
 */
package com.jy.wuliuc.service;

public class Utils {
    
    /**
     * 百度墨卡托经纬度，即百度地图API中用到的坐标
     */
    public static final String CoorType_BD09MC = "bd09";
    /**
     * 百度经纬度坐标
     */
    public static final String CoorType_BD09LL = "bd09ll";
    /**
     * 国测局经纬度坐标
     */
    public static final String CoorType_GCJ02 = "gcj02";
    /**
     * 米级别的误差（加入卫星数和信号强度）
     */
    public static float[] EARTH_WEIGHT = {0.1f,0.2f,0.4f,0.6f,0.8f};

}
