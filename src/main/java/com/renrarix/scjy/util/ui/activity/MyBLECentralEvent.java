/*
 * Handles the callbacks of a Bluetooth LE ID card reader for IDCardInfoActivity. The first scanned
 * device is stored and touchButton2 runs on the UI thread. A connection starts service discovery,
 * and a successful discovery refreshes the activity's buttons. Notification packets are appended
 * to m_bysRecvBuffer until one full reply frame has arrived, and then m_bIsGetIDCompleteResp is
 * set.
 */
package com.renrarix.scjy.util.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

/**
 身份证阅读器的蓝牙事件处理

 说明：
     扫描到阅读器后记下设备并发起连接；连接后查找服务，服务就绪后可以读卡。
     阅读器的应答分包通知，按帧拼接到 m_bysRecvBuffer：
     帧头 AA AA AA 96 69，随后两字节 Len1 Len2 为其后数据长度（含 SW1 SW2 SW3 和校验），
     收满 7 + 长度 字节即置 m_bIsGetIDCompleteResp。
*/
public class MyBLECentralEvent extends hxgcBLECentralEvent
{
    /** 帧头与长度字段共 7 字节 */
    public static final int       FRAME_HEAD_LEN         = 7;
    public static final int       RECV_BUFFER_SIZE       = 4096;

    public IDCardInfoActivity     m_oMainActivity        = null;
    public hxgcBLECentral         m_ohxgcBLECentral      = null;
    public BluetoothDevice        m_oDevice              = null;
    /**
     * Volatile, so threads other than the one writing it see changes to the flag without locking.
     */
    public volatile boolean       m_bIsFindDevice        = false;
    public volatile boolean       m_bIsGetIDCompleteResp = false;
    public int                    m_iRecvOffset          = 0;
    public int                    m_iLen1Len2            = 0;
    public byte[]                 m_bysRecvBuffer        = new byte[RECV_BUFFER_SIZE];

    @Override
    public void On_LeScan(final BluetoothDevice oDevice, int nRssi, byte[] record)
    {
        // Only the first device is accepted; later scan results are ignored while m_bIsFindDevice
        // is set.
        if (m_bIsFindDevice || null == oDevice)
        {
            return;
        }
        m_oDevice = oDevice;
        m_bIsFindDevice = true;
        m_oMainActivity.ShowStringInUI("找到设备: " + oDevice.getAddress() + "\n");
        m_oMainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_oMainActivity.touchButton2();
            }
        });
    }

    @Override
    public void On_ConnectionStateChange(BluetoothGatt oGatt, int status, int newState)
    {
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
            oGatt.discoverServices();
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED)
        {
            m_oMainActivity.ShowStringInUI("设备已断开.\n");
        }
    }

    @Override
    public void On_ServicesDiscovered(BluetoothGatt oGatt, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            m_oMainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_oMainActivity.refreshButton();
                }
            });
        }
    }

    @Override
    public void On_CharacteristicChanged(BluetoothGatt oGatt, BluetoothGattCharacteristic oCharacteristic)
    {
        byte[] bysValue = oCharacteristic.getValue();
        if (null == bysValue || m_bIsGetIDCompleteResp)
        {
            return;
        }

        // The copy is clipped to the space left, so a long reply can't overrun the 4096-byte
        // buffer.
        int iLen = Math.min(bysValue.length, m_bysRecvBuffer.length - m_iRecvOffset);
        System.arraycopy(bysValue, 0, m_bysRecvBuffer, m_iRecvOffset, iLen);
        m_iRecvOffset += iLen;

        if (0 == m_iLen1Len2 && m_iRecvOffset >= FRAME_HEAD_LEN)
        {
            // Bytes 5 and 6 hold a big-endian length: Len1 0x01 and Len2 0x04 give 260, so the
            // frame is complete at 7 + 260 = 267 bytes.
            m_iLen1Len2 = ((m_bysRecvBuffer[5] & 0xFF) << 8) | (m_bysRecvBuffer[6] & 0xFF);
        }
        // && binds tighter than ||, so the reply is done when the announced length has arrived or
        // when the buffer is full; a full buffer also ends a reply whose length is zero or larger
        // than the buffer.
        if (m_iLen1Len2 > 0 && m_iRecvOffset >= FRAME_HEAD_LEN + m_iLen1Len2
                || m_iRecvOffset == m_bysRecvBuffer.length)
        {
            m_bIsGetIDCompleteResp = true;
        }
    }
}
