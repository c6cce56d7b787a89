// Stand-in for the Eclipse workbench host (see README), which is not rebuilt: it does the host's part
// and no more. It is the workspace, the window, the action and the selection that it hands over.
package host;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.w3c.dom.Element;

public class Workbench
		implements IWorkspace, IWorkbenchWindow, IPluginDescriptor, IAction, IStructuredSelection {

	private final String toolTip;

	private final Object selected;

	private Workbench(String toolTip, Object selected) {
		this.toolTip = toolTip;
		this.selected = selected;
	}

	/**
	 * host.Workbench WORKSPACE [PROJECT/PATH] [cu]: starts the plug-in that plugin.xml names and runs
	 * its action on the file or folder, as a resource or, with cu, as a compilation unit.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: host.Workbench WORKSPACE [PROJECT/PATH] [cu]");
			System.exit(2);
		}
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Workbench.class.getResourceAsStream("/plugin.xml")).getDocumentElement();
		Element action = (Element) plugin.getElementsByTagName("action").item(0);
		Object selected = null;
		if (args.length > 1) {
			Resource resource = new Resource(new File(args[0]).getAbsoluteFile(), args[1]);
			selected = args.length > 2 && args[2].equals("cu") ? new JavaElement(resource) : resource;
		}
		Workbench workbench = new Workbench(action.getAttribute("tooltip"), selected);

		Class.forName(plugin.getAttribute("class")).getConstructor(IPluginDescriptor.class)
				.newInstance(workbench);
		ResourcesPlugin.workspace = workbench;
		IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) Class
				.forName(action.getAttribute("class")).getConstructor().newInstance();
		delegate.init(workbench);
		delegate.selectionChanged(workbench, workbench);
		delegate.run(workbench);
	}

	public String getToolTipText() {
		return toolTip;
	}

	public boolean isEmpty() {
		return selected == null;
	}

	public Object getFirstElement() {
		return selected;
	}
}
