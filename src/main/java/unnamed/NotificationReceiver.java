/*
 * A background thread listens for UDP datagrams on port 49142 on all local addresses and forwards
 * each accepted one to the listener as the "param" value of onNotification with error code 0. A
 * datagram is accepted when its CHKSUM matches and its ticket and time differ from the previous
 * accepted one. The socket, packet, buffer, running flag and deduplication state are static, so
 * all instances share one socket. The constructor opens that socket only when none exists, and
 * interrupt closes it.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

import mdt.sdk.dashcam.OnRemoteCameraListener;

public class NotificationReceiver extends Thread {
    OnRemoteCameraListener listener;

    public NotificationReceiver(OnRemoteCameraListener listenerIn) {
        listener = listenerIn;
        // If binding fails, running becomes false and a later run loop exits at once without
        // receiving anything.
        openSocket();
    }

    private static DatagramSocket socket;
    private static DatagramPacket packet;
    private static boolean running = true;
    private static byte[] buffer = new byte[4096];

    private void openSocket() {
        if (socket != null) return;
        try {
            InetAddress addr = InetAddress.getByName("0.0.0.0");
            packet = new DatagramPacket(buffer, buffer.length);
            socket = new DatagramSocket(49142, addr);
            socket.setBroadcast(true);
            // The 500 ms timeout makes receive throw periodically, so the loop regularly rechecks
            // running and whether interrupt has cleared the socket.
            socket.setSoTimeout(500);
            running = true;
        } catch (IOException e) {
            running = false;
        }
    }

    // Returns 0 when the CHKSUM value equals the sum of the characters before it.
    private int checksumDelta(String data) {
        try {
            String[] split = data.split("CHKSUM=");
            int chksum = Integer.parseInt(split[1]);
            // Example: for "ABCHKSUM=131", split[0] is "AB", and 131 - 65 - 66 = 0. Any text after
            // the number, such as a trailing newline, makes parseInt fail, and the method returns
            // 1, so the datagram is dropped.
            for (char c : split[0].toCharArray()) chksum -= c;
            return chksum;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // Closing the socket unblocks a pending receive. The next loop pass then sees socket null
        // and returns.
        if (socket == null) return;
        socket.close();
        socket = null;
    }

    enum TicketState {
        OLD,
        NEW,
        BAD
    }

    private static int lastTicket;
    private static int lastTime;

    public void run() {
        // Resetting here means the first valid datagram after the thread starts is always NEW.
        lastTicket = -1;
        lastTime = -1;
        try {
            while (running) {
                try {
                    if (packet == null || socket == null) return;
                    packet.setLength(buffer.length);
                    socket.receive(packet);
                    // The bytes are decoded with the platform default charset, and only the
                    // received length is used, not the whole buffer.
                    String data = new String(packet.getData(), 0, packet.getLength());
                    if (checksumDelta(data) == 0 && (checkTicket(data) == TicketState.NEW)) {
                        dispatchNotification(0, data);
                    }
                } catch (InterruptedIOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            if (socket != null) socket.close();
            socket = null;
        }
    }

    private void dispatchNotification(int errorCode, String data) {
        HashMap<String, Object> args = new HashMap<>();
        if (data != null) {
            args.put("param", data);
        }
        if (listener != null) {
            listener.onNotification(errorCode, args);
        }
    }

    // A message is new unless both its ticket and its time match the last one seen.
    private TicketState checkTicket(String data) {
        try {
            String[] split = data.split("ticket=");
            // The ticket is the integer after the first "ticket=" up to the next newline. If it is
            // missing or not numeric, the result is BAD and the datagram is dropped.
            int ticket = Integer.parseInt(split[1].split("\n")[0]);
            int time = lastTime;
            split = data.split("time=");
            try {
                // When time is absent or unparsable, the previous time is kept, so a repeated
                // ticket without a time is treated as OLD.
                time = Integer.parseInt(split[1].split("\n")[0]);
            } catch (Exception ignore) {
            }
            // The effect is OLD exactly when both ticket and time equal the last accepted pair.
            // Ticket 5 with time 100 after ticket 5 with time 100 is OLD, while ticket 5 with time
            // 101 is NEW.
            if (lastTicket == ticket && (lastTicket != ticket || lastTime == time)) return TicketState.OLD;
            lastTicket = ticket;
            lastTime = time;
            return TicketState.NEW;
        } catch (Exception e) {
            return TicketState.BAD;
        }
    }
}
