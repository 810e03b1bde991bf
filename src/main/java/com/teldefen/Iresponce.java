/*
 * Callback contract with a single no-argument onResume hook for implementers.
 */
package com.teldefen;

public interface Iresponce {
    public void onResume();
}
