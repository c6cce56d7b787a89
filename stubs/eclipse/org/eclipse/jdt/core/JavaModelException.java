// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jdt.core;

import org.eclipse.core.runtime.CoreException;

public class JavaModelException extends CoreException {
	public JavaModelException(String message) {
		super(message);
	}
}
