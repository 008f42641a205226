/*
 * Abstract profile that concrete device classes extend. It shares one adapter and one GATT
 * connection through static fields. It declares hooks for service setup, device-name filtering,
 * writing commands or op codes to a service and characteristic pair, and listing the
 * characteristics to subscribe to. It also declares hooks for read, write and change events, and
 * for supplying the GATT and LE scan callbacks.
 */
package com.quanotra.ble.component;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;
import java.util.UUID;

abstract public class QuanotraBleDeviceProfile {

    private static final String TAG = QuanotraBleDeviceProfile.class.getSimpleName();
    /**
     * Static, so every subclass instance sees the same adapter and GATT handle; both start out
     * null.
     */
    protected static BluetoothAdapter mBluetoothAdapter = null;
    protected static BluetoothGatt mBluetoothGatt;

	protected abstract void setupService(final BluetoothGatt gatt);
	public abstract boolean checkName(final BluetoothDevice device);
    public abstract boolean writeBleCommand(final UUID service, final UUID characteristic, final byte[] value);
    public abstract List<BluetoothGattCharacteristic> getNotificationList(final BluetoothGatt gatt);
    public abstract boolean onCharacteristicRead(final BluetoothGattCharacteristic characteristic, int status);
    public abstract boolean onCharacteristicWrite(final BluetoothGattCharacteristic characteristic, int status);
    public abstract boolean onCharacteristicChanged(final BluetoothGattCharacteristic characteristic);
    public abstract boolean sendOpCodeCommand(final UUID mCharSvc, final UUID mCharWc, final byte[] value);
    protected abstract BluetoothGattCallback getBluetoothGattCallback();
    protected abstract BluetoothAdapter.LeScanCallback getLeScanCallback();
}
