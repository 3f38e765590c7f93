/*
 * Builds a list item for an installed app, using the package name as id and the icon URI produced
 * for that package as its image.
 */
package com.fenvolia.common.dialogs.list;

public class DialogListItemApp extends DialogListItem {
    private String appPackage;

    public DialogListItemApp() {
        super();
    }

    public DialogListItemApp(String text, String packageName) {
        super(packageName, text, AppIconRequestHandler.getUri(packageName).toString());
        appPackage = packageName;
    }
}
