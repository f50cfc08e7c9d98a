/*
 * Before and after callbacks; UserCategoryFragment implements them to show progress and save
 * selections.
 */
package com.lansato.winkme.interfaces;

public interface UpdateTaskInterface {
    public void onPreExecuteUpdateTaskInterface();
    public void onPostExecuteUpdateTaskInterface(String result);
}
