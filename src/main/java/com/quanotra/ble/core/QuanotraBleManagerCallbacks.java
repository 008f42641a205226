/*
 * Listener interface that a BLE manager reports to. It covers connection, link loss, readiness and
 * disconnection events, errors with a code, and Bluetooth being switched on. It also covers scan
 * results or finding none, unsupported devices, and bonding.
 */
package com.quanotra.ble.core;

import com.quanotra.ble.component.QuanotraBleDevice;

public interface QuanotraBleManagerCallbacks {

  void onLinklossOccur(final String deviceName,final String mac);

  void onDeviceConnected(final String deviceName,final String mac);

  void onDeviceDisconnecting();

    void onDeviceDisconnected();

    void onError(String massage, int errorCode);

    void onDeviceReady(String deviceName,String mac); //transfer from link state to ready state

    void onBlueToothSettingON();

    void onNoneDeviceScanned();

    void onDeviceScanned(final String address, final String name);

    void onDeviceScanned(final QuanotraBleDevice device, final int rssi);

    void onDeviceNotSupported();

    void onBondingRequired();

    void onBonded();
}
