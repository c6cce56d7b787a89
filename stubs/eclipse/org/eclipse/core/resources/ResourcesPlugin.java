// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.core.resources;

public final class ResourcesPlugin {
	/** The workspace, set by the host when it makes it. */
	public static IWorkspace workspace;

	public static IWorkspace getWorkspace() {
		return workspace;
	}
}
