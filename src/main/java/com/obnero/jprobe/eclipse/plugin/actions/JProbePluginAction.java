/*
 * Starts a JProbe console for the Java source file selected in the workbench. selectionChanged
 * stores the selection, and run reads it later. From that selection, run works out the fully
 * qualified class name, the runtime classpath and the java executable of the file's project. It
 * then runs the jplauncher tool to export a settings file into the user's home folder, appends a
 * configuration name to that file and, when the launcher exits with 0, starts the console
 * application on it. All output goes to a shared message console set up when the class loads, and
 * failures also open an error dialog.
 */
package com.obnero.jprobe.eclipse.plugin.actions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class JProbePluginAction
		implements
			IWorkbenchWindowActionDelegate {

	/**
	 * Set once at class load and used only to add ".exe" to the java executable paths built in
	 * run.
	 */
	private static boolean isWindows = false;
	static {
		String OS = System.getProperty("os.name");
		if (OS.startsWith("Windows")) {
			isWindows = true;
		}
	}

	private static final String CONSOLE_NAME = "JProbe Plugin Output";
	/**
	 * Static initializers run in text order, so the console must exist here before the block below
	 * shows it and before consoleStream is taken from it.
	 */
	private static MessageConsole console = findConsole(CONSOLE_NAME);
	static {
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
	}
	private static MessageConsoleStream consoleStream = console
			.newMessageStream();

	private IWorkbenchWindow window;

	/**
	 * Holds the last selection passed to selectionChanged, and run reads it; it stays null until
	 * the workbench reports a selection.
	 */
	private ISelection sel;

	/**
	 * jplauncher writes its export here through -jp_export_jpl, and run then appends the console
	 * configuration name to the same file.
	 */
	private static final File JPL_FILE = new File(System.getProperty("user.home"), ".jprobe/ide/ideIntegration.jpl");

	private static final File JPL_FILE_DIR = new File(System.getProperty("user.home"), ".jprobe/ide");

	private static final String APP_CONSOLE = "jpconsole";

	private static final String JP_FUNCTION_NONE = "none";

	private static final String TT_CONSOLE = "JProbe Console";

	private ResourceBundle resourceBundle;

	private String jprobeHome;

	private static String JPROBE_HOME = "jprobe.home";

	public void run(IAction action) {

		String sourceFilePath = "";
		String consoleAppName = "";
		String jpFunction = "";
		String destFileDir = "";
		String javaPath = null;
		String toolTip = action.getToolTipText();
		StringBuffer classPath = new StringBuffer();
		log("Starting JProbe Console");
		String errorMessage = "A problem occured while starting " + toolTip
				+ ".";
		try {
			// A missing bundle is logged and leaves the field null, which the next block turns
			// into the "settings file does not exist" error.
			this.resourceBundle = ResourceBundle.getBundle("jprobe", Locale
					.getDefault());
		}
		catch (MissingResourceException e) {
			log(e);
			this.resourceBundle = null;
		}

		// Based on which button was clicked, set the JProbe console app.
		// For the console, use "jpconsole" and function "none"
		if (null != toolTip && toolTip.equals(TT_CONSOLE)) {
			// Only the "JProbe Console" tooltip sets the application name and function. Any other
			// tooltip leaves both as empty strings.
			consoleAppName = APP_CONSOLE;
			jpFunction = JP_FUNCTION_NONE;
		}

		try {
			if (this.resourceBundle != null) {
				// Throws MissingResourceException if the bundle has no jprobe.home key, and the
				// final catch reports it like any other failure.
				this.jprobeHome = this.resourceBundle.getString(JPROBE_HOME);
			} else {
				throw new Exception(
						"JProbe settings file does not exist. Please reinstall the plugin to get the required jar file.");
			}

			// The selection cannot be empty..
			if (this.sel != null && !this.sel.isEmpty()) {
				// Only a structured selection can hold a Java source file.
				if (this.sel instanceof IStructuredSelection) {
					IStructuredSelection ss = (IStructuredSelection) this.sel;
					// Only the first selected element is used, and any others are ignored.
					Object element = ss.getFirstElement();
					IProject project = null;
					String className = null;
					IJavaProject javaProject = null;

					// If an IResource is selected...
					// e.g. if a .java file
					// is selected
					if (element instanceof IResource) {
						IResource eResource = (IResource) element;
						project = eResource.getProject();
						javaProject = JavaCore.create(project);
						if (eResource.getType() == IResource.FILE) {

							// A resource of type FILE is turned into an IFile so its extension and
							// file system location can be read.
							IFile iFile = (IFile) eResource.getAdapter(IFile.class);

							if ("java".equals(iFile.getFileExtension())) {
								// File name, later turned into the class name
								className = iFile.getName();
								sourceFilePath = iFile.getLocation().toOSString();
							} else {
								throw new Exception(
										"Selected resource \""
												+ eResource.getName()
												+ "\" is not a Java source file.");
							}
						} else {
							throw new Exception(
									"Please select a Java source file before launching "
											+ toolTip + ".");
						}
					}
					// If an ICompilationUnit is selected...
					// e.g. when a .java file in
					// the package explorer is
					// selected
					else if (element instanceof ICompilationUnit) {
						ICompilationUnit compUnit = (ICompilationUnit) element;
						IJavaElement javaElement = (IJavaElement) compUnit
								.getAdapter(IJavaElement.class);
						javaProject = compUnit.getJavaProject();
						project = javaProject.getProject();
						// The element name of a compilation unit is its file name with the ".java"
						// suffix, as in the IResource branch. The suffix is stripped further down.
						className = javaElement.getElementName();
						IResource eResource = javaElement.getResource();
						sourceFilePath = eResource.getLocation().makeAbsolute()
								.toOSString();
					}

					else {
						throw new Exception(
								"Please select a Java source file before launching "
										+ toolTip + ".");
					}

					// OK, we now have the IProject so
					// continue from there.

					String projectPath = project.getLocation().makeAbsolute()
							.toOSString();
					if (null != javaProject) {
						String outputLocation = javaProject
								.getOutputLocation().toOSString();
						String projName = project.getName();
						int projIdx = outputLocation.indexOf(projName);
						String projectOutput = outputLocation
								.substring(projIdx + projName.length());
						destFileDir = projectPath + projectOutput
								+ File.separator;
					}

					// The following code adds project and 'dependency' jar and
					// zip files to the classpath.
					String[] jarsFile = JavaRuntime
							.computeDefaultRuntimeClassPath(javaProject);
					// Joins the entries with the platform path separator, so ["a.jar", "bin"]
					// becomes "a.jar:bin" on Unix and "a.jar;bin" on Windows.
					for (int i = 0; i < jarsFile.length; i++) {
						if (i > 0) {
							classPath.append(File.pathSeparator);
						}
						classPath.append(jarsFile[i]);
					}

					// to get the java.home compute the JRE location
					File javaHome = null;
					IVMInstall installedVM = JavaRuntime
							.getVMInstall(javaProject);
					// If the project names no JRE, the workspace default is used. If neither
					// exists, javaHome stays null and no -jp_java option is passed.
					if (installedVM == null) {
						installedVM = JavaRuntime.getDefaultVMInstall();
					}
					if (installedVM != null) {
						javaHome = installedVM.getInstallLocation();
					}

					// Prefer the java executable under "jre/bin", fall back
					// to "bin", and leave it unset if neither exists
					if (null != javaHome) {
						// For a home of /opt/jdk this tries /opt/jdk/jre/bin/java first, then
						// /opt/jdk/bin/java.
						javaPath = javaHome.getAbsolutePath() + File.separator
								+ "jre" + File.separator + "bin"
								+ File.separator + "java"
								+ (isWindows ? ".exe" : "");
						File javaExeFile = new File(javaPath);
						if (!javaExeFile.exists()) {
							javaPath = javaHome.getAbsolutePath()
									+ File.separator + "bin" + File.separator
									+ "java" + (isWindows ? ".exe" : "");
							javaExeFile = new File(javaPath);
							if (!javaExeFile.exists()) {
								javaPath = null;
							}
						}
					}

					// Reads the package declaration from the source file on disk, and gets "" when
					// the file has no package line.
					String packageName = getPackageName(sourceFilePath);
					String configName = className;
					if (packageName != null && !packageName.equals("")
							&& !packageName.equals("null")) {
						// For example, "Foo.java" in package "com.x" becomes "com.x.Foo.java"
						// here, then "com.x.Foo" below, while configName becomes "Foo".
						className = packageName + "." + className;
					}
					try {
						// If the name does not contain ".java", indexOf gives -1 and substring
						// throws. The error is logged and shown, and the launch goes on with the
						// names unchanged.
						className = className.substring(0, className
								.indexOf(".java"));
						configName = configName.substring(0, configName
								.indexOf(".java"));
					}
					catch (Exception e) {
						log(e);
						String msg = "Problem with the filename string: \""
								+ className + "\"";
						openErrorDialog(msg, e);
					}
					List args = new ArrayList();

					// Builds the launcher command line: the jplauncher executable, its -jp_
					// options, then -cp with the computed classpath and the class to run.
					args.add(this.jprobeHome + File.separator + "bin"
							+ File.separator + "jplauncher");
					args.add("-jp_is_application=true");
					args.add("-jp_function=" + jpFunction);
					if (javaPath != null) {
						args.add("-jp_java=" + javaPath);
					}
					if (packageName != null) {
						// Asks for method-level data on every class whose name starts with the
						// file's package.
						args.add("-jp_collect_data=" + packageName + ".*:method");
					}
					args.add("-jp_export_jpl=" + JPL_FILE.getAbsolutePath());
					args.add("-cp");
					args.add(classPath.toString());
					args.add(className);

					log("Creating JPL file with following options: ");
					Iterator iter = args.iterator();
					while (iter.hasNext()) {
						log((String)iter.next());
					}

					if (!JPL_FILE_DIR.exists()) {
						JPL_FILE_DIR.mkdirs();
					}

					// Removes any earlier export, so the name appended after the launcher runs
					// goes into the file this run produces.
					if (JPL_FILE.exists()) {
						JPL_FILE.delete();
					}

					// The array form of exec passes each argument unsplit, so paths with spaces in
					// the classpath or java path stay whole.
					Process p = Runtime.getRuntime().exec(
							(String[]) args.toArray(new String[args.size()]));
					// Standard output is read and dropped on its own thread, so a launcher that
					// writes more than the pipe holds isn't blocked.
					final InputStream out = p.getInputStream();
					new Thread() {
						public void run() {
							try {
								while (out.read() != -1) {
								}
								out.close();
							}
							catch (IOException e) {
								// The stream was closed once the process ended; nothing is lost.
							}
						}
					}.start();
					// Reads the launcher's error stream on a second thread while this one waits
					// for the exit code.
					ProcessWatcher pw = new ProcessWatcher(p);
					Thread t = new Thread(pw);
					int rv = -1;
					t.start();
					try {
						rv = p.waitFor();
						// Joining after waitFor lets the watcher finish reading, so getError holds
						// the complete error text when the exit code is not 0.
						t.join();
					}
					catch (InterruptedException e) {
						e.printStackTrace(System.err);
					}
					finally {
						if (t.isAlive()) {
							t.interrupt();
						}
						p.destroy();
					}

					// Opens the file in append mode, so the line goes after whatever the launcher
					// exported. The file is created if the launcher wrote none.
					BufferedWriter jplWriter = new BufferedWriter(
							new FileWriter(JPL_FILE, true));
					jplWriter.newLine();
					jplWriter
							.write("console_configuration_name=" + configName);
					jplWriter.newLine();
					jplWriter.close();

					// Only a zero exit code starts the console application. Any other code turns
					// the collected error-stream text into the exception message.
					if (rv == 0) {
						// Launch the JProbe application with the exported JPL file
						args.clear();
						args.add(this.jprobeHome + File.separator + "bin"
								+ File.separator + consoleAppName);
						args.add(JPL_FILE.getAbsolutePath());

						log("Launching JProbe application with the following options: ");
						iter = args.iterator();
						while (iter.hasNext()) {
							log((String)iter.next());
						}

						// The console application is started without waiting for it or reading its
						// output.
						Runtime.getRuntime().exec(
								(String[]) args.toArray(new String[args.size()]));
					} else {
						throw new Exception(pw.getError());
					}
				} else {
					throw new Exception(
							"Please select a Java source file before launching "
									+ toolTip + ".");
				}
			} else {
				throw new Exception(
						"Please select a Java source file before launching "
								+ toolTip + ".");
			}
		}
		catch (JavaModelException e) {
			log(e);
			openErrorDialog(errorMessage, e);
		}
		catch (IOException e) {
			log(e);
			openErrorDialog(errorMessage, e);
		}
		catch (Exception e) {
			// Every failure, including the messages thrown above for a bad selection, is logged to
			// the console and shown in an error dialog with the same message.
			log(e);
			openErrorDialog(errorMessage, e);
		}
	}

	public void selectionChanged(IAction action, ISelection sel) {
		// Stores the selection so run can read it when the action is invoked.
		this.sel = sel;
	}

	public void dispose() {
	}

	private String stripSeparator(String fileDir) {
		// Strips every trailing separator, so "/a/b//" becomes "/a/b". A null input is returned as
		// null.
		String tempProjectFileName = fileDir;
		while (tempProjectFileName != null
				&& tempProjectFileName.endsWith(File.separator)) {
			tempProjectFileName = tempProjectFileName.substring(0,
					tempProjectFileName.length() - 1);
		}

		return tempProjectFileName;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	protected void log(String s) {
		consoleStream.println(s);
	}

	protected void log(Throwable t) {
		// Prints only the throwable's message, not its stack trace.
		consoleStream.println(t.getMessage());
	}

	/**
	 * Parses Java source file to determine its packages.
	 * 
	 * @param fileId
	 *            file name of the java file
	 * @return String return the package names separated by a dot
	 * @throws Exception
	 */
	protected String getPackageName(String fileId) throws Exception {
		// Scans the file line by line and skips blank lines, "//" lines and multi-line comments.
		// It stops at the first package declaration or the first other line, and returns "" when
		// no package line comes first.
		BufferedReader in = null;
		boolean inComment = false;

		// don't want to return null
		String packages = "";

		// we must have a null check
		if (fileId != null && !fileId.equals("")) {
			File f = new File(fileId);
			FileReader fr = new FileReader(f);
			in = new BufferedReader(fr);

			String nextLine = null;
			while ((nextLine = in.readLine()) != null) {

				// strip surrounding whitespace before comparing
				nextLine = nextLine.trim();

				if (nextLine.startsWith("package") && nextLine.endsWith(";")) {
					// For "package com.x.y;" this leaves "com.x.y;", and the next line drops the
					// semicolon to give "com.x.y".
					nextLine = nextLine.substring("package".length()).trim();
					packages = nextLine.substring(0, nextLine.length() - 1);
					// we can break now, no further looking for package
					// declaration is needed
					break;

				}

				// it is a line comment
				else if (nextLine.startsWith("//")) {

				}

				// it might be the empty line
				else if (nextLine.equals("")) {

				}

				// it's the start of a multi-line comment
				else if (nextLine.startsWith("/*") && !inComment) {
					inComment = true;
				}

				// it's the end of a multi-line comment
				else if (nextLine.endsWith("*/") && inComment) {
					inComment = false;
				}

				// or we are inside a multi-line comment...
				else if (inComment) {

				}

				// any other code line ends the search
				else {
					break;
				}
			}

			in.close();
		}

		return packages;
	}

	private void openErrorDialog(String message, Exception ex) {
		ex.printStackTrace(System.out);
		// The dialog has no parent shell, and the status carries the exception's message and the
		// exception itself for the details area.
		ErrorDialog
				.openError(null, "Error", message, new Status(
						IStatus.ERROR, TT_CONSOLE, 23, ex.getMessage(), ex));
	}

	private static MessageConsole findConsole(String name) {
		// Reuses a console that already has this name, so loading the class again does not add a
		// second "JProbe Plugin Output" console.
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++) {
			if (name.equals(existing[i].getName()))
				return (MessageConsole) existing[i];
		}

		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[]{myConsole});
		return myConsole;
	}

	public void updatePermission(File fileTemplate, File jpd) {

		int index = 0;
		String[] command = new String[3];
		try {
			// Runs "/bin/chmod +x" on the given file and waits for it to finish. Any exception is
			// printed to standard output.
			command[index++] = "/bin/chmod";
			command[index++] = "+x";
			command[index++] = fileTemplate.getAbsolutePath();

			Process p = Runtime.getRuntime().exec(command);
			ProcessWatcher pw = new ProcessWatcher(p);
			Thread t = new Thread(pw);
			int rv = -1;
			t.start();
			try {
				rv = p.waitFor();
			}
			catch (InterruptedException e) {
				e.printStackTrace(System.err);
			}
			finally {
				if (t.isAlive()) {
					t.interrupt();
				}
				p.destroy();
			}

		}
		catch (Exception ex) {
			ex.printStackTrace(System.out);
		}

	}

	/**
	 * Reads a process's error stream on its own thread and keeps the text for getError.
	 */
	private class ProcessWatcher implements Runnable {

		private final Process mProcess;

		/**
		 * Holds the error lines joined with no separator between them, and stays empty until run
		 * has read something.
		 */
		private String errStr = "";

		/**
		 * Creates a ProcessWatcher instance
		 * 
		 * @param aProcess
		 *            process whose error stream is read
		 */
		public ProcessWatcher(Process aProcess) {
			mProcess = aProcess;
		}

		/**
		 * Returns the error string
		 * 
		 * @return String representing the error text
		 */
		public String getError() {
			return errStr;
		}

		public void run() {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(mProcess
						.getErrorStream()));
				String line = null;
				// Stops when the stream ends or when the thread is interrupted between lines. The
				// finally blocks in the callers send that interrupt if the thread is still alive.
				while ((!Thread.currentThread().isInterrupted())
						&& ((line = reader.readLine()) != null)) {
					errStr += line;

				}
				reader.close();
			}
			catch (IOException e) {
				log(e);
				e.printStackTrace(System.err);
			}
		}
	}

}
