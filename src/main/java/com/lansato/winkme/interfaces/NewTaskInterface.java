/*
 * Two callbacks around a task; the second receives a result string.
 */
package com.lansato.winkme.interfaces;

public interface NewTaskInterface {
    public void onPreExecuteNewTaskInterface();
    public void onPostExecuteNewTaskInterface(String result);
}
