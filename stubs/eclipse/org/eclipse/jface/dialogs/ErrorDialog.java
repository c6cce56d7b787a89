// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jface.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialog {
	/** There is no window here: the dialog is written to standard error. */
	public static int openError(Shell parent, String title, String message, IStatus status) {
		System.err.println(title + ": " + message);
		System.err.println(status.getMessage());
		return 0;
	}
}
