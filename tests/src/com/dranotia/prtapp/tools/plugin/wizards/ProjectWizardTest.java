/*
 * These tests drive the eSF project wizard. The finish helper fills the page's three fields and
 * presses Finish, and BundleWizardTest uses it to make its host project. SDK directories are built
 * from a Build.Info file plus JARs and package-lists made with the JavadocFinderTest helpers. The
 * tests check the project's nature, builder, location and classpath with javadoc locations, how a
 * failed Finish is reported, and the order of the page's validation messages.
 */
package com.dranotia.prtapp.tools.plugin.wizards;

import static com.dranotia.prtapp.tools.JavadocFinderTest.jar;
import static com.dranotia.prtapp.tools.JavadocFinderTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectWizardTest {
	@TempDir
	File dir;

	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	@AfterEach
	void deleteProjects() throws Exception {
		for (IProject project : root.getProjects()) {
			project.delete(true, true, null);
		}
	}

	/** Fills the page (project name, directory, SDK install dir) and presses Finish. */
	static IProject finish(String name, String directory, File sdk) {
		ESFProjectWizard wizard = new ESFProjectWizard();
		WizardDialog dialog = NewWizardsTest.open(wizard);
		List<Text> fields = NewWizardsTest.texts(dialog.getCurrentPage());
		// Fields 0, 1 and 2 are the project name, the parent directory and the SDK install
		// directory.
		fields.get(0).setText(name);
		fields.get(1).setText(directory);
		fields.get(2).setText(sdk.getPath());
		// Both assertions throw inside the helper, so a caller wrapped in dialogsShown fails
		// unless the page accepts the input and Finish returns true.
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());
		dialog.close();
		// Looked up by name after the dialog closes; for a name such as "a/b" this lookup throws.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * Returns the javadoc_location attribute's value, or null when the entry has none.
	 */
	private static String javadoc(IClasspathEntry entry) {
		for (IClasspathAttribute attribute : entry.getExtraAttributes()) {
			if (attribute.getName().equals("javadoc_location")) {
				return attribute.getValue();
			}
		}
		return null;
	}

	@Test
	void finishCreatesAJavaProjectOnTheSdksLibraries() throws Exception {
		File sdk = new File(dir, "sdk");
		write(new File(sdk, "Build.Info"), "SDK\n");
		// lib2 holds one JAR whose package is listed and one whose package is not; componentlib
		// holds a third whose package is listed.
		jar(new File(sdk, "lib2/api.jar"), "module-info.class", "com/example/api/Api.class");
		jar(new File(sdk, "lib2/other.jar"), "org/other/Other.class");
		jar(new File(sdk, "componentlib/pack.jar"), "com/example/pack/Pack.class");
		// The package-list sits three levels below doc, and tree is the directory holding it.
		File tree = write(new File(sdk, "doc/api/one/two/package-list"), "com.example.api\ncom.example.pack\n")
				.getParentFile();

		IProject project = finish("esf", new File(dir, "projects").getPath(), sdk);
		assertTrue(project.isOpen());
		assertTrue(project.hasNature(JavaCore.NATURE_ID));
		assertEquals(JavaCore.BUILDER_ID, project.getDescription().getBuildSpec()[0].getBuilderName());
		// The project lies at the given directory plus the project name.
		assertEquals(new File(dir, "projects/esf").getPath(), project.getLocation().toOSString());

		IClasspathEntry[] classpath = JavaCore.create(project).getRawClasspath();
		assertEquals(4, classpath.length);
		assertEquals(JavaCore.getClasspathVariable("JRE_LIB"), classpath[0].getPath());
		// A set is compared because the two lib2 JARs may come in either order; the componentlib
		// JAR comes after them.
		assertEquals(Set.of("api.jar", "other.jar"),
				Set.of(classpath[1].getPath().lastSegment(), classpath[2].getPath().lastSegment()));
		assertEquals("pack.jar", classpath[3].getPath().lastSegment());
		for (int i = 1; i < 4; i++) {
			// The expected location is the tree's file URI; for other.jar, whose package the list
			// does not name, it is null.
			String expected = classpath[i].getPath().lastSegment().equals("other.jar") ? null : tree.toURI().toString();
			assertEquals(expected, javadoc(classpath[i]), classpath[i].getPath().toString());
		}
	}

	@Test
	void aProjectInTheWorkspaceRootTakesTheDefaultLocation() throws Exception {
		// The temporary directory is itself the SDK, with only Build.Info in it.
		File sdk = write(new File(dir, "Build.Info"), "SDK\n").getParentFile();
		IProject project = finish("inroot", root.getLocation().toOSString(), sdk);
		// A null location URI in the description means the default location under the workspace
		// root.
		assertNull(project.getDescription().getLocationURI());
		assertEquals(root.getLocation().append("inroot"), project.getLocation());
	}

	@Test
	void aFailedFinishLeavesExistingProjectsAlone() throws Exception {
		File sdk = write(new File(dir, "Build.Info"), "SDK\n").getParentFile();
		IProject project = finish("esf", new File(dir, "projects").getPath(), sdk);
		File kept = write(new File(dir, "projects/esf/Kept.java"), "class Kept {}\n");
		// The helper's assertions must pass, so the second Finish with a taken name still returns
		// true and reports the error only in a dialog.
		String shown = NewWizardsTest.dialogsShown(() -> finish("esf", new File(dir, "other").getPath(), sdk));
		assertTrue(shown.contains("Error creating eSF Project."), shown);
		// Neither the first project nor the file written into its directory may be removed.
		assertTrue(project.exists() && kept.exists());

		// a name that is no project's name: reported, with nothing to clean up (Finish returns
		// normally; only the helper's own lookup of "a/b" afterwards throws)
		shown = NewWizardsTest.dialogsShown(
				() -> assertThrows(IllegalArgumentException.class, () -> finish("a/b", dir.getPath(), sdk)));
		assertTrue(shown.contains("Error creating eSF Project.") && !shown.contains("cleanup"), shown);
	}

	@Test
	void pageKeepsFinishDisabledUntilEachFieldIsValid() throws Exception {
		ESFProjectWizard wizard = new ESFProjectWizard();
		WizardDialog dialog = NewWizardsTest.open(wizard);
		WizardPage page = (WizardPage) dialog.getCurrentPage();
		List<Text> fields = NewWizardsTest.texts(page);
		// No error is shown before anything is typed.
		assertNull(page.getErrorMessage());
		// Each row gives a field index, its text and the message expected. A blank name takes
		// precedence over the SDK error, which comes back once the name is restored.
		String[][] steps = { { "0", "p", "Directory name must be specified" },
				{ "1", dir.getPath(), "SDK install directory name must be specified" },
				{ "2", dir.getPath(), "Invalid SDK install directory." },
				{ "0", "", "Project name must be specified" },
				{ "0", "p", "Invalid SDK install directory." } };
		for (String[] step : steps) {
			fields.get(Integer.parseInt(step[0])).setText(step[1]);
			assertEquals(step[2], page.getErrorMessage());
			assertFalse(wizard.canFinish());
		}
		write(new File(dir, "Build.Info"), "SDK\n");
		// The trailing separator gives the field a new value, and Build.Info now exists, so the
		// page accepts it.
		fields.get(2).setText(dir.getPath() + "/");
		assertNull(page.getErrorMessage());
		assertTrue(wizard.canFinish());
		dialog.close();
	}
}
