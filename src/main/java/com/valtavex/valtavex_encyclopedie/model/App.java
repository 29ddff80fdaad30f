/*
 * Plain holder for one app entry, filled through setters with values kept as given and no checks.
 * Until set, the strings are null and both flags false.
 */
package com.valtavex.valtavex_encyclopedie.model;

/**
 * One of the other apps listed in the strip of CategoriesActivity.
 */
public class App {
    private String title;
    private String urlIcon;
    private String url;
    private String packageApp;
    private boolean useInBanner;
    private boolean goDirect;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageApp() {
        return packageApp;
    }

    public void setPackageApp(String packageApp) {
        this.packageApp = packageApp;
    }

    public boolean isUseInBanner() {
        return useInBanner;
    }

    public void setUseInBanner(boolean useInBanner) {
        this.useInBanner = useInBanner;
    }

    public boolean isGoDirect() {
        return goDirect;
    }

    public void setGoDirect(boolean goDirect) {
        this.goDirect = goDirect;
    }
}
