package com.dranotia.prtapp.tools.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator. The wizards read their templates from the plug-in through its shared
 * instance.
 */
public class ESFPlugin extends AbstractUIPlugin {
	private static ESFPlugin plugin;

	public ESFPlugin() {
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ESFPlugin getDefault() {
		return plugin;
	}
}
