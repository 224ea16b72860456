/*
 * These tests drive the eSF bundle wizard through its real widgets. Before each test an eSF
 * project "host" is made with ProjectWizardTest.finish, and an ESFPluginWizard is opened on it.
 * pageOne and pageTwo then set radio buttons, table checks and text fields by their position in
 * the layout. After Finish the tests read the files generated under /host/Scan, check that each
 * XML file parses, and check that a full build reports no errors. After each test the dialog is
 * closed and every workspace project is deleted, so each test starts from an empty workspace.
 */
package com.dranotia.prtapp.tools.plugin.wizards;

import static com.dranotia.prtapp.tools.plugin.wizards.NewWizardsTest.texts;
import static com.dranotia.prtapp.tools.plugin.wizards.NewWizardsTest.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BundleWizardTest {
	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	/**
	 * The handle exists before the folder does; it is /host plus the bundle name "Scan" that
	 * pageOne types.
	 */
	private final IFolder bundle = root.getFolder(new Path("/host/Scan"));
	private IProject project;
	private ESFPluginWizard wizard;
	/**
	 * Replaced in finishReportsSourceFilesThatAlreadyExist, so deleteProjects always closes the
	 * dialog opened last.
	 */
	private WizardDialog dialog;

	/** An eSF project on the SDK stand-in, and the bundle wizard opened on it. */
	@BeforeEach
	void openOnAnEsfProject() {
		// Giving the workspace root as the directory gives the project the default location; the
		// "sdk" system property must name a directory the project page accepts.
		project = ProjectWizardTest.finish("host", root.getLocation().toOSString(), new File(System.getProperty("sdk")));
		wizard = new ESFPluginWizard();
		dialog = NewWizardsTest.open(wizard);
	}

	@AfterEach
	void deleteProjects() throws Exception {
		// Closes the dialog before deleting, so the wizard is gone before its projects are.
		dialog.close();
		for (IProject each : root.getProjects()) {
			// force is true, and the second true also deletes the project's content on disk.
			each.delete(true, true, null);
		}
	}

	/** Fills page one as Browse and typing do: the source project, then the bundle's names. */
	private IWizardPage pageOne(boolean junit, String... settings) {
		IWizardPage page = wizard.getPages()[0];
		// Buttons 1 and 2 are the two bundle-type choices, set opposite each other; setSelection
		// fires no Selection event.
		List<Button> buttons = widgets(page.getControl(), Button.class, new ArrayList<>());
		buttons.get(1).setSelection(!junit);
		buttons.get(2).setSelection(junit);
		// An item is checked only if its text is among the settings, so a call with none clears
		// every item.
		for (TableItem item : widgets(page.getControl(), Table.class, new ArrayList<>()).get(0).getItems()) {
			item.setChecked(Arrays.asList(settings).contains(item.getText()));
		}
		List<Text> fields = texts(page);
		// Field 0 names the source project, field 1 the bundle folder created under it, and field
		// 3 the Java package of the generated sources.
		fields.get(0).setText("/host");
		fields.get(1).setText("Scan");
		fields.get(2).setText("Scans pages");
		fields.get(3).setText("com.example.scan");
		// The page's own error message becomes the failure text.
		assertTrue(page.isPageComplete(), page.getErrorMessage());
		return page;
	}

	/** Presses Next and fills page two's fields in their order. */
	private IWizardPage pageTwo(IWizardPage pageOne, String... names) {
		IWizardPage page = pageOne.getNextPage();
		// Shows page two so that its controls exist and are current before they are typed into.
		dialog.showPage(page);
		List<Text> fields = texts(page);
		// Only the first names.length fields are set, so the others keep their current text.
		for (int i = 0; i < names.length; i++) {
			fields.get(i).setText(names[i]);
		}
		return page;
	}

	private String read(String path) throws Exception {
		// The path is relative to the bundle folder.
		IFile file = bundle.getFile(path);
		assertTrue(file.exists(), path);
		return file.readString();
	}

	/** Every file the templates gave is substituted, every XML file is well formed, the project compiles. */
	private void assertWellFormedAndCompiling() throws Exception {
		bundle.accept(resource -> {
			if (resource instanceof IFile file) {
				String content = file.readString();
				// \$\w catches any template variable left unreplaced, such as "$name"; "${...}"
				// does not match, because "{" is not a word character.
				assertFalse(Pattern.compile("\\$\\w").matcher(content).find(), file + ":\n" + content);
				if (file.getName().endsWith(".xml")) {
					assertParses(content);
				}
			}
			// Returning true makes accept visit the folder's children as well.
			return true;
		});
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// Markers at any depth fail the test if their severity is error; a marker with no severity
		// counts as 0, which is not an error.
		for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
			assertNotEquals(IMarker.SEVERITY_ERROR, marker.getAttribute(IMarker.SEVERITY, 0),
					marker.getResource() + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
		}
	}

	private static void assertParses(String xml) {
		try {
			// The bytes use the platform's default charset; a parse failure is rethrown with the
			// XML as the message.
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
		} catch (Exception e) {
			throw new AssertionError(xml, e);
		}
	}

	@Test
	void finishCreatesAStandardBundleFromTheTemplates() throws Exception {
		// A standard bundle with all four settings checked.
		IWizardPage one = pageOne(false, "Application", "Settings", "Profile", "WebApp");
		// The table below shows where these names land: "Scanner" as the application name,
		// ScanProfile as the profile class, "Scan to PC" as its NAME, ScanWebApp, and ScanServlet.
		pageTwo(one, "Scanner", "ScanProfile", "Scan to PC", "ScanWebApp", "Scan Pages", "ScanServlet");
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());

		// Finish must add the bundle's src folder to the host project's raw classpath.
		assertTrue(Arrays.asList(JavaCore.create(project).getRawClasspath())
				.contains(JavaCore.newSourceEntry(new Path("/host/Scan/src"))));
		String src = "src/com/example/scan/";
		String[][] expected = {
				{ src + "Activator.java", "package com.example.scan;" },
				{ src + "Activator.java", "scanprofileservice = context.registerService(ScanProfile.class, new ScanProfile(), null);" },
				{ src + "Activator.java", "webApp.register(context);" },
				{ src + "ScanProfile.java", "public static final String NAME = \"Scan to PC\";" },
				{ src + "ScanWebApp.java", "new ScanServlet()" },
				{ src + "ScanServlet.java", "public class ScanServlet extends HttpServlet" },
				{ "resources/Metadata.xml", "<application name=\"Scanner\" settings=\"true\"/>" },
				{ "resources/Settings.xml", "<settings application=\"Scanner\">" },
				{ "resources/Resources.properties", "# Untranslated strings of the Scan bundle\nbundle.name=Scan\n" },
				{ "resources/bundle.permissions", "\"com.example.scan.ScanProfile\" \"register\"" },
				{ "build.xml", "includes=\"com/example/scan/**\"" },
				{ "build.xml", "includes=\"*.jar,fw4/*.jar\"" },
				{ "build.xml", "value=\"com.example.scan.Activator\"" },
				{ "build.xml", "value=\"org.osgi.framework,javax.servlet,javax.servlet.http\"" } };
		// Each row pairs a file with a snippet it must contain, and one file may have several
		// rows.
		for (String[] file : expected) {
			String content = read(file[0]);
			assertTrue(content.contains(file[1]), file[0] + " lacks " + file[1] + ":\n" + content);
		}
		assertWellFormedAndCompiling();
	}

	@Test
	void aJUnitBundleGetsItsSuiteAndTestCaseAndNoProfile() throws Exception {
		// Settings needs Application, and a JUnit bundle takes no profile: both are cleared.
		IWizardPage one = pageOne(true, "Settings", "Profile");
		// Six fields stay empty, and "Printer" in the seventh prefixes the suite and test case
		// class names.
		pageTwo(one, "", "", "", "", "", "", "Printer");
		assertTrue(wizard.performFinish());

		String src = "src/com/example/scan/";
		assertTrue(read(src + "Activator.java").contains("junit.textui.TestRunner.run(PrinterTestSuite.suite());"));
		assertTrue(read(src + "PrinterTestSuite.java").contains("suite.addTestSuite(PrinterTestCase.class);"));
		assertTrue(read(src + "PrinterTestCase.java").contains("public class PrinterTestCase extends TestCase"));
		assertTrue(read("build.xml").contains("value=\"org.osgi.framework,junit.framework,junit.textui\""));
		// (?s) lets .* span line breaks, so any <profile or <application tag in the file fails the
		// test.
		assertFalse(read("resources/Metadata.xml").matches("(?s).*<(profile|application).*"));
		assertFalse(bundle.getFile("resources/Settings.xml").exists());
		// Exactly three sources: Activator, PrinterTestSuite and PrinterTestCase.
		assertEquals(3, bundle.getFolder(src).members().length);
		assertWellFormedAndCompiling();
	}

	@Test
	void pageTwoKeepsFinishDisabledUntilItsNamesAreValid() {
		IWizardPage standard = pageOne(false);
		assertTrue(wizard.canFinish(), "no choice needs a name on page two");
		List<Button> buttons = widgets(standard.getControl(), Button.class, new ArrayList<>());
		buttons.get(1).setSelection(false);
		buttons.get(2).setSelection(true);
		// Sends the Selection event that a real click would send, because setSelection alone sends
		// none.
		buttons.get(2).notifyListeners(SWT.Selection, new Event());
		assertFalse(wizard.canFinish(), "a click on JUnit Test asks for the suite's name");

		// Page one is filled again, and the radio goes back to standard; the three checked
		// settings each need names on page two.
		IWizardPage one = pageOne(false, "Application", "Profile", "WebApp");
		assertFalse(wizard.canFinish());
		IWizardPage two = pageTwo(one);
		assertEquals("Application name must be specified", two.getErrorMessage());
		// Each row gives a field index, its text and the message expected next. Fixing one error
		// brings up the next: putting "Same" in both field 1 and field 3 brings up the clash
		// message once the servlet field 5 is filled.
		String[][] steps = { { "0", "Scanner", "Profile name must be specified" },
				{ "1", "Scan-Profile", "Discouraged profile name - should contain alphanumeric characters or underscores" },
				{ "1", "Same", "WebApp name must be specified" },
				{ "3", "Same", "HttpServlet name must be specified" },
				{ "5", "ScanServlet", "Classes cannot use the same name." } };
		List<Text> fields = texts(two);
		for (String[] step : steps) {
			fields.get(Integer.parseInt(step[0])).setText(step[1]);
			assertEquals(step[2], two.getErrorMessage());
			assertFalse(wizard.canFinish());
		}
		// Renaming field 3 removes the clash with field 1, so the page reports no error.
		fields.get(3).setText("ScanWebApp");
		assertNull(two.getErrorMessage());
		assertTrue(wizard.canFinish());

		// a JUnit suite beside a profile still gets its files in the tree
		wizard.model.bundleType = "junit";
		// The model is set directly, not through the widgets, to pair a JUnit type with a profile.
		wizard.model.profileItem = true;
		wizard._page2.onEnterPage();
		fields.get(6).setText("Printer");
		assertNull(two.getErrorMessage());
	}

	@Test
	void finishReportsSourceFilesThatAlreadyExist() {
		pageTwo(pageOne(false, "Application", "Profile"), "Scanner", "ScanProfile", "Scan to PC");
		assertTrue(wizard.performFinish());
		// A fresh wizard and dialog repeat the same input against the files the first Finish made.
		dialog.close();
		wizard = new ESFPluginWizard();
		dialog = NewWizardsTest.open(wizard);
		pageTwo(pageOne(false, "Application", "Profile"), "Scanner", "ScanProfile", "Scan to PC");
		// Finish still returns true; each source file that already exists is reported in its own
		// dialog.
		String shown = NewWizardsTest.dialogsShown(() -> assertTrue(wizard.performFinish()));
		assertTrue(shown.contains("Error creating source file: Activator.java")
				&& shown.contains("Error creating source file: ScanProfile.java"), shown);
	}

	@Test
	void finishStopsWhenTheBundlesFoldersOrPackageCannotBeMade() throws Exception {
		// An empty file named Scan in host blocks the creation of the folder /host/Scan.
		project.getFile("Scan").create(new ByteArrayInputStream(new byte[0]), false, null);
		List<Text> fields = texts(pageOne(false));
		String shown = NewWizardsTest.dialogsShown(() -> assertFalse(wizard.performFinish()));
		assertTrue(shown.contains("Error creating folder.") && !shown.contains("Exception"), shown);
		// The failed Finish must leave the host classpath without the bundle's src entry.
		assertFalse(Arrays.asList(JavaCore.create(project).getRawClasspath())
				.contains(JavaCore.newSourceEntry(new Path("/host/Scan/src"))));

		// a source project that is not a Java project
		IProject plain = root.getProject("plain");
		// The project is created and opened but not given the Java nature.
		plain.create(null);
		plain.open(null);
		fields.get(0).setText("/plain");
		shown = NewWizardsTest.dialogsShown(() -> assertFalse(wizard.performFinish()));
		assertTrue(shown.startsWith("Error creating package: com.example.scan") && !shown.contains("Exception"), shown);
	}
}
