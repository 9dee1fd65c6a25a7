/*
 * Lazily resolves and caches this machine's HostDTO from InetAddress.getLocalHost() and a
 * configured port.
 */
package com.ixdeto.datahub.client.utils;

import com.ixdeto.datahub.client.exception.DatahubHostException;
import com.ixdeto.datahub.common.dto.HostDTO;
import com.ixdeto.kit.prop.PropConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

public class HostUtil {
	private static HostDTO localHost = null;
	
	public static HostDTO getLocalHost() {
		if (localHost == null) {
			// Double-checked locking, so only one thread builds the cached value.
			synchronized (HostUtil.class) {
				if (localHost == null) {
					InetAddress ia = null;
					try {
						ia = InetAddress.getLocalHost();
					} catch (UnknownHostException e) {
						// A failed lookup leaves the cache null, so the next call retries.
						throw new DatahubHostException(e);
					}
					
					// Falls back from server.port to dubbo.port, then to "-1" when both are blank.
					String port = PropConfig.getProperties("server.port");
					if (StringUtils.isBlank(port)) {
						port = PropConfig.getProperties("dubbo.port");
						if (StringUtils.isBlank(port)) {
							port = "-1";
						}
					}
					
					localHost = HostDTO.fromAddress(ia, port);
				}
			}
		}
		
		return localHost;
	}

}
