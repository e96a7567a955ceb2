package com.zk.acc.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Lists the IPv4 addresses of this server, so a device can be told the address of the server on
 * its own network.
 */
public class AccGetLocalIpAddrUtil {

    private static Logger logger = Logger.getLogger(AccGetLocalIpAddrUtil.class);

    /**
     * Returns the IPv4 addresses of every network interface that is up, loopback excluded, in
     * the order the system lists them; empty when they cannot be read.
     */
    public static List<String> getAllIPAddr() {
        List<String> ipList = new ArrayList<String>();
        try {
            for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!netInterface.isUp() || netInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(netInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ipList.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            logger.error("read network interfaces", e);
        }
        return ipList;
    }
}
