// Stand-in for the Eclipse host (see README): a project, folder or file of the workspace, on disk.
package host;

import java.io.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class Resource implements IFile, IProject {
	private final File workspace;

	/** Workspace-relative: the project's name, then the path in it. */
	private final String path;

	public Resource(File workspace, String path) {
		this.workspace = workspace;
		this.path = path;
	}

	public IProject getProject() {
		return new Resource(workspace, path.split("/")[0]);
	}

	public int getType() {
		if (path.indexOf('/') < 0) {
			return PROJECT;
		}
		return new File(workspace, path).isDirectory() ? FOLDER : FILE;
	}

	public String getName() {
		return new File(path).getName();
	}

	public IPath getLocation() {
		return new Path(new File(workspace, path).getAbsolutePath());
	}

	public String getFileExtension() {
		int dot = getName().lastIndexOf('.');
		return dot < 0 ? null : getName().substring(dot + 1);
	}

	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}
}
