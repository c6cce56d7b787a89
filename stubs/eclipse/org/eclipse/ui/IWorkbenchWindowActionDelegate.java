// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public interface IWorkbenchWindowActionDelegate {
	void init(IWorkbenchWindow window);

	void run(IAction action);

	void selectionChanged(IAction action, ISelection selection);

	void dispose();
}
