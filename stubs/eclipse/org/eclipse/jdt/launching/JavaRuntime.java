// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jdt.launching;

import host.JavaElement;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;

public final class JavaRuntime {
	/** The output folder on disk, then each library of .classpath, resolved against the project folder. */
	public static String[] computeDefaultRuntimeClassPath(IJavaProject project) throws CoreException {
		File folder = new File(project.getProject().getLocation().toOSString());
		List<String> path = new ArrayList<String>();
		path.add(new File(folder.getParentFile(), project.getOutputLocation().toOSString()).getPath());
		for (String lib : ((JavaElement) project).entries("lib")) {
			path.add(new File(lib).isAbsolute() ? lib : new File(folder, lib).getPath());
		}
		return path.toArray(new String[path.size()]);
	}

	/** Every project runs on the running JVM. */
	public static IVMInstall getVMInstall(IJavaProject project) throws CoreException {
		return getDefaultVMInstall();
	}

	public static IVMInstall getDefaultVMInstall() {
		return () -> new File(System.getProperty("java.home"));
	}
}
