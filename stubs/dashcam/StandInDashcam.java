/*
 * Stand-in for the dashcam device: a small HTTP server (port 80) and UDP event sender that speak the
 * dashcam's protocol to the SDK (mdt.sdk.dashcam / unnamed), serving a folder given at start as the
 * camera's storage. It is not the device's firmware; it only lets the app's code run against it.
 * A listed video's length (the format's time attribute) is read from its MP4 movie header.
 *
 * Folder layout: a device path such as /SD/Normal/F/FILE0001.MP4 is the file SD/Normal/F/FILE0001.MP4
 * in the folder. Config.cgi "dir"/"reardir" with property X list SD/X/F and SD/X/R; "del" deletes a
 * device path; /thumb/<p> answers, for an existing /SD/<p>, a JPEG of the photo scaled down (a grey
 * placeholder for a video, which the stand-in cannot decode); a POST to
 * /cgi-bin/FWupload.cgi/<name> is stored as SD/<name>. Device info (model, firmware, speed-cam and
 * voice versions, OTA support, Wi-Fi and BT MACs) and Camera.Menu.* settings are kept in memory,
 * and "set" or setProperty changes them; property=Video value=record toggles the record status.
 * Its clock starts at 2020-01-01 00:00:00 (never set) and property=TimeSettings value=
 * yyyy$MM$dd$HH$mm$ss sets it.
 * announce(lines) sends a UDP event (with ticket, time and CHKSUM) to the phone on port 49142;
 * recordEvent(name, data) stores an event file as SD/Event/F/<name> and announces it as the line
 * "file=\SD\Event\F\<name>" (the device path with backslashes, as the camera writes it). Served
 * file downloads are listed in `downloads` (the path, and the Range asked for); setHolding(true)
 * holds them after their first part (as a slow link would), until it is set false or release().
 *
 * Alone: java -cp target/classes dashcam.StandInDashcam <folder> [address]
 */
