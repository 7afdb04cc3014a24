/*
 * Contract for a callback that receives a Throwable to handle.
 */
package com.evsavio.android.api;

public interface ErrorHandler {
    public void handleError(Throwable t);
}
