// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.ui.console;

public class MessageConsoleStream {
	public void println(String message) {
		System.out.println(message);
	}
}
