/*
 * Two callbacks: one receives a message string, one takes nothing.
 */
package com.lansato.winkme.interfaces;

public interface OnClick {
    public void OnButtonClick( String message );
    public void OnEmpty();
}
