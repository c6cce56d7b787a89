// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jdt.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface IJavaElement extends IAdaptable {
	String getElementName();

	IResource getResource();

	IJavaProject getJavaProject();
}
