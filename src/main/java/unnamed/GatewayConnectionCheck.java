/*
 * Timer task that treats the connection as lost once the Wi-Fi DHCP gateway no longer matches the
 * watched address; it then notifies the listener and cancels itself.
 */
package unnamed;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public class GatewayConnectionCheck extends ConnectionCheckTask {

    private WifiManager wifiManager;

    public GatewayConnectionCheck(WifiManager wifiManager, String address, DisconnectListener listener) {

        this.wifiManager = wifiManager;
        this.address = address;
        this.listener = listener;
    }

    private boolean isGatewayConnected() {

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if(dhcpInfo != null) {
            int gateIp = dhcpInfo.gateway;
            // Missing DHCP info or a gateway of 0 counts as disconnected.
            if(gateIp != 0 && ipToString(gateIp).equals(address)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void run() {

        if (!isGatewayConnected()){
            listener.onDisconnected();
            cancel();
        }
    }

    /**
     * Reads the int from its low byte upward: 0x0101A8C0 gives 192.168.1.1.
     */
    public String ipToString(int ip) {

        return (ip & 0xFF) + "."
                + ((ip >>>= 8) & 0xFF) + "."
                + ((ip >>>= 8) & 0xFF) + "."
                + ((ip >>>= 8) & 0xFF);
    }
}
