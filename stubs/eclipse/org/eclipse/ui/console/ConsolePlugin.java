// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.ui.console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The console plug-in, which is its own console manager here. */
public class ConsolePlugin implements IConsoleManager {
	private static ConsolePlugin plugin;

	private final List<IConsole> consoles = new ArrayList<IConsole>();

	/** Created on first use, as Eclipse activates the console bundle. */
	public static ConsolePlugin getDefault() {
		if (plugin == null) {
			plugin = new ConsolePlugin();
		}
		return plugin;
	}

	public IConsoleManager getConsoleManager() {
		return this;
	}

	public IConsole[] getConsoles() {
		return consoles.toArray(new IConsole[consoles.size()]);
	}

	public void addConsoles(IConsole[] added) {
		consoles.addAll(Arrays.asList(added));
	}

	/** There is no console view here: its lines go to standard output. */
	public void showConsoleView(IConsole console) {
	}
}
