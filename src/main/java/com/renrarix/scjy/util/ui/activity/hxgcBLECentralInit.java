/*
 * Bundles the Activity and the event handler that a Bluetooth LE central is given at setup.
 */
package com.renrarix.scjy.util.ui.activity;

import android.app.Activity;

/**
 蓝牙中心设备初始化数据类
*/
class hxgcBLECentralInit
{
    public Activity          m_oActivity       = null;               ///< Activity实例
    public hxgcBLECentralEvent m_oBLECentralEvent= null;              ///< 设备事件通知接口
};
