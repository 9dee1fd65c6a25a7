package com.ixdeto.datahub.common.dto;

import java.net.InetAddress;

/**
 * The address and port of a host.
 */
public class HostDTO {

    private String ip;

    private String port;

    public static HostDTO fromAddress(InetAddress address, String port) {
        HostDTO host = new HostDTO();
        host.ip = address.getHostAddress();
        host.port = port;
        return host;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }
}
