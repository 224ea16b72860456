package com.dranotia.prtapp.tools.plugin.wizards;

/**
 * Class for storing information about an ESF plugin.  This is used to retrieve
 * information from the user and then used during the creation of the plugin.
 */
public class ESFPluginModel {
    /**
     * The wizard pages write these fields directly, since there are no accessors. bundleType holds
     * "regular", "junit" or "", and bundleVersion holds "fw1" to "fw6" or "Latest".
     */
    protected String    bundleType;
    protected String    bundleName;
    protected String    bundleDescription;
    protected String    bundleVersion;
    protected String    packageName;
    protected String    sourcePath;
    protected String    sourceFolder;
    protected boolean    applicationItem;
    protected boolean    settingsItem;
    protected boolean    profileItem;
    protected boolean    webappItem;
    protected String    applicationName;
    protected String    profileName;
    protected String    profileDescription;
    protected String    webappName;
    protected String    webappDescription;
    protected String    servletName;
    protected String    junitName;
}
