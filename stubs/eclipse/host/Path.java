// Stand-in for the Eclipse host (see README): a path, as Eclipse's IPath.
package host;

import java.io.File;
import org.eclipse.core.runtime.IPath;

public class Path implements IPath {
	private final String path;

	public Path(String path) {
		this.path = path;
	}

	public IPath makeAbsolute() {
		return path.startsWith("/") ? this : new Path("/" + path);
	}

	public String toOSString() {
		return path.replace('/', File.separatorChar);
	}
}
