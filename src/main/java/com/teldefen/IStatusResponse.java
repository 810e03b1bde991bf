/*
 * Callback contract for receiving a status response as a plain string.
 */
package com.teldefen;

public interface IStatusResponse {
    void iStatusResponse(String response);
}
