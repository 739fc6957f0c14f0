package com.elvivik.visioboxplayer.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /**
     * The first non-loopback address of the wanted family, "" if there is none.
     */
    @NonNull
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and addresses are taken in the order the system lists them.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // useIPv4 false keeps only addresses that are not IPv4.
                    if (addr.isLoopbackAddress() || (addr instanceof Inet4Address) != useIPv4) {
                        continue;
                    }
                    String host = addr.getHostAddress();
                    // IPv6 addresses may carry a zone suffix ("%wlan0").
                    int zone = host.indexOf('%');
                    return zone < 0 ? host : host.substring(0, zone);
                }
            }
        } catch (Exception ignored) {
        }
        // No interfaces, or any failure while listing them, also gives "".
        return "";
    }

    /**
     * The MAC of the named interface (or the first one that has one when the name is null) as
     * "AA:BB:CC:DD:EE:FF", "" if there is none.
     */
    @NonNull
    public static String getMACAddress(@Nullable String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The name match ignores case. Interfaces without a MAC are skipped.
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) builder.append(':');
                    // Byte formatting gives two hex digits even for negative bytes; for example,
                    // -1 gives "FF".
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
