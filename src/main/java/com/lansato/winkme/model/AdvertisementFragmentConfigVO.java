/*
 * Serializable holder for one screen's settings: a title, a load-more flag, an endpoint URL, a
 * screen type and a flag to hide a related button. Callers set the values through setters and read
 * them back with getters; there is no other logic.
 */
package com.lansato.winkme.model;

import java.io.Serializable;

public class AdvertisementFragmentConfigVO implements Serializable{

    private String title;
    private boolean isLoadMore;
    private String endPointURL;
    private String screenType;
    private boolean hideRelatedButton;

    /**
     * Title and URL start empty and load-more off; screenType stays null and hideRelatedButton
     * false until set.
     */
    public AdvertisementFragmentConfigVO(){

      this.title = "";
      this.isLoadMore = false;
      this.endPointURL = "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public String getEndPointURL() {
        return endPointURL;
    }

    public void setEndPointURL(String endPointURL) {
        this.endPointURL = endPointURL;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public boolean isHideRelatedButton() {
        return hideRelatedButton;
    }

    public void setHideRelatedButton(boolean hideRelatedButton) {
        this.hideRelatedButton = hideRelatedButton;
    }
}
