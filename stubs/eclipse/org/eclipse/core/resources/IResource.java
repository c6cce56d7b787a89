// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface IResource extends IAdaptable {
	int FILE = 1;
	int FOLDER = 2;
	int PROJECT = 4;

	IProject getProject();

	int getType();

	String getName();

	IPath getLocation();
}
