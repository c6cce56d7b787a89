// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.core.runtime;

public interface IStatus {
	int ERROR = 4;

	String getMessage();
}
