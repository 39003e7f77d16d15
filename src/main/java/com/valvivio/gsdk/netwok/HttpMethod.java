/*
 * Chooses how NetworkManager sends a request: GET with no body, or POST with one.
 */
package com.valvivio.gsdk.netwok;

public enum HttpMethod {
    HTTP_METHOD_GET, HTTP_METHOD_POST
}
