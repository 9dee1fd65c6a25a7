/*
 * Interface with no members, so implementing it requires nothing.
 */
package com.ixdeto.datahub.client.http;

public interface DatahubHttpClient {

}
