/*
 * Declares one callback, isNotConnected, taking no arguments and returning nothing.
 */
package com.lansato.winkme.interfaces;

public interface InternetConnectionInterface {
    public void isNotConnected();
}
