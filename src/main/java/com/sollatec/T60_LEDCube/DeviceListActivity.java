/*
 * onCreate fills the list with the bonded devices, registers for ACTION_FOUND and starts
 * discovery; the receiver appends each device found during the scan. A tap stops the scan and
 * takes the address back out of the row text, and onDestroy stops the scan and unregisters the
 * receiver.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the bonded devices and those a scan finds. A tap returns RESULT_OK with the device's
 * address in EXTRA_DEVICE_ADDRESS; back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevices;

    // Each row is the device name and, on its second line, the address.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String row = device.getName() + "\n" + device.getAddress();
            // Rows are compared by their whole text, so a bonded device found again by the scan is
            // not listed twice.
            if (mDevices.getPosition(row) < 0)
                mDevices.add(row);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // The default result, so finishing without a tap reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(mDevices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mBtAdapter.cancelDiscovery();
                String row = mDevices.getItem(position);
                Intent intent = new Intent();
                // The address follows the last newline, so it parses even when getName returned
                // null and the row starts with "null".
                intent.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.lastIndexOf('\n') + 1));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices())
            mDevices.add(device.getName() + "\n" + device.getAddress());

        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBtAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBtAdapter.cancelDiscovery();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
    }
}
