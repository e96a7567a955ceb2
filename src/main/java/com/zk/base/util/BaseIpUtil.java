/*
 * Reports server addresses: either every IPv4 address bound to a local interface, or the local
 * address that a given request arrived on. A failure to list the interfaces is logged and gives an
 * empty list, not an exception.
 */
package com.zk.base.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Addresses of the server.
 */
public final class BaseIpUtil {

    private static final Logger logger = Logger.getLogger(BaseIpUtil.class);

    private BaseIpUtil() {
    }

    /** The IPv4 addresses of all network interfaces of the server. */
    public static List<String> getAllIPAddr() {
        List<String> addresses = new ArrayList<String>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A four-byte raw address is IPv4, so 16-byte IPv6 addresses are skipped.
                    // Loopback and inactive interfaces are not filtered out.
                    if (address.getAddress().length == 4) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            logger.error("network interfaces not readable", e);
        }
        return addresses;
    }

    /** The server address on which the request arrived. */
    public static String getLocalIpAddr(HttpServletRequest request) {
        // The request must not be null. The result may be in IPv6 form.
        return request.getLocalAddr();
    }
}
