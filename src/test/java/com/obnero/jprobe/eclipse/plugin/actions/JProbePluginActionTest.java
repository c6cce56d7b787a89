/*
 * Runs the JProbe action end to end through Workbench.main on a small workspace built once under
 * target/, then checks its outputs. Each run deletes the exported .jpl and console log, captures
 * standard output (console lines) and standard error (error dialog text), and returns both.
 * Success cases read back the .jpl's filter, classpath, main class and configuration name, and
 * wait for the log showing the console opened it. Two tests call updatePermission and
 * getPackageName directly.
 */
package com.obnero.jprobe.eclipse.plugin.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnero.jprobe.eclipse.plugin.JProbePlugin;
import host.Workbench;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.tools.ToolProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/** The action run through host.Workbench, as the start runs it, on a workspace under target/. */
public class JProbePluginActionTest {
	private static final String WS = "target/ws";

	/**
	 * Lives in the user's home, so it is shared by every test and cleared before each run.
	 */
	private static final File JPL = new File(System.getProperty("user.home"), ".jprobe/ide/ideIntegration.jpl");

	private static final File LOG = new File(JPL.getParentFile(), "jpconsole.log");

	private static final String DIALOG = "Error: A problem occured while starting JProbe Console.\n";

	@BeforeClass
	public static void makeWorkspace() throws Exception {
		write(WS + "/demo/.classpath", "<classpath><classpathentry kind=\"output\" path=\"classes\"/></classpath>");
		// Comments come before the package line here, so getPackageName must skip them to find
		// "p".
		write(WS + "/demo/src/p/Hello.java", "// greeting\n/*\n * demo\n */\n\npackage p;\n\npublic class Hello {\n}\n");
		write(WS + "/demo/src/p/Gone.java", "package p;\n\nclass Gone {\n}\n");
		write(WS + "/demo/src/p/notes.txt", "notes\n");
		// Only Hello is compiled, so Gone has a source file but no class, which gives the "class
		// p.Gone not found" report.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", WS + "/demo/classes", WS + "/demo/src/p/Hello.java");
	}

	@Test
	public void exportsTheSelectedResourceAndOpensTheConsole() throws Exception {
		String[] printed = run(WS, "demo/src/p/Hello.java");
		assertNotNull(JProbePlugin.getDefault());
		assertNotNull(JProbePlugin.getWorkspace());
		// The console's lines reach standard output, so the filter shows up there as well as in
		// the .jpl.
		assertTrue(printed[0].contains("\n-jp_collect_data=p.*:method\n"));
		assertExportedAndOpened();
	}

	@Test
	public void exportsTheSelectedCompilationUnit() throws Exception {
		run(WS, "demo/src/p/Hello.java", "cu");
		assertExportedAndOpened();
	}

	@Test(timeout = 30000)
	public void exportsAClassPathLongerThanThePipeHolds() throws Exception {
		String lib = new File(WS, "big/lib/library-").getAbsolutePath();
		StringBuilder classpath = new StringBuilder("<classpath><classpathentry kind=\"lib\" path=\"../demo/classes\"/>");
		// Each resolved library path starts with lib's absolute path, so the joined classpath
		// exceeds 70000 characters; if lib is 70 long, that is 1000 entries.
		for (int i = 0; i < 70000 / lib.length(); i++) {
			classpath.append("<classpathentry kind=\"lib\" path=\"lib/library-" + i + ".jar\"/>");
		}
		write(WS + "/big/.classpath", classpath + "</classpath>");
		write(WS + "/big/src/p/Hello.java", "package p;\n\npublic class Hello {\n}\n");
		// An empty error stream means the long classpath caused no reported problem; the timeout
		// fails the test instead of letting a blocked run hang.
		assertEquals("", run(WS, "big/src/p/Hello.java")[1]);
		assertTrue(read(JPL).endsWith(".jar\nmain_class=p.Hello\n\nconsole_configuration_name=Hello\n"));
	}

	@Test
	public void reportsEachProblemInTheErrorDialog() throws Exception {
		String notJava = DIALOG + "Please select a Java source file before launching JProbe Console.\n";
		// With no path the selection is empty; "demo/src" is a folder, and both give the same
		// message.
		assertEquals(notJava, run(WS)[1]);
		assertEquals(notJava, run(WS, "demo/src")[1]);
		assertEquals(DIALOG + "Selected resource \"notes.txt\" is not a Java source file.\n",
				run(WS, "demo/src/p/notes.txt")[1]);
		assertTrue(run(WS, "demo/src/p/Gone.java")[1].startsWith(DIALOG + "jplauncher: class p.Gone not found"));
	}

	@Test
	public void updatePermissionSetsTheRunBit() throws Exception {
		File file = write("target/run.sh", "");
		// Clearing the bit for every owner first means the assertion can pass only if
		// updatePermission sets it.
		file.setExecutable(false, false);
		new JProbePluginAction().updatePermission(file, null);
		assertTrue(file.canExecute());
	}

	@Test
	public void packageNameIsTheDeclarationAfterCommentsOrEmpty() throws Exception {
		JProbePluginAction action = new JProbePluginAction();
		assertEquals("p", action.getPackageName(WS + "/demo/src/p/Hello.java"));
		assertEquals("", action.getPackageName(write("target/Bare.java", "import java.util.List;\n\nclass Bare {\n}\n").getPath()));
	}

	private static void assertExportedAndOpened() throws Exception {
		String jpl = read(JPL);
		assertTrue(jpl.contains("\nfilter=p.*:method\n"));
		assertTrue(jpl.contains("\nclasspath=" + new File(WS, "demo/classes").getAbsolutePath() + "\n"));
		assertTrue(jpl.contains("\nmain_class=p.Hello\n"));
		assertTrue(jpl.endsWith("\nconsole_configuration_name=Hello\n"));
		// Waits up to 100 times 100 ms, ten seconds, for the log to appear.
		for (int i = 0; i < 100 && !LOG.exists(); i++) {
			Thread.sleep(100);
		}
		assertEquals("opened " + JPL.getAbsolutePath() + " configuration=Hello main_class=p.Hello\n", read(LOG));
	}

	/** Runs the start with these arguments; returns what it printed to standard output and error. */
	private static String[] run(String... args) throws Exception {
		// Deleting both first keeps a previous run's files from passing these checks.
		JPL.delete();
		LOG.delete();
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), dialog = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(dialog, true));
		try {
			Workbench.main(args);
		}
		finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[]{printed.toString(), dialog.toString()};
	}

	private static File write(String path, String text) throws Exception {
		File file = new File(path);
		// Creates nested folders such as demo/src/p that do not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
