package com.quanotra.mitube.interfaces.network;

/**
 * A neighbour the phone reaches over Wi-Fi: its IP and MAC address.
 */
public class ArpNetwork {
    public String ip;
    public String mac;

    public ArpNetwork(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "ArpNetwork{ip=" + ip + ", mac=" + mac + "}";
    }
}
