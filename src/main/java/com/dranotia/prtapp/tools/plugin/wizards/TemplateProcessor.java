package com.dranotia.prtapp.tools.plugin.wizards;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is for processing template files.
 * 
 * Within the template, '$' followed by a name is replaced with the variable of
 * the same name. For example, if variable 'foo' is set to 'bar', then
 * "this is a $foo!" is replaced by "this is a bar!"
 * 
 * If the first two '#'s have nothing in between them then it is displayed. '##'
 * displays as '#' E.g '##' displays '#'
 * 
 * The '#if', '#else' and '#endif' directives choose which parts of the
 * template are output; they may be nested.
 *  
 */
public class TemplateProcessor {

	/**
	 * Checks to see if it is ok to append text to the output.
	 * @param s stack of Boolean objects
	 * @return true if the there are no false values in the stack
	 */
	private static boolean ok(Stack s) {
		// Text is output only while every enclosing #if is true. One false anywhere in the stack
		// suppresses output.
		if (!s.empty() && s.contains(Boolean.FALSE)) {
			return false;
		}
		return true;
	}

	/**
	 * @see TemplateProcessor
	 * 
	 * @param inputData  The template to parse
	 * @param variables  map from variable string to its values (must be a
	 *            string)
	 * @return An interpolated version of the template data
	 */
	static String process(String inputData, Map variables) {
		StringBuffer output = new StringBuffer(inputData.length());
		Stack conditionalStack = new Stack();

		for (int i = 0; i < inputData.length(); i++) {
			// A '$' or '#' that is the last character is copied as is.
			boolean end = (i == inputData.length() - 1);

			char ch = inputData.charAt(i);

			// Substitution happens only in active branches. '#' is handled even in inactive
			// branches, so nesting stays tracked.
			if (ok(conditionalStack) && ch == '$') {

				// take care of last character
				if (end) {
					output.append(ch);

				} else {

					StringBuffer tmp = new StringBuffer();

					i++;
					// The name ends at the first character that is not a letter or digit. That
					// character is copied without processing, so in "$a$b" the second '$' is
					// output literally.
					while (i < inputData.length() && Character.isLetterOrDigit(inputData.charAt(i))) {
						tmp.append(inputData.charAt(i));
						i++;
					}

					// Values must be Strings, otherwise the cast throws.
					String value = (String) variables.get(tmp.toString());

					// don't substitute if not found
					if (value == null) {
						System.out.println("Warning: variable not found: " + tmp);
						output.append("$" + tmp);
					} else {
						output.append(value);
					}

					if (i < inputData.length()) {
						output.append(inputData.charAt(i));
					}
				}
			} else if (ch == '#') {
				if (end) {
					// take care of last character
					output.append(ch);
				} else {
					String value = null;
					StringBuffer tmp = new StringBuffer();

					i++; // pick up after the '#'
					// The directive runs to the next '#' or newline. The for loop's increment then
					// skips that terminator, so "#endif\n" leaves no blank line.
					while (i < inputData.length() && (inputData.charAt(i) != '\n' && inputData.charAt(i) != '#')) {
						tmp.append(inputData.charAt(i));
						i++;
					}

					// If there is nothing after '##' 
					if(tmp.toString().length() == 0) {
						output.append("#");
					} else if (tmp.toString().startsWith("if")) {
						Pattern p = Pattern.compile("if(.+)\\s*");
						Matcher m = p.matcher(tmp);

						// more complex stack manipulation
						if (m.matches()) {

							String result = m.group().trim();
							// Expects the form "if (x)" or "if(x)". Removing everything up to the
							// opening parenthesis and the last character turns "if (mode==fast)"
							// into "mode==fast".
							result = result.substring(result.indexOf('(') + 1, result.length() - 1);
							
							// Each '=' is a delimiter, so "a=b" splits the same way as "a==b".
							StringTokenizer tok = new StringTokenizer(result, "==");
							
							String lvalue = tok.nextToken().trim();
							String rvalue = null;
							
							try {
								rvalue = tok.nextToken().trim();
							}catch(NoSuchElementException e) {
								// there was no rvalue
								rvalue = "true";
							}
							
							value = (String) variables.get(lvalue);

							// A missing or empty variable is false. The match ignores case, and
							// with no rvalue the value must equal "true".
							if (value == null || value.length() == 0 || !value.equalsIgnoreCase(rvalue)) {
								// boolean is false
								conditionalStack.push(Boolean.FALSE);
							} else {
								conditionalStack.push(Boolean.TRUE);
							}
							System.out.println("IF found: current stack is " + conditionalStack.toString());
						} else {
							System.out.println("Warning: unknown directive: " + tmp);
							output.append("#" + tmp);
						}
					} else if (tmp.toString().startsWith("else")) {
						// invert the innermost condition
						if (conditionalStack.empty()) {
							System.out.println("Warning: #else without #if");
						} else {
							Boolean cond = (Boolean) conditionalStack.pop();
							conditionalStack.push(new Boolean(!cond.booleanValue()));
						}
						System.out.println("ELSE found: current stack is " + conditionalStack.toString());
					} else if (tmp.toString().startsWith("endif")) {

						if (conditionalStack.empty()) {
							System.out.println("Warning: too many #endifs");
						} else
							conditionalStack.pop();
						System.out.println("ENDIF found: current stack is " + conditionalStack.toString());
					} else {
						// This marker, like "##" becoming "#", is output even inside inactive
						// branches.
						output.append("## UNDEFINED DIRECTIVE: " + tmp.toString() + "##");
					}
				}
			} else if (ok(conditionalStack)) {
				output.append(ch);
			}
		}
		// An unclosed #if only prints a warning, and the output is still returned.
		if (!conditionalStack.empty()) {
			System.out.println("Warning: runaway #if");
		}
		return output.toString();
	}

}
