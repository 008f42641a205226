package dashcam;

import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import mdt.sdk.dashcam.RemoteCamera;
import unnamed.NotificationReceiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a StandInDashcam on a fresh folder for one test, with the Wi-Fi gateway pointing at it (as on
 * the dashcam's own Wi-Fi), and starts the SDK's process singletons anew for this test's
 * Application, with a RemoteCamera on it. After the test the SDK is disconnected and the stand-in
 * stopped.
 */
public class DashcamRule extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    public StandInDashcam dashcam;
    public RemoteCamera camera;

    @Override
    protected void before() throws Throwable {
        for (String c : new String[]{"RemoteCameraManager", "CameraApi", "DownloadManager", "ThumbnailManager", "TransferService"}) {
            ReflectionHelpers.setStaticField(Class.forName("unnamed." + c), "instance", null);
        }
        tmp.create();
        dashcam = new StandInDashcam(tmp.getRoot());
        dashcam.start();
        setGateway(StandInDashcam.ADDRESS);
        // The SDK's event receiver reuses a socket already open, so it listens on loopback only.
        DatagramSocket events = new DatagramSocket(StandInDashcam.EVENT_PORT, InetAddress.getLoopbackAddress());
        events.setSoTimeout(500);
        byte[] buffer = ReflectionHelpers.getStaticField(NotificationReceiver.class, "buffer");
        ReflectionHelpers.setStaticField(NotificationReceiver.class, "packet", new DatagramPacket(buffer, buffer.length));
        ReflectionHelpers.setStaticField(NotificationReceiver.class, "socket", events);
        camera = new RemoteCamera(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        camera.disconnect();
        DatagramSocket events = ReflectionHelpers.getStaticField(NotificationReceiver.class, "socket");
        if (events != null) events.close();
        ReflectionHelpers.setStaticField(NotificationReceiver.class, "socket", null);
        dashcam.stop();
        tmp.delete();
    }

    /** Sets the Wi-Fi DHCP gateway (the dashcam's address when on its Wi-Fi). */
    public void setGateway(String ip) {
        String[] b = ip.split("\\.");
        DhcpInfo info = new DhcpInfo();
        for (int i = 3; i >= 0; i--) info.gateway = (info.gateway << 8) | Integer.parseInt(b[i]);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setDhcpInfo(info);
    }

    /** Runs the main looper (where the SDK posts its events) until the condition holds, up to 15 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Writes a file at a device path (e.g. /SD/Normal/F/A.MP4) in the stand-in's folder. */
    public File put(String devicePath, byte[] data) throws IOException {
        File f = new File(dashcam.getFolder(), devicePath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }
}
