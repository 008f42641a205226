/*
 * Drives one GATT link at a time to the dashcam service. startScan filters on two advertised
 * service UUIDs and reports each named device; connect opens a GATT client. The GATT callback then
 * discovers services and enables notifications, and only after that marks the link connected and
 * reports it. mState, mUserDisconnect and mRetryCount are shared between the public methods and
 * the GATT callbacks, and they decide whether a dropped link counts as a disconnect, a link loss,
 * a retry or a connect error. initialize must succeed before scanning or connecting, because both
 * use the adapter it fetches; close undoes initialize.
 */
package com.quanotra.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.util.Log;

import com.quanotra.ble.component.QuanotraBleDevice;
import com.quanotra.ble.component.QuanotraBleDeviceProfile;
import com.quanotra.ble.core.SampleGattAttributes.EConnectStatus;
import com.quanotra.ble.project.mercury.callback.BleReceiveCallbackBase;
import com.quanotra.ble.project.mercury.data.Attributes;
import com.quanotra.ble.project.mercury.utility.CommandExecuteThread;
import com.quanotra.ble.project.mercury.utility.OperationCommand;
import com.quanotra.ble.utility.LocationWriter;
import com.quanotra.ble.utility.QuanotraError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The GATT work behind QuanotraBleHelp: scans for devices that advertise a project's service,
 * connects (again up to the retry count when an attempt fails), turns on the device's
 * notifications, writes commands and hands every notification and completed write to the
 * project's receive callback. A link that drops without disconnect() is reported as a link loss.
 */
public class QuanotraBleManager extends QuanotraBleDeviceProfile {
    private static final String TAG = QuanotraBleManager.class.getSimpleName();
    /**
     * Extra connect attempts after a failed one; a link that was up and then drops is not retried.
     */
    private static final int DEFAULT_RETRY_COUNT = 3;
    /**
     * How long CommandExecuteThread is given for one command before its timeout callback is used.
     */
    private static final long WRITE_TIMEOUT_MS = 3000;

    private final Context mContext;
    private final QuanotraBleManagerCallbacks mCallbacks;
    private BleReceiveCallbackBase mReceiveCallback;

    /**
     * Volatile because the GATT callbacks set it on a binder thread while callers read it in
     * writeBleCommand and disconnect. It becomes STATE_CONNECTED only in onServicesDiscovered,
     * after notification setup.
     */
    private volatile EConnectStatus mState = EConnectStatus.STATE_DISCONNECTED;
    /**
     * Decremented once per retry and restored only by resetRetryCount or setRetryCount. A run of
     * failures across several connect calls therefore draws on one budget.
     */
    private int mRetryCount = DEFAULT_RETRY_COUNT;
    private boolean mRetryEnabled = true;
    /**
     * Set by disconnect and cleared by connect. It separates a requested drop from a link loss and
     * blocks retries after a requested disconnect.
     */
    private boolean mUserDisconnect = false;
    /**
     * Picks which onDeviceScanned form the scan callback uses; startScan sets it before the scan
     * starts.
     */
    private boolean mForceScan = false;

