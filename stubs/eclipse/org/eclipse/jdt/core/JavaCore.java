// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jdt.core;

import host.JavaElement;
import org.eclipse.core.resources.IProject;

public final class JavaCore {
	/** The project as a Java project. */
	public static IJavaProject create(IProject project) {
		return new JavaElement(project);
	}
}
