/*
 * Keeps the instance that the Eclipse runtime builds in a static field, so other code can reach it
 * through getDefault, and forwards workspace lookups to ResourcesPlugin.
 */
package com.obnero.jprobe.eclipse.plugin;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class JProbePlugin extends AbstractUIPlugin {

	private static JProbePlugin plugin;

	public JProbePlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		// Until the runtime calls this constructor, getDefault returns null.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static JProbePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