    public QuanotraBleManager(Context context, LocationWriter locationWriter, QuanotraBleManagerCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    /**
     * Returns false and reports ERROR_NOT_SUPPORT_BT when there is no Bluetooth adapter. On
     * success it registers the adapter-state receiver that close unregisters.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            mCallbacks.onError(QuanotraError.ERROR_NOT_SUPPORT_BT.toString(), 0);
            return false;
        }
        mContext.registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        return true;
    }

    /**
     * Takes the device's notifications and the completion of each write.
     */
    public void setReceiveCallback(BleReceiveCallbackBase callback) {
        mReceiveCallback = callback;
    }

    public void resetRetryCount() {
        mRetryCount = DEFAULT_RETRY_COUNT;
    }

    public void setRetryCount(int count) {
        mRetryCount = count;
    }

    public void enableConnectRetry(boolean enable) {
        mRetryEnabled = enable;
    }

    /**
     * Each device found goes to onDeviceScanned(QuanotraBleDevice, rssi).
     */
    public void scanDevice() {
        startScan(false);
    }

    /**
     * Each device found goes to onDeviceScanned(address, name).
     */
    public void scanDeviceForce() {
        startScan(true);
    }

    public void stopScanDevice() {
        stopScan();
    }

    public void stopScanDeviceForce() {
        stopScan();
    }

    private void startScan(boolean force) {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off; that case is reported as
        // ERROR_BT_DISABLE.
        if (scanner == null) {
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }
        // Stops any scan running on the same callback first, so a second call restarts the scan in
        // the new mode rather than starting it twice.
        scanner.stopScan(mScanCallback);
        mForceScan = force;
        List<ScanFilter> filters = new ArrayList<>();
        // Each filter matches on its own, so a result passes when it advertises either service
        // UUID.
        for (String uuid : Arrays.asList(Attributes.MIC_ADVERTISEMENT_ID, Attributes.MIC_NABI_ADVERTISEMENT_ID)) {
            filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
        }
        scanner.startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
    }

    private void stopScan() {
        // Null-checked so stopScan also works before initialize or while Bluetooth is off.
        BluetoothLeScanner scanner = (mBluetoothAdapter == null) ? null : mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    /**
     * The address is not checked here; getRemoteDevice throws IllegalArgumentException for a
     * malformed one, and connectWithAddr checks it first.
     */
    public void connect(String strMacAddr) {
        stopScan();
        // Closing the previous client keeps a single GATT link. The retry path also reaches here,
        // after the callback has already closed and cleared the client.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mUserDisconnect = false;
        // Set before connectGatt so a failed attempt finds CONNECTING in the state-change callback
        // and takes the retry path.
        mState = EConnectStatus.STATE_CONNECTING;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(strMacAddr);
        // With autoConnect false this is a direct attempt, so a failure arrives as a disconnected
        // state change.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    public void connectWithAddr(String strMacAddr) {
        if (!BluetoothAdapter.checkBluetoothAddress(strMacAddr)) {
            mCallbacks.onError(QuanotraError.ERROR_WRONG_BTADDR.toString(), 0);
            return;
        }
        connect(strMacAddr);
    }

    public void disconnect() {
        mUserDisconnect = true;
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        // Only a live link gets gatt.disconnect; its callback later closes the client and reports
        // onDeviceDisconnected. While still connecting, the client is closed at once, which stops
        // its callbacks, so neither a retry nor an error follows.
        if (mState == EConnectStatus.STATE_CONNECTED) {
            mCallbacks.onDeviceDisconnecting();
            gatt.disconnect();
        } else {
            gatt.close();
            mBluetoothGatt = null;
            mState = EConnectStatus.STATE_DISCONNECTED;
        }
    }

    /**
     * Drops the link to the device, then unbonds it (a hidden call, so by reflection).
     */
    public void removeBond(String strMacAddr) {
        if (!BluetoothAdapter.checkBluetoothAddress(strMacAddr)) {
            return;
        }
        BluetoothGatt gatt = mBluetoothGatt;
        // The open link is dropped only when it goes to this same address.
        if (gatt != null && gatt.getDevice().getAddress().equals(strMacAddr)) {
            disconnect();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(strMacAddr);
        try {
            // Any failure of the reflective call, including a missing method, is logged and
            // otherwise ignored.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "removeBond failed", e);
        }
    }

    public void close() {
        stopScan();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mState = EConnectStatus.STATE_DISCONNECTED;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if initialize never ran or close already ran; that exception is ignored.
        try {
            mContext.unregisterReceiver(mBluetoothStateReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Writes one command on its own thread, retrying until the link takes it; after
     * WRITE_TIMEOUT_MS onTimeout is called instead.
     */
    public void writeCommand(byte[] value, OperationCommand.TimeoutCallback onTimeout) {
        OperationCommand command = new OperationCommand(SampleGattAttributes.NABI_SERVICE,
                SampleGattAttributes.NABI_COMMAND_CHARACTERISTIC, value, onTimeout);
        // A new thread is started for each command and is given this manager and the timeout.
        new CommandExecuteThread(command, this, WRITE_TIMEOUT_MS).start();
    }

    @Override
    protected void setupService(BluetoothGatt gatt) {
        // Each characteristic needs both steps: setCharacteristicNotification only enables
        // delivery on the phone, and writing ENABLE_NOTIFICATION_VALUE to the configuration
        // descriptor asks the device to send. getNotificationList here yields at most one
        // characteristic, so only one descriptor write is issued.
        for (BluetoothGattCharacteristic characteristic : getNotificationList(gatt)) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    @Override
    public boolean checkName(BluetoothDevice device) {
        // Scan results from devices that report no name are dropped.
        return device.getName() != null;
    }

    @Override
    public boolean writeBleCommand(UUID service, UUID characteristic, byte[] value) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Refuses to write until onServicesDiscovered has marked the link connected, so no command
        // is written during discovery.
        if (gatt == null || mState != EConnectStatus.STATE_CONNECTED) {
            return false;
        }
        BluetoothGattService gattService = gatt.getService(service);
        BluetoothGattCharacteristic gattCharacteristic = (gattService == null) ? null : gattService.getCharacteristic(characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        gattCharacteristic.setValue(value);
        // A false result from writeCharacteristic, for example while another GATT operation is
        // pending, is passed back to the caller.
        return gatt.writeCharacteristic(gattCharacteristic);
    }

    @Override
    public List<BluetoothGattCharacteristic> getNotificationList(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SampleGattAttributes.NABI_SERVICE);
        BluetoothGattCharacteristic characteristic = (service == null) ? null
                : service.getCharacteristic(SampleGattAttributes.NABI_NOTIFY_CHARACTERISTIC);
        // Returns an empty list when the service or the notify characteristic is missing, so
        // setupService then enables nothing.
        return (characteristic == null) ? Collections.<BluetoothGattCharacteristic>emptyList()
                : Collections.singletonList(characteristic);
    }

    @Override
    public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        // Reads are not handled.
        return false;
    }

    @Override
    public boolean onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        // Failed writes stop here; each successful one reaches OnWriteCommand with the written
        // characteristic.
        if (status != BluetoothGatt.GATT_SUCCESS || mReceiveCallback == null) {
            return false;
        }
        mReceiveCallback.OnWriteCommand(characteristic);
        return true;
    }

    @Override
    public boolean onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Only packets on the notify characteristic are forwarded, as raw bytes for
        // onReceivePacket to parse.
        if (mReceiveCallback == null || !SampleGattAttributes.NABI_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
            return false;
        }
        mReceiveCallback.onReceivePacket(characteristic.getValue());
        return true;
    }

    @Override
    public boolean sendOpCodeCommand(UUID mCharSvc, UUID mCharWc, byte[] value) {
        // Behaves exactly like writeBleCommand.
        return writeBleCommand(mCharSvc, mCharWc, value);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return mGattCallback;
    }

    /**
     * Scans use the LE scanner's ScanCallback, which carries the advertised service data.
     */
    @Override
    protected BluetoothAdapter.LeScanCallback getLeScanCallback() {
        return null;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (!checkName(device)) {
                return;
            }
            // Forced scans report only the address and name. Normal scans wrap the device, its
            // type as a string, its RSSI and the whole ScanResult.
            if (mForceScan) {
                mCallbacks.onDeviceScanned(device.getAddress(), device.getName());
            } else {
                mCallbacks.onDeviceScanned(new QuanotraBleDevice(device.getName(), device.getAddress(),
                        String.valueOf(device.getType()), result.getRssi(), result), result.getRssi());
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            // A successful connect only starts discovery; mState stays CONNECTING until services
            // are found.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                EConnectStatus oldState = mState;
                mState = EConnectStatus.STATE_DISCONNECTED;
                gatt.close();
                // Compared so that a late callback from an older client does not clear a newer
                // client opened by connect.
                if (mBluetoothGatt == gatt) {
                    mBluetoothGatt = null;
                }
                // The state before the drop decides what is reported. Example with the default
                // count of 3 and retries on: the first attempt fails, then three retries fail,
                // making four attempts in all; after that onError is called with the last status.
                if (oldState == EConnectStatus.STATE_CONNECTED) {
                    if (mUserDisconnect) {
                        mCallbacks.onDeviceDisconnected();
                    } else {
                        mCallbacks.onLinklossOccur(device.getName(), device.getAddress());
                    }
                } else if (mRetryEnabled && mRetryCount > 0 && !mUserDisconnect) {
                    mRetryCount--;
                    connect(device.getAddress());
                } else {
                    mCallbacks.onError(QuanotraError.ERROR_CONNECT_FAILED.toString(), status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // An unsupported device leaves the link open with mState at CONNECTING, so
            // writeBleCommand keeps refusing.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt.getService(SampleGattAttributes.NABI_SERVICE) == null) {
                mCallbacks.onDeviceNotSupported();
                return;
            }
            setupService(gatt);
            mState = EConnectStatus.STATE_CONNECTED;
            BluetoothDevice device = gatt.getDevice();
            mCallbacks.onDeviceConnected(device.getName(), device.getAddress());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Delegates to the outer methods and ignores their return value.
            QuanotraBleManager.this.onCharacteristicWrite(characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            QuanotraBleManager.this.onCharacteristicChanged(characteristic);
        }
    };

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the switch to STATE_ON is reported. A missing extra reads as ERROR and is
            // ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                mCallbacks.onBlueToothSettingON();
            }
        }
    };
}
