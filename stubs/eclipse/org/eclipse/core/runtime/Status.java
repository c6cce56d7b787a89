// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.core.runtime;

public class Status implements IStatus {
	private final String message;

	public Status(int severity, String pluginId, int code, String message, Throwable exception) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
