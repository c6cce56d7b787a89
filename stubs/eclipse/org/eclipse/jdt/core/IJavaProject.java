// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IJavaProject extends IJavaElement {
	IPath getOutputLocation() throws JavaModelException;

	IProject getProject();
}
