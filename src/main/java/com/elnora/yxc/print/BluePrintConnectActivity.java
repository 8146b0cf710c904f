/*
 * Screen for picking a printer from the Bluetooth devices already paired. init shows the list at
 * once when the connect permission is not needed or is already held, and otherwise requests it;
 * the grant callback and the return from settings then call showDevices. Tapping a row stores that
 * device in PrintEquipmentSetActivity's static field and closes the screen.
 */
package com.elnora.yxc.print;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices; the one tapped becomes the printer of this run.
 */
public class BluePrintConnectActivity extends AppActivity implements AdapterView.OnItemClickListener {
    /**
     * Matched in both onPermissionGranted and onActivityResult.
     */
    private static final int REQUEST_CODE_BLUETOOTH_CONNECT = 107;
    /**
     * Parallel to the list rows: row n of the ListView is mDevices.get(n), which onItemClick
     * relies on.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, BluePrintConnectActivity.class));
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // From Android 12 on, paired devices and their sockets need the connect permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionManager.hasPermissionGranted(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            PermissionManager.requestPermission(this, REQUEST_CODE_BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            showDevices();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == REQUEST_CODE_BLUETOOTH_CONNECT) {
            showDevices();
        }
    }

    /** Back from the settings screen that a permanent denial opened: the list once the permission is granted. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the permission state again instead of using resultCode.
        if (requestCode == REQUEST_CODE_BLUETOOTH_CONNECT && PermissionManager.hasPermissionGranted(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            showDevices();
        }
    }

    private void showDevices() {
        // Clearing first keeps a repeated call from appending the same devices twice.
        mDevices.clear();
        TextView tips = findViewById(R.id.tv_print_tips);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; in both cases nothing is read from the
        // paired set.
        if (adapter == null || !adapter.isEnabled()) {
            tips.setText(R.string.print_bluetooth_off);
            return;
        }
        List<String> items = new ArrayList<>();
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                mDevices.add(device);
                // Each row shows the name above the address, split by a newline.
                items.add(device.getName() + "\n" + device.getAddress());
            }
        }
        tips.setText(mDevices.isEmpty() ? R.string.print_no_bonded_device : R.string.print_choose_device);
        ListView listView = findViewById(R.id.lv_print_devices);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Wraps the device at the tapped row's index, replacing any earlier choice.
        PrintEquipmentSetActivity.mBluetoothDeviceVo = new BluetoothDeviceVo(mDevices.get(position));
        finish();
    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blue_print_connect;
    }
}
