/*
 * These tests check that JavadocFinder maps a JAR to the javadoc directory whose package-list
 * names a package of a class inside that JAR. The search covers only the roots and depths added
 * before each lookup. The static helpers jar and write build fixtures under the JUnit temporary
 * directory, and ProjectWizardTest imports them to lay out its SDK directories.
 */
package com.dranotia.prtapp.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JavadocFinderTest {
	@TempDir
	File dir;

	/** Writes a JAR holding the given (empty) entries. */
	public static File jar(File file, String... entries) throws IOException {
		// Creates missing parent directories so nested paths such as doc/two work; the result is
		// ignored, and the stream below fails if the directory still cannot be made.
		file.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
			// Each entry gets no bytes; a name ending in "/", such as "org/example/two/more/",
			// becomes a directory entry.
			for (String entry : entries) {
				out.putNextEntry(new JarEntry(entry));
				out.closeEntry();
			}
		}
		// Returns the same file so a call can sit inside another, as in
		// findJavadoc(jar(...).getPath()).
		return file;
	}

	public static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		// Writes the text as UTF-8 and replaces any earlier content.
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void findsTheTreeWhosePackageListNamesAPackageOfTheJar() throws IOException {
		// Only tree two lists org.example.two.more, the package that More.class lies in.
		write(new File(dir, "doc/one/package-list"), "org.example.one\n");
		write(new File(dir, "doc/two/package-list"), "org.example.two\norg.example.two.more\n");
		JavadocFinder finder = new JavadocFinder();
		// Depth 1 reaches doc/one and doc/two, each one level below doc.
		finder.addJavadocSearchPath(new File(dir, "doc").getPath(), 1);
		// The test expects a root that does not exist to be passed over, not to stop the lookup.
		finder.addJavadocSearchPath(new File(dir, "nowhere").getPath(), 1);

		// The manifest, the directory entry and Text.txt sit beside the one class; the expected
		// result shows that the class's package decides the match.
		File two = jar(new File(dir, "two.jar"), "META-INF/MANIFEST.MF", "org/example/two/more/",
				"org/example/two/more/More.class", "org/example/two/more/Text.txt");
		assertEquals(new File(dir, "doc/two").getPath(), finder.findJavadoc(two.getPath()));
		assertNull(finder.findJavadoc(jar(new File(dir, "other.jar"), "org/other/Other.class").getPath()));
		// A path with no file behind it yields null rather than an exception.
		assertNull(finder.findJavadoc(new File(dir, "missing.jar").getPath()));
	}

	@Test
	void searchesNoDeeperThanTheDepthGiven() throws IOException {
		write(new File(dir, "doc/a/b/package-list"), "org.example\n");
		File jar = jar(new File(dir, "example.jar"), "org/example/Example.class");
		JavadocFinder finder = new JavadocFinder();
		finder.addJavadocSearchPath(new File(dir, "doc").getPath(), 1);
		assertNull(finder.findJavadoc(jar.getPath()));
		// The same root is added again with a larger depth, and only after this call is the tree
		// two levels down found.
		finder.addJavadocSearchPath(new File(dir, "doc").getPath(), 2);
		assertEquals(new File(dir, "doc/a/b").getPath(), finder.findJavadoc(jar.getPath()));
	}

	@Test
	void classesAtTheJarsRootBelongToTheDefaultPackage() throws IOException {
		write(new File(dir, "doc/package-list"), "org.example\n");
		JavadocFinder finder = new JavadocFinder();
		// Depth 0 still examines the root itself, since doc's own package-list is found.
		finder.addJavadocSearchPath(new File(dir, "doc").getPath(), 0);
		// module-info.class lies in the default package, and the JAR still matches through
		// org.example.
		File mixed = jar(new File(dir, "mixed.jar"), "module-info.class", "org/example/Example.class");
		assertEquals(new File(dir, "doc").getPath(), finder.findJavadoc(mixed.getPath()));
		// A JAR whose only class is in the default package matches no listed package.
		assertNull(finder.findJavadoc(jar(new File(dir, "root.jar"), "Foo.class").getPath()));
	}
}
