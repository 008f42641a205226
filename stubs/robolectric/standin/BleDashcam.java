/*
 * Stand-in for the BLE dashcam, a device that can't be had here. It runs under Robolectric's
 * Bluetooth shadows: it advertises the dashcam's service (ShadowBluetoothLeScanner), accepts the
 * app's GATT connection (ShadowBluetoothDevice, ShadowBluetoothGatt), and answers the app's writes
 * with notifications in the protocol of mercury.packet.Packet: menu settings list, vendor info,
 * set command acknowledgements, Wi-Fi mode switch and sync data, notification attribute requests.
 * It keeps its settings, its Wi-Fi state and the notifications it was sent. Its radio is one
 * thread, on which it answers and on which the app's GATT callbacks run.
 *
 *   BleDashcam cam = new BleDashcam("Dashcam", BleDashcam.MAC, -50).start();
 *   cam.attach(context);                  // the app connects to it by MAC
 *   cam.isWifiOn(); cam.getSetting(BLESettingPropertyDefine.BLE_VIDEO_RECORDING_RESOLUTION);
 *   cam.stop();
 * Tests run with BleDashcam.resetAppBleState() first, as in a freshly started app.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.quanotra.ble.core.QuanotraBleHelp;
import com.quanotra.ble.core.SampleGattAttributes;
import com.quanotra.ble.project.mercury.data.Attributes;
import com.quanotra.ble.project.mercury.notification.SourceType;
import com.quanotra.ble.project.mercury.packet.NotificationAttribute.ID;
import com.quanotra.ble.project.mercury.packet.Packet.OpCode;
import com.quanotra.ble.project.mercury.packet.Packet.Type;
import com.quanotra.ble.project.mercury.packet.ResponsePacket.ResponseCode;
import com.quanotra.mitube.interfaces.BleConnectManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;

import dashcam.StandInDashcam;

import static org.robolectric.Shadows.shadowOf;

public class BleDashcam {
    /** Its Bluetooth MAC; it is the Wi-Fi stand-in's dashcam, so its vendor info reports that one's Wi-Fi MAC. */
    public static final String MAC = StandInDashcam.BT_MAC;
    public static final int TITLE_SIZE = 32;
    public static final int MESSAGE_SIZE = 128;
    private static final int DATA_LENGTH = 18;

    /** A phone notification as the dashcam received it. */
    public static class Notification {
        public int uid;
        public String appId, title, message;
    }

    private final String mName;
    private final String mMac;
    private final int mRssi;
    private final Map<Integer, Integer> mSettings = new LinkedHashMap<>();
    private final Map<Integer, int[]> mOptions = new LinkedHashMap<>();
    private final List<Notification> mNotifications = new CopyOnWriteArrayList<>();
    private final ExecutorService mRadio = Executors.newSingleThreadExecutor();
    private final BluetoothGattService mService;
    private final BluetoothGattCharacteristic mNotify;
    private BluetoothDevice mDevice;
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCallback mAppCallback;
    private volatile boolean mConnected;
    private volatile boolean mWifiOn;
    private volatile int mConnectCount;
    private int mNotificationUid;
    private final ByteArrayOutputStream mAttributeData = new ByteArrayOutputStream();

    public BleDashcam(String name, String mac, int rssi) {
        mName = name;
        mMac = mac;
        mRssi = rssi;
        setting(0, 194, 240, 118, 240);
        setting(41, 2, 1, 2);
        setting(88, 2, 1, 2);
        int[][] plain = {{24, 0, 2}, {32, 3, 7}, {40, 0, 4}, {42, 0, 2}, {48, 0, 2}, {49, 2, 6}, {56, 0, 2},
                {120, 0, 3}, {121, 1, 3}, {122, 1, 2}, {123, 1, 3}, {136, 3, 7}, {137, 0, 5}, {138, 0, 2},
                {139, 15, 25}, {144, 1, 2}, {145, 0, 2}, {146, 3, 6}, {147, 0, 2}, {148, 1, 3}, {149, 1, 3},
                {150, 1, 2}, {151, 0, 2}, {152, 0, 3}, {176, 0, 3}, {177, 0, 3}, {184, 0, 2}};
        for (int[] s : plain) {
            int[] options = new int[s[2]];
            for (int i = 0; i < options.length; i++) {
                options[i] = i;
            }
            setting(s[0], s[1], options);
        }
        mService = new BluetoothGattService(SampleGattAttributes.NABI_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mService.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.NABI_COMMAND_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        mNotify = new BluetoothGattCharacteristic(SampleGattAttributes.NABI_NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mNotify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        mService.addCharacteristic(mNotify);
    }

    private void setting(int id, int value, int... options) {
        mSettings.put(id, value);
        mOptions.put(id, options);
    }

    /**
     * Powers on: bonded to the phone, advertising, and taking connections. The phone's Bluetooth
     * is switched on.
     */
    public BleDashcam start() {
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        mDevice = adapter.getRemoteDevice(mMac);
        shadowOf(mDevice).setName(mName);
        shadowOf(mDevice).setCreatedBond(true);
        shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGattConnection);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mDevice,
                ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                        ReflectionHelpers.ClassParameter.from(byte[].class, advertisement())),
                mRssi, System.nanoTime()));
        return this;
    }

    /**
     * Has the app connect to this dashcam by its MAC, and waits until it is connected.
     */
    public BleDashcam attach(Context context) {
        BleConnectManager.getInstance(context).getBleHelp().connectDeviceWithAddr(mMac);
        await(() -> BleConnectManager.getInstance(context).isBTConnectedByMac(mMac));
        return this;
    }

    public void stop() {
        mRadio.shutdownNow();
    }

    /** The link drops as when the car drives out of range. */
    public void linkLoss() {
        radio(() -> {
            mConnected = false;
            shadowOf(mGatt).notifyDisconnection(mMac);
        });
    }

    /** Holds the radio thread, so the dashcam answers nothing, until the latch is counted down. */
    public CountDownLatch holdRadio() {
        CountDownLatch release = new CountDownLatch(1);
        radio(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // stopped
            }
        });
        return release;
    }

    /** The dashcam starts (1) or ends (0) an emergency recording. */
    public void emergencyRecord(int start) {
        radio(() -> notifyApp(Type.SYNC_DVR_EMERGENCY_EVENT.getCode(), (byte) start));
    }

    public boolean isConnected() {
        return mConnected;
    }

    public int getConnectCount() {
        return mConnectCount;
    }

    public boolean isBonded() {
        return mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean isWifiOn() {
        return mWifiOn;
    }

    public int getSetting(int id) {
        return mSettings.get(id);
    }

    public void setSetting(int id, int value) {
        mSettings.put(id, value);
    }

    public List<Notification> getNotifications() {
        return mNotifications;
    }

    /**
     * Clears the app's per-process BLE state (its BleConnectManager and the link state), as in a
     * freshly started app.
     */
    public static void resetAppBleState() {
        ReflectionHelpers.setStaticField(BleConnectManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(QuanotraBleHelp.class, "mConnectionState",
                SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED);
    }

    /**
     * Runs the main looper and waits, up to 10 s, until condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("BLE dashcam: condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Flags, the Nabi service UUID, its service data (connectable, pin 1234) and the name. */
    private byte[] advertisement() {
        byte[] uuid = uuidBytes(UUID.fromString(Attributes.MIC_NABI_ADVERTISEMENT_ID));
        byte[] name = mName.getBytes(StandardCharsets.UTF_8);
        ByteBuffer ad = ByteBuffer.allocate(3 + 18 + 21 + 2 + name.length);
        ad.put(new byte[]{2, 0x01, 0x06});
        ad.put((byte) 17).put((byte) 0x07).put(uuid);
        ad.put((byte) 20).put((byte) 0x21).put(uuid).put(new byte[]{0x00, 0x04, (byte) 0xD2});
        ad.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        return ad.array();
    }

    private static byte[] uuidBytes(UUID uuid) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array();
    }

    /** Runs on the radio thread while the dashcam is on; a failure is printed, as a device would log it. */
    private void radio(Runnable task) {
        try {
            mRadio.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        } catch (RejectedExecutionException e) {
            // stopped
        }
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        mAppCallback = shadow.getGattCallback();
        shadow.setGattCallback(mRadioCallback);
        shadow.addDiscoverableService(mService);
        shadow.allowCharacteristicNotification(mNotify);
        mGatt = gatt;
        radio(() -> {
            mConnected = true;
            mConnectCount++;
            shadow.notifyConnection(mMac);
        });
    }

    /** Sits between the app's GATT callback and the link: each write the app makes reaches the dashcam. */
    private final BluetoothGattCallback mRadioCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            radio(() -> onWrite(value));
            mAppCallback.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    private void onWrite(byte[] v) {
        byte op = v[0];
        if (op == OpCode.GET_MENU_SETTING_LIST.getCode()) {
            respond(Type.GET_MENU_SETTING_LIST, ResponseCode.SUCCESS);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (Map.Entry<Integer, Integer> setting : mSettings.entrySet()) {
                int[] options = mOptions.get(setting.getKey());
                content.write(setting.getKey());
                content.write(setting.getValue());
                content.write(options.length);
                for (int option : options) {
                    content.write(option);
                }
            }
            sendSequenced(Type.GET_MENU_SETTING_LIST_PACKET, content.toByteArray());
        } else if (op == OpCode.GET_VENDOR_INFO.getCode()) {
            respond(Type.GET_VENDOR_INFO, ResponseCode.SUCCESS);
            String[] values = {"NO", mMac, "Example", "20200424-1003", "00000000-0000-0000-0000-000000000000", "0190",
                    "Example_Corp.", "YES", "NO", mName, "AIT", "/Event", "/Parking", "/Photo", "/Video",
                    "123e4567-e89b-12d3-a456-426655440000", "YES", "YES", "YES", "NO", "YES", "YES", "YES", "YES",
                    "YES", "VY00.C1.61.BR1CD.06", "R03", "V94.0518.01.04", "V01.0102.01.RU", StandInDashcam.WIFI_MAC,
                    "12345678", mName + "_WIFI"};
            sendSequenced(Type.GET_VENDOR_INFO_PACKET, (String.join("\0", values) + "\0").getBytes(StandardCharsets.UTF_8));
        } else if (op == OpCode.SET_COMMAND.getCode()) {
            boolean known = mSettings.containsKey(v[1] & 0xFF);
            if (known) {
                mSettings.put(v[1] & 0xFF, v[2] & 0xFF);
            }
            respond(Type.SET_COMMAND, known ? ResponseCode.SUCCESS : ResponseCode.INVALID_PARAMETER);
        } else if (op == OpCode.WIFI_MODE_SWITCH.getCode()) {
            mWifiOn = (v[1] == 1);
            respond(Type.WIFI_MODE_SWITCH, ResponseCode.SUCCESS);
        } else if (op == OpCode.SYNC_WIFI_MODE_SWITCH_DATA.getCode()) {
            respond(Type.SYNC_SWITCH_DATA, ResponseCode.SUCCESS);
            notifyApp(concat(new byte[]{Type.SYNC_SWITCH_DATA_PACKET.getCode(), 0},
                    ("WiFi=" + (mWifiOn ? "ON" : "OFF")).getBytes(StandardCharsets.UTF_8)));
        } else if (op == OpCode.SET_ANDROID_NOTIFITCATION.getCode() && v[1] == SourceType.NOTIFICATION.getCode()) {
            mNotificationUid = ByteBuffer.wrap(v, 6, 4).getInt();
            mAttributeData.reset();
            respond(Type.SET_NOTIFICATION, ResponseCode.SUCCESS);
            notifyApp(Type.NOTIFICATION_ATTRIBUTES.getCode(), ID.APP_IDENTIFIER.getCode(), ID.TITLE.getCode(), (byte) TITLE_SIZE,
                    (byte) 0, ID.MESSAGE.getCode(), (byte) MESSAGE_SIZE, (byte) 0);
        } else if (op == OpCode.SET_ANDROID_NOTIFITCATION.getCode() && v[1] == SourceType.DATA.getCode()) {
            mAttributeData.write(v, 2, v.length - 2);
            readNotification(mAttributeData.toByteArray());
        }
    }

    /** The data is [uid u32][id][length u16 LE][value] for app id, title and message. */
    private void readNotification(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        if (in.remaining() < 4) {
            return;
        }
        Notification n = new Notification();
        n.uid = in.getInt();
        List<String> values = new ArrayList<>();
        while (values.size() < 3) {
            if (in.remaining() < 3) {
                return;
            }
            in.get();
            int length = (in.get() & 0xFF) | ((in.get() & 0xFF) << 8);
            if (in.remaining() < length) {
                return;
            }
            byte[] value = new byte[length];
            in.get(value);
            values.add(new String(value, StandardCharsets.UTF_8));
        }
        if (n.uid == mNotificationUid) {
            n.appId = values.get(0);
            n.title = values.get(1);
            n.message = values.get(2);
            mNotifications.add(n);
            mNotificationUid = -1;
        }
    }

    private void respond(Type type, ResponseCode code) {
        notifyApp(type.getCode(), code.getCode());
    }

    /** Packet 0 gives the count of packets that follow; each carries at most 18 bytes. */
    private void sendSequenced(Type type, byte[] content) {
        int count = (content.length + DATA_LENGTH - 1) / DATA_LENGTH;
        notifyApp(type.getCode(), (byte) 0, (byte) count);
        for (int i = 0; i < count; i++) {
            byte[] part = Arrays.copyOfRange(content, i * DATA_LENGTH, Math.min(content.length, (i + 1) * DATA_LENGTH));
            notifyApp(concat(new byte[]{type.getCode(), (byte) (i + 1)}, part));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private void notifyApp(byte... value) {
        if (!mConnected) {
            return;
        }
        mNotify.setValue(value);
        mAppCallback.onCharacteristicChanged(mGatt, mNotify);
    }
}
