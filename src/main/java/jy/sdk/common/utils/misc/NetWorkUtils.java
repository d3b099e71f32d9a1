/*
 * Walks network interfaces in the order the platform lists them and returns the first IPv4 address
 * that is not loopback. Errors are logged and treated the same as finding nothing.
 */
package jy.sdk.common.utils.misc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkUtils {

    /**
     * 本机第一个非回环IPv4地址，没有返回null
     */
    public static InetAddress getLocalInetAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are the only non-loopback ones.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr;
                    }
                }
            }
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        return null;
    }
}
