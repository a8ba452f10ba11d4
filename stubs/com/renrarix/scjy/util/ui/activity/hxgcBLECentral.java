// Stand-in for the Bluetooth ID-card reader's central class hxgcBLECentral (a device library from the
// reader's maker, which the app names in this package but does not hold; not served by any
// registry). It hands on to android.bluetooth: StartScan runs a BLE scan for SCAN_PERIOD and reports
// each device to the event's On_LeScan; ConnectDevice opens a GATT connection whose callbacks reach the
// event; Send writes the bytes to the first writable characteristic and asks for notifications on the
// first notifying one. No reader is here, so nothing answers; the results are those of the SDK:
// 0 done, 1 no local Bluetooth adapter, 2 no event to report to, 3 not initialised / nothing to write
// to, 4 the scan could not start, 5 the scan timer could not be set.
package com.renrarix.scjy.util.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

class hxgcBLECentral
{
	public static final long SCAN_PERIOD = 10000;

	private hxgcBLECentralInit m_oInit;
	private BluetoothAdapter m_oAdapter;
	private BluetoothGatt m_oGatt;
	private boolean m_bScanning;
	private final Handler m_oHandler = new Handler(Looper.getMainLooper());

	private final BluetoothAdapter.LeScanCallback m_oScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			m_oInit.m_oBLECentralEvent.On_LeScan(device, rssi, scanRecord);
		}
	};

	private final BluetoothGattCallback m_oGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			m_oInit.m_oBLECentralEvent.On_ConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			m_oInit.m_oBLECentralEvent.On_ServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			m_oInit.m_oBLECentralEvent.On_CharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			m_oInit.m_oBLECentralEvent.On_CharacteristicWrite(gatt, characteristic, status);
		}
	};

	public int Init(hxgcBLECentralInit init)
	{
		if (init == null || init.m_oActivity == null)
			return 3;
		if (init.m_oBLECentralEvent == null)
			return 2;
		m_oAdapter = BluetoothAdapter.getDefaultAdapter();
		if (m_oAdapter == null)
			return 1;
		m_oInit = init;
		return 0;
	}

	public void UnInit()
	{
		StopScan();
		if (m_oGatt != null)
		{
			m_oGatt.disconnect();
			m_oGatt.close();
			m_oGatt = null;
		}
		m_oInit = null;
	}

	public int StartScan()
	{
		if (m_oAdapter == null)
			return 1;
		if (m_oInit == null)
			return 2;
		if (m_bScanning)
			return 0;
		if (!m_oAdapter.startLeScan(m_oScanCallback))
			return 4;
		m_bScanning = true;
		boolean timed = m_oHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				StopScan();
			}
		}, SCAN_PERIOD);
		if (!timed)
		{
			StopScan();
			return 5;
		}
		return 0;
	}

	public void StopScan()
	{
		if (m_bScanning && m_oAdapter != null)
			m_oAdapter.stopLeScan(m_oScanCallback);
		m_bScanning = false;
	}

	public BluetoothGatt ConnectDevice(BluetoothDevice device)
	{
		if (device == null || m_oInit == null)
			return null;
		StopScan();
		m_oGatt = device.connectGatt(m_oInit.m_oActivity, false, m_oGattCallback);
		return m_oGatt;
	}

	public int Send(BluetoothGatt gatt, byte[] data)
	{
		if (gatt == null || m_oInit == null)
			return 3;
		BluetoothGattCharacteristic write = null;
		for (BluetoothGattService service : gatt.getServices())
		{
			for (BluetoothGattCharacteristic c : service.getCharacteristics())
			{
				int p = c.getProperties();
				if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
					gatt.setCharacteristicNotification(c, true);
				if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
					write = c;
			}
		}
		if (write == null)
			return 3;
		write.setValue(data);
		return gatt.writeCharacteristic(write) ? 0 : 3;
	}
}
