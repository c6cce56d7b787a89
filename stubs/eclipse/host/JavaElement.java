// Stand-in for the Eclipse host (see README): a .java file as a compilation unit, or a project as a
// Java project, whose output folder and libraries come from its .classpath file.
package host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JavaElement implements ICompilationUnit, IJavaProject {
	private final IResource resource;

	public JavaElement(IResource resource) {
		this.resource = resource;
	}

	public String getElementName() {
		return resource.getName();
	}

	public IResource getResource() {
		return resource;
	}

	public IJavaProject getJavaProject() {
		return new JavaElement(getProject());
	}

	public IProject getProject() {
		return resource.getProject();
	}

	/** Workspace-relative: "/<project>/<output>", the output being "bin" where .classpath names none. */
	public IPath getOutputLocation() throws JavaModelException {
		List<String> output = entries("output");
		return new Path("/" + getProject().getName() + "/" + (output.isEmpty() ? "bin" : output.get(0)));
	}

	/** The paths of the project's .classpath entries of this kind. */
	public List<String> entries(String kind) throws JavaModelException {
		List<String> paths = new ArrayList<String>();
		File file = new File(getProject().getLocation().toOSString(), ".classpath");
		if (!file.exists()) {
			return paths;
		}
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("classpathentry");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element entry = (Element) nodes.item(i);
				if (kind.equals(entry.getAttribute("kind"))) {
					paths.add(entry.getAttribute("path"));
				}
			}
		}
		catch (Exception e) {
			throw new JavaModelException(file + ": " + e.getMessage());
		}
		return paths;
	}

	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}
}
