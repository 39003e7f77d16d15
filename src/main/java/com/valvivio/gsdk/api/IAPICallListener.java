/*
 * Gets a server call's outcome: an APIResponse on success, or a code and message on failure.
 */
package com.valvivio.gsdk.api;

public interface IAPICallListener {
    void onSuccess(APIResponse response);

    void onFail(int code, String message);
}
