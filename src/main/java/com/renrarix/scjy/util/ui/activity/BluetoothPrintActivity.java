/*
 * Lists the phone's paired Bluetooth devices and lets the user pick one as the default printer.
 * Each entry point (onCreate through initView, onResume, and a successful enable request) calls
 * refreshBluetoothDev, which rebuilds the list from the bonded devices and tags the row whose
 * address matches the saved printer. Tapping a row saves "first 17 characters;address" through
 * ShareManager, redraws the list and sends a broadcast. The add button opens the system Bluetooth
 * settings, and coming back from there triggers onResume's refresh.
 */
package com.renrarix.scjy.util.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.normal.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothPrintActivity extends BaseActivity
{
    public static final int MESSAGE_STATE_CHANGE = 1;
    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 1;
    
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    /**
     * Stays null until refreshBluetoothDev assigns it; onStart and the row click listener
     * dereference it, so refreshBluetoothDev must run first.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private ListView lv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On devices without a Bluetooth adapter the screen closes before any view is set, so
        // nothing below runs for them.
        if (BluetoothAdapter.getDefaultAdapter() == null)
        {
            finish();
            return;
        }
        setContentView(R.layout.activity_bluetooth_print);
        
        initView();
    }
    
    private void initView()
    {
        View view;
        view = findViewById(R.id.btn_back);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.btn_add);
        view.setOnClickListener(mOnClickListener);
        // PAIRED DEVICE LIST
        lv = (ListView) findViewById(R.id.lv);
        // PAIRED DEVICE ADAPTER
        mPairedDevicesArrayAdapter =
            new ArrayAdapter<String>(this, R.layout.item_bluetooth_name);
        lv.setAdapter(mPairedDevicesArrayAdapter);
        lv.setOnItemClickListener(mDeviceClickListener);
        // Besides filling the list, this assigns mBluetoothAdapter before onStart uses it.
        refreshBluetoothDev();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing here picks up devices paired in the system settings opened by btn_add.
        refreshBluetoothDev();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Asks the system to switch Bluetooth on; the answer arrives in onActivityResult under
        // REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled())
        {
            Intent enableIntent =
                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        
    }
    
    private void refreshBluetoothDev()
    {
        // The saved value has the form "<text>;<address>", so index 1 after splitting on ";" is
        // the stored MAC address; an empty string means no default has been chosen yet.
        String devices = ShareManager.getBlueToothPrint(mBaseActivity, "");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices =
            mBluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> bluetoothList = new ArrayList<BluetoothDevice>();
        for (BluetoothDevice pair : pairedDevices)
        {
            bluetoothList.add(pair);
        }
        // Clearing first avoids duplicate rows, since this runs again on every resume.
        if (bluetoothList.size() > 0)
        {
            mPairedDevicesArrayAdapter.clear();
            for (BluetoothDevice pair : bluetoothList)
            {
                if (!StringUtil.isEmpty(devices))
                {
                    // Each row is "name\naddress", and the matching device gets the
                    // default-printer marker after its name, so the address always stays the last
                    // 17 characters.
                    if (devices.split(";")[1].equals(pair.getAddress()))
                        mPairedDevicesArrayAdapter.add(pair.getName()
                                + "(默认打印机)" + "\n" + pair.getAddress());
                    else
                        mPairedDevicesArrayAdapter.add(pair.getName() + "\n"
                                + pair.getAddress());
                }
                else
                    mPairedDevicesArrayAdapter.add(pair.getName() + "\n"
                            + pair.getAddress());
            }
        }
        else
        {
            // With no bonded devices, a single placeholder row replaces the list.
            mPairedDevicesArrayAdapter.clear();
            mPairedDevicesArrayAdapter.add(getString(R.string.bluetooth_dev_empty));
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, such as the user refusing to enable Bluetooth, closes
        // the screen whatever the request code.
        if (resultCode != RESULT_OK)
        {
            finish();
        }
        else
        {
            switch (requestCode)
            {
            // When the request to enable Bluetooth returns
                case REQUEST_ENABLE_BT:
                    if (resultCode == RESULT_OK)
                    {
                        NormalUtil.showToast(mBaseActivity,
                                R.string.bluetooth_open);
                        refreshBluetoothDev();
                    }
                    else
                    {
                        NormalUtil.showToast(mBaseActivity,
                                R.string.bluetooth_un_open);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3)
        {
            // Stop device discovery
            mBluetoothAdapter.cancelDiscovery();
            // Get the device MAC address, which is the last 17 chars in
            // the
            // View
            String info = ((TextView) v).getText().toString();
            // A colon-separated MAC address is 17 characters; for example,
            // "BT-58\n00:11:22:33:44:55" has length 23 and substring(6) gives "00:11:22:33:44:55".
            // Shorter text cannot hold an address and is ignored.
            if (info.length() >= 17)
            {
                String address = info.substring(info.length() - 17);
                // Stores the first 17 characters and the address joined by ";", the format
                // refreshBluetoothDev splits to find the default.
                ShareManager.setBlueToothPrint(mBaseActivity,
                        info.substring(0, 17) + ";" + address);
                // Redrawing moves the default-printer marker to the chosen row.
                refreshBluetoothDev();
                // 发广播
                Intent intent =
                    new Intent(
                            BroadcastManager.getFullAction(
                                    mBaseActivity,
                                    24));
                mBaseActivity.sendBroadcast(intent);
            }
        }
    };
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_add:
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If the system Bluetooth settings screen cannot be started, the exception is
                    // only logged and the user stays on this list.
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        ex.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
