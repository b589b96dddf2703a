package com.mivolia.moreapps;

/**
 * One app of the remote more-apps list, as Gson maps it: the name and icon the dialog shows and
 * the package whose store page it opens.
 */
public class MoreApp {

    private String name;
    private String packageName;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
