/*
 * These tests cover TemplateProcessor.process. It replaces $name variables from a map, leaves
 * unknown ones as written, turns "##" into "#", and chooses nested #if/#else/#endif branches by
 * flags or == comparisons. The expected outputs show that both "TRUE" and "JUnit" are matched
 * without regard to case.
 */
package com.dranotia.prtapp.tools.plugin.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TemplateProcessorTest {

	private static String process(String template, String... namesAndValues) {
		Map<String, String> variables = new HashMap<>();
		// Arguments are read as name, value pairs; an odd count makes namesAndValues[i + 1] throw.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			variables.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return TemplateProcessor.process(template, variables);
	}

	@Test
	void substitutesVariablesKeepsUnknownOnesAndPrintsHashes() {
		assertEquals("class Scan extends $base {", process("class $name extends $base {", "name", "Scan"));
		// The dot ends the first variable's name, so "$pkg.$name" becomes "a.b.Scan".
		assertEquals("a.b.Scan;", process("$pkg.$name;", "pkg", "a.b", "name", "Scan"));
		// "##" prints one "#", and "${env.HOME}" passes through unchanged.
		assertEquals("# comment\n${env.HOME}", process("## comment\n${env.HOME}"));
	}

	@Test
	void choosesNestedBranchesByFlagsAndComparisons() {
		String template = "#if (isWebApp)\nweb $name\n#if (type==junit)\njunit\n#else\nregular\n#endif\n#else\nplain\n#endif\nend";
		assertEquals("web Scan\nregular\nend", process(template, "isWebApp", "true", "type", "regular", "name", "Scan"));
		assertEquals("web Scan\njunit\nend", process(template, "isWebApp", "TRUE", "type", "JUnit", "name", "Scan"));
		// An absent isWebApp counts as false, so only the outer #else branch is output.
		assertEquals("plain\nend", process(template, "type", "junit"));
		// "#if(" needs no space, and the trailing newline after #endif is kept.
		assertEquals("junit\n", process("#if(type==junit)\njunit\n#endif\n", "type", "junit"));
	}
}
