/*
 * Timer task that checks whether the watched IP still has a resolved hardware address in the
 * device's neighbour table. If it does not, the task tells the listener and cancels itself. On
 * Android 10 and newer it parses the output of the ip command, and on older releases it reads
 * /proc/net/arp.
 */
package unnamed;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ArpConnectionCheck extends ConnectionCheckTask {

    public ArpConnectionCheck(String address, DisconnectListener listener) {

        this.address = address;
        this.listener = listener;
    }

    private boolean isDeviceReachable() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            try {

                // Reads the neighbour table through the "ip" shell command.
                Process process = Runtime.getRuntime().exec("ip ne");
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(reader);

                String row;

                while ((row = bufferedReader.readLine()) != null) {

                    // Skips IPv6 link-local entries and failed resolutions before splitting.
                    if (row.contains("fe80::")) {
                        continue;
                    }

                    if (row.contains("FAILED")) {
                        continue;
                    }

                    // Splits on runs of spaces: a row holding the IP, dev, interface, lladdr,
                    // hardware address and state gives six columns, with the IP in column 0 and
                    // the hardware address in column 4.
                    String[] columns = row.split(" +");
                    // Reachable once a row with a MAC-shaped fifth column has the address. Other
                    // rows are passed over.
                    if (columns.length > 5) {

                        String ip = columns[0];
                        String mac = columns[4].toLowerCase();
                        if (mac.matches("..:..:..:..:..:..") && ip.equalsIgnoreCase(address)) {
                            // Ends the child process on the early return as well as after the
                            // loop.
                            process.destroy();
                            return true;
                        }
                    }
                }

                process.destroy();
                return false;

            } catch (IOException e) {

                return false;
            }
        } else {

            // Here the IP is in column 0 and the hardware address in column 3; the header line
            // fails the hardware-address pattern and is passed over.
            try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {

                String line;
                while ((line = br.readLine()) != null) {
                    String[] splitted = line.split(" +");
                    if ((splitted != null) && splitted[3].toLowerCase().matches("..:..:..:..:..:..")) {
                        if (splitted[0].equalsIgnoreCase(address)) {
                            return true;
                        }
                    }
                }
                return false;

            } catch (Exception e) {

                // Any exception, including one from a line with fewer than four columns, makes the
                // check report the device as unreachable.
                return false;
            }
        }
    }

    @Override
    public void run() {

        // Runs on each timer tick; cancelling after the report stops later runs, so this task
        // notifies the listener once.
        if (!isDeviceReachable()) {
            listener.onDisconnected();
            cancel();
        }
    }
}
