/*
 * Two callbacks around a task; neither one passes any value.
 */
package com.lansato.winkme.interfaces;

public interface ShareTaskInterface {
    public void onPreExecuteShareTaskInterface();
    public void onPostExecuteShareTaskInterface();
}
