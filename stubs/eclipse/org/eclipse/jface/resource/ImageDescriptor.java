// Stand-in for Eclipse 3.3 (see README): only what the plug-in calls.
package org.eclipse.jface.resource;

public abstract class ImageDescriptor {
}
