// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.ui.console;

import org.eclipse.jface.resource.ImageDescriptor;

public class MessageConsole implements IConsole {
	private final String name;

	public MessageConsole(String name, ImageDescriptor image) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public MessageConsoleStream newMessageStream() {
		return new MessageConsoleStream();
	}
}