package dashcam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInDashcam {
    /** The loopback address the stand-in listens on; tests set the Wi-Fi gateway to it. */
    public static final String ADDRESS = "127.0.0.2";
    /** Where the phone listens for events (NotificationReceiver). */
    public static final int EVENT_PORT = 49142;
    public static final String RECORD_STATUS = "Camera.Preview.MJPEG.status.record";
    /** The MACs it reports: its Wi-Fi access point's (the BSSID tests put the phone on) and its Bluetooth's. */
    public static final String WIFI_MAC = "02:11:22:33:44:55";
    public static final String BT_MAC = "28:ED:E0:D2:5B:40";

    private final File folder;
    private final String address;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private DatagramSocket udp;
    private int ticket;
    private long clockOffset;

    /** The rest of the menu: each setting's value and, under List., its options. */
    private static final String[] MENU = {"LoopRecording=ON", "List.LoopRecording=ON,OFF,", "Bitrate=HIGH",
            "List.Bitrate=HIGH,MEDIUM,LOW,", "Flicker=50Hz", "WDR=OFF", "List.WDR=ON,OFF,", "HDR=ON", "List.HDR=ON,OFF,",
            "EV=EVN033", "GSensor=LEVEL2", "List.GSensor=LEVEL0,LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,",
            "StampType=COORDINATE", "List.StampType=COORDINATE,GSENSOR,HIDE,", "StampSpd=ON", "List.StampSpd=ON,OFF,",
            "VideoStampEn=ON", "List.VideoStampEn=ON,OFF,", "EmrGsensorEn=ON", "List.EmrGsensorEn=ON,OFF,",
            "AdasCalibr=MEDIUM", "List.AdasCalibr=HIGH,MEDIUM,LOW,", "LDWS=VOICE", "List.LDWS=BEEP,VOICE,OFF,",
            "FCWS=BEEP", "List.FCWS=BEEP,VOICE,OFF,", "HeadLight=ON", "List.HeadLight=ON,OFF,", "FatigueAlert=4HR",
            "List.FatigueAlert=2HR,3HR,4HR,OFF,", "EcoDrive=OFF", "List.EcoDrive=ON,OFF,", "SAG=OFF", "List.SAG=ON,OFF,",
            "PkMode=ON", "List.PkMode=ON,OFF,", "PkModeOnce=OFF", "List.PkModeOnce=ON,OFF,", "ScrtyLED=ON",
            "List.ScrtyLED=ON,OFF,", "PkDetection=GSENSOR", "List.PkDetection=BOTH,GSENSOR,MOTION,", "PkAutoEntry=EASY",
            "List.PkAutoEntry=EASY,MEDIUM,DIFFICULT,MANUAL,", "PkGSensor=HIGH", "List.PkGSensor=LOW,MEDIUM,HIGH,",
            "PkMotion=MEDIUM", "List.PkMotion=LOW,MEDIUM,HIGH,", "OffVoltage=11V8", "List.OffVoltage=11V6,11V8,12V0,12V2,",
            "SpcamAlert=BEEP", "List.SpcamAlert=BEEP,VOICE,OFF,", "SpcamDist=SHORT", "List.SpcamDist=SHORT,MEDIUM,LONG,",
            "SpcamMethod=SMART", "List.SpcamMethod=SMART,STANDARD,", "SpcamThres=20KMH",
            "List.SpcamThres=0KMH,10KMH,20KMH,30KMH,40KMH,50KMH,60KMH,", "SpcamCruise=80KMH",
            "List.SpcamCruise=OFF,70KMH,80KMH,90KMH,100KMH,110KMH,120KMH,130KMH,140KMH,", "GpsType=GPS",
            "List.GpsType=GPS,GLONASS,", "RtcGps=USEGPS", "List.RtcGps=MANUAL,USEGPS,", "SndWelcome=ON",
            "List.SndWelcome=ON,OFF,", "SndSystem=ON", "List.SndSystem=ON,OFF,", "SndVolume=LEVEL2",
            "List.SndVolume=LEVEL0,LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,", "DistanceUnit=METRIC",
            "List.DistanceUnit=METRIC,IMPERIAL,", "StorageAlloc=STOR-TYPE1", "List.StorageAlloc=STOR-TYPE0,STOR-TYPE1,STOR-TYPE2",
            "VOutFormat=NTSC", "List.VOutFormat=NTSC,", "SD0=READY", "RtcTimezone=P12",
            "List.RtcTimezone=M12,M11,M10,M09,M08,M07,M06,M05,M04,M03,M02,M01,Z00,P01,P02,P03,P04,P05,P06,P07,P08,P09,P10,P11,P12,",
            "RtcDaylight=OFF", "List.RtcDaylight=OFF,P1HR,P30MIN,M30MIN,M1HR,"};
    /** The file downloads served, in order: the device path, and " bytes=<from>-" for a Range. */
    public final List<String> downloads = Collections.synchronizedList(new ArrayList<>());
    private boolean holding;
    private int released;

    public StandInDashcam(File folder) {
        this(folder, ADDRESS);
    }

    public StandInDashcam(File folder, String address) {
        this.folder = folder;
        this.address = address;
        properties.put("Vendor.DeviceInfo.Model", "STANDIN-DASHCAM");
        properties.put("Vendor.DeviceInfo.platform", "ait");
        properties.put("Vendor.DeviceInfo.1080P", "YES");
        properties.put("Vendor.DeviceInfo.ExternalPowerExist", "YES");
        properties.put("Vendor.DeviceInfo.FWOTA", "YES");
        properties.put("Vendor.DeviceInfo.SupportVoiceUpdate", "YES");
        properties.put("Vendor.DeviceInfo.Version.Firmware", "VY00.C1.61.BR1CD.06");
        properties.put("Vendor.DeviceInfo.Version.SpeedCam", "V94.0518.01.04");
        properties.put("Vendor.DeviceInfo.Version.Voice", "V01.0102.01.RU");
        properties.put("Vendor.DeviceInfo.WiFi.MAC", WIFI_MAC);
        properties.put("Vendor.DeviceInfo.BT.MAC", BT_MAC);
        properties.put("Camera.Menu.UIMode", "VIDEO");
        properties.put("Camera.Menu.VideoRes", "1080P30fps");
        properties.put("Camera.Menu.List.VideoRes", "1440P30fps,1080P30fps,720P30fps");
        properties.put("Camera.Menu.VideoClipTime", "1MIN");
        properties.put("Camera.Menu.List.VideoClipTime", "1MIN,3MIN,5MIN");
        properties.put("Camera.Menu.SndRecord", "ON");
        properties.put("Camera.Menu.List.SndRecord", "ON,OFF");
        for (String m : MENU) {
            properties.put("Camera.Menu." + m.substring(0, m.indexOf('=')), m.substring(m.indexOf('=') + 1));
        }
        clockOffset = new GregorianCalendar(2020, 0, 1).getTimeInMillis() - System.currentTimeMillis();
        properties.put("Net.WIFI_AP.SSID", "STANDIN-DASHCAM");
        properties.put("Net.WIFI_AP.CryptoKey", "1234567890");
        properties.put(RECORD_STATUS, "Standby");
    }

    public File getFolder() {
        return folder;
    }

    public synchronized String getProperty(String key) {
        return properties.get(key);
    }

    /** Changes what it reports, e.g. after a firmware update (Vendor.DeviceInfo.Version.Firmware). */
    public synchronized void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public synchronized Date getClock() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    public void start() throws IOException {
        udp = new DatagramSocket(0, InetAddress.getByName(address));
        setAnswering(true);
    }

    public void stop() {
        setAnswering(false);
        if (udp != null) udp.close();
        udp = null;
    }

    /** false stops the HTTP server (connections are refused) and true starts it again. */
    public synchronized void setAnswering(boolean answering) {
        if (!answering && server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        } else if (answering && server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(address, 80), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.createContext("/", this::handle);
            server.start();
        }
    }

    /** Sends the event lines (key=value, "\n"-separated) to the phone with ticket, time and CHKSUM. */
    public synchronized void announce(String lines) throws IOException {
        String text = "ticket=" + (++ticket) + "\ntime=" + (System.currentTimeMillis() / 1000) + "\n" + lines;
        if (!text.endsWith("\n")) text += "\n";
        int sum = 0;
        for (char c : text.toCharArray()) sum += c;
        sendDatagram(text + "CHKSUM=" + sum);
    }

    /** Records an event file (SD/Event/F/name) and announces it to the phone. */
    public void recordEvent(String name, byte[] data) throws IOException {
        File file = file("/SD/Event/F/" + name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), data);
        announce("file=\\SD\\Event\\F\\" + name);
    }

    /** true holds file downloads after their first part, until it is set false. */
    public synchronized void setHolding(boolean holding) {
        this.holding = holding;
        notifyAll();
    }

    /** Lets the downloads held now go on; later ones are held again. */
    public synchronized void release() {
        released++;
        notifyAll();
    }

    public void sendDatagram(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        udp.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), EVENT_PORT));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                if (!path.startsWith("/cgi-bin/FWupload.cgi/")) {
                    reply(exchange, 404, new byte[0]);
                    return;
                }
                store(exchange, path.substring("/cgi-bin/FWupload.cgi".length()));
            } else if (path.equals("/cgi-bin/Config.cgi")) {
                reply(exchange, 200, config(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/thumb/")) {
                thumbnail(exchange, file("/SD" + path.substring("/thumb".length())));
            } else {
                serve(exchange, file(path), this);
            }
        } finally {
            exchange.close();
        }
    }

    private File file(String devicePath) {
        return new File(folder, devicePath.replace('\\', '/'));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }

    private synchronized String config(String query) {
        String action = null;
        String value = null;
        List<String> props = new ArrayList<>();
        int count = 0;
        int from = 0;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String v = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            switch (kv[0]) {
                case "action": action = v; break;
                case "property": props.add(v); break;
                case "value": value = v; break;
                case "count": count = Integer.parseInt(v); break;
                case "from": from = Integer.parseInt(v); break;
            }
        }
        StringBuilder out = new StringBuilder("0\nOK\n");
        if ("get".equals(action)) {
            for (String p : props) {
                for (Map.Entry<String, String> e : properties.entrySet()) {
                    if (p.endsWith("*") ? e.getKey().startsWith(p.substring(0, p.length() - 1)) : e.getKey().equals(p)) {
                        out.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    }
                }
            }
        } else if ("set".equals(action) && !props.isEmpty() && value != null) {
            String key = props.get(0);
            if (key.equals("Video") && value.equals("record")) {
                properties.put(RECORD_STATUS, "Recording".equals(properties.get(RECORD_STATUS)) ? "Standby" : "Recording");
            } else if (key.equals("TimeSettings")) {
                try {
                    clockOffset = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss").parse(value).getTime() - System.currentTimeMillis();
                } catch (java.text.ParseException e) {
                    return "1\nFAIL\n";
                }
            } else {
                properties.put(!properties.containsKey(key) && properties.containsKey("Camera.Menu." + key) ? "Camera.Menu." + key : key, value);
            }
        } else if ("del".equals(action) && !props.isEmpty()) {
            if (!file(props.get(0)).delete()) return "1\nFAIL\n";
        } else if (("dir".equals(action) || "reardir".equals(action)) && !props.isEmpty()) {
            return list("/SD/" + props.get(0) + ("dir".equals(action) ? "/F/" : "/R/"), count, from);
        } else {
            return "1\nFAIL\n";
        }
        return out.toString();
    }

    private String list(String dir, int count, int from) {
        File[] files = file(dir).listFiles(File::isFile);
        if (files == null) files = new File[0];
        // Newest name first, as the camera's names carry the recording time.
        Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LIST>\n");
        for (int i = from; i < files.length && i < from + count; i++) {
            String name = files[i].getName();
            String seconds = mp4Seconds(files[i]);
            xml.append("<file>\n<name>").append(dir).append(name).append("</name>\n<format")
                    .append(seconds == null ? "" : " time=\"" + seconds + "\"").append(">")
                    .append(name.substring(name.lastIndexOf('.') + 1).toLowerCase()).append("</format>\n<size>")
                    .append(files[i].length()).append("</size>\n<time>")
                    .append(format.format(new Date(files[i].lastModified()))).append("</time>\n</file>\n");
        }
        return xml.append("</LIST>\n").toString();
    }

    /** A video's length in seconds from its MP4 movie header (mvhd), or null when it has none. */
    private static String mp4Seconds(File file) {
        try {
            byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
            int i = indexOf(data, "mvhd".getBytes(StandardCharsets.US_ASCII), 0);
            if (i < 0 || i + 36 > data.length) return null;
            java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(data, i + 4, data.length - i - 4);
            boolean v1 = box.get() == 1;
            box.position(box.position() + 3 + (v1 ? 16 : 8));
            long timescale = box.getInt() & 0xFFFFFFFFL;
            long duration = v1 ? box.getLong() : box.getInt() & 0xFFFFFFFFL;
            return timescale == 0 ? null : String.valueOf(duration / timescale);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Answers the file, from the offset of a "Range: bytes=<n>-" header with 206 (also the OTA stand-in's). */
    public static void serve(HttpExchange exchange, File file) throws IOException {
        serve(exchange, file, null);
    }

    /** As above; a dashcam, when given, lists the download and may hold it after its first part. */
    private static void serve(HttpExchange exchange, File file, StandInDashcam dashcam) throws IOException {
        if (!file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (dashcam != null) {
            dashcam.downloads.add(exchange.getRequestURI().getPath() + (range == null ? "" : " " + range));
        }
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                reply(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, length - start == 0 ? -1 : length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[8192];
            int read;
            for (boolean first = true; (read = in.read(buffer)) > 0; first = false) {
                out.write(buffer, 0, read);
                if (first && dashcam != null) {
                    out.flush();
                    dashcam.waitWhileHolding();
                }
            }
        }
    }

    private synchronized void waitWhileHolding() throws IOException {
        int released = this.released;
        while (holding && released == this.released) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private void thumbnail(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        BufferedImage picture = ImageIO.read(file);
        BufferedImage image;
        if (picture != null) {
            // A photo's thumbnail is the photo, scaled down to at most 160 pixels wide.
            int width = Math.min(160, picture.getWidth());
            int height = Math.max(1, picture.getHeight() * width / picture.getWidth());
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            image.createGraphics().drawImage(picture, 0, 0, width, height, null);
        } else {
            // Not a picture, i.e. a video: the stand-in cannot decode video, so a plain grey
            // placeholder stands for its thumbnail.
            image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) image.setRGB(x, y, 0x808080);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        reply(exchange, 200, jpeg.toByteArray());
    }

    /** Stores the upload: the first part of a multipart/form-data body, or the raw body. */
    private void store(HttpExchange exchange, String name) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) body.write(buffer, 0, read);
        byte[] data = body.toByteArray();
        int start = 0;
        int end = data.length;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            start = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), 0) + 4;
            end = indexOf(data, ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.US_ASCII), start);
            if (start < 4 || end < 0) {
                reply(exchange, 400, new byte[0]);
                return;
            }
        }
        File target = file("/SD" + name);
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(data, start, end - start);
        }
        reply(exchange, 200, "0\nOK\n".getBytes(StandardCharsets.US_ASCII));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInDashcam <folder> [address]");
            return;
        }
        new StandInDashcam(new File(args[0]), args.length > 1 ? args[1] : ADDRESS).start();
        System.out.println("stand-in dashcam serving " + args[0] + " on http://" + (args.length > 1 ? args[1] : ADDRESS) + "/");
    }
}
