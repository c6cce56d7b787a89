// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.IPluginDescriptor;

public abstract class AbstractUIPlugin {
	public AbstractUIPlugin(IPluginDescriptor descriptor) {
	}
}
