/*
 * Static helper that picks the caller's address from a servlet request, checking proxy headers
 * first and then the connection's peer address.
 */
package com.ixdeto.datahub.gateway.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class AddressUtil {

    /**
     * The caller's address: the first X-Forwarded-For entry, else X-Real-IP, else the peer.
     */
    public static String getIPAddress(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        String realIp = request.getHeader("X-Real-IP");
        if (StringUtils.isNotBlank(realIp)) {
            return realIp.trim();
        }
        // Used only when both headers are missing or blank.
        return request.getRemoteAddr();
    }
}
