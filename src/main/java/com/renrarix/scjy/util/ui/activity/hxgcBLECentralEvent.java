/*
 * Declares overridable callback hooks for Bluetooth LE central events: scan results, connection
 * state changes, service discovery, characteristic writes and characteristic changes; every hook
 * here has an empty body, so a subclass overrides only the events it handles.
 */
package com.renrarix.scjy.util.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 蓝牙中心设备事件类

 说明：
     各事件的默认实现为空，可在子类中按需重写。
*/
class hxgcBLECentralEvent
{
    /**
     * Receives one scanned device with its signal strength and raw advertisement record bytes.
     */
    public void On_LeScan(final BluetoothDevice oDevice, int nRssi, byte[] record)
    {
    }

    public void On_ConnectionStateChange(BluetoothGatt oGatt, int status, int newState)
    {

    }

    public void On_CharacteristicChanged (BluetoothGatt oGatt, BluetoothGattCharacteristic oCharacteristic)
    {

    }
    public void On_CharacteristicWrite (BluetoothGatt oGatt, BluetoothGattCharacteristic oCharacteristic, int status)
    {

    }
    public void On_ServicesDiscovered  (BluetoothGatt oGatt, int status)
    {

    }
}
