// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jdt.launching;

import java.io.File;

public interface IVMInstall {
	File getInstallLocation();
}
