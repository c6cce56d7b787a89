// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.core.runtime;

public class CoreException extends Exception {
	public CoreException(String message) {
		super(message);
	}
}
