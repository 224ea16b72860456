/*
 * These tests check that both eSF wizards are registered in the workbench's new-wizard registry
 * under the eSF category, and that each opens on its first page. The static helpers are shared
 * with the other wizard tests. open creates a wizard dialog without blocking, widgets and texts
 * collect controls in layout order, and dialogsShown records and closes the message dialogs an
 * action opens. All of these helpers must run on the UI thread.
 */
package com.dranotia.prtapp.tools.plugin.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.Test;

class NewWizardsTest {

	@Test
	void bothWizardsAreRegisteredAndOpenOnTheirFirstPage() throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Each row holds the wizard id, its first page's title and its tags as Arrays.toString
		// prints them: "[project]" for the project wizard and "[]" for the bundle wizard.
		String[][] wizards = {
				{ "com.dranotia.prtapp.tools.plugin.wizards.ESFProjectWizard", "eSF Project", "[project]" },
				{ "com.dranotia.prtapp.tools.plugin.wizards.ESFPluginWizard", "eSF Bundle", "[]" } };
		for (String[] expected : wizards) {
			IWizardDescriptor descriptor = workbench.getNewWizardRegistry().findWizard(expected[0]);
			assertNotNull(descriptor, expected[0]);
			assertEquals("eSF", descriptor.getCategory().getLabel());
			assertEquals(expected[2], Arrays.toString(descriptor.getTags()));
			IWorkbenchWizard wizard = descriptor.createWizard();
			WizardDialog dialog = open(wizard);
			try {
				assertEquals(expected[1], dialog.getCurrentPage().getTitle());
				// the page's own icon, found through the plug-in's id, not the wizard's default image
				assertNotSame(((Wizard) wizard).getDefaultPageImage(), dialog.getCurrentPage().getImage());
				for (IWizardPage page : wizard.getPages()) {
					// Each page's help must open this one message dialog, and nothing else.
					assertEquals("Help not available. Please see tooltip for more information.", dialogsShown(page::performHelp));
				}
			} finally {
				dialog.close();
			}
		}
	}

	/** Runs the action and returns the texts of the message dialogs it opens, closing each. */
	static String dialogsShown(Runnable action) {
		// getCurrent is null off the UI thread, so this helper works only when called on it.
		Display display = Display.getCurrent();
		StringBuilder shown = new StringBuilder();
		// A message dialog runs its own event loop and blocks action.run, so this timer fires
		// inside that loop every 100 ms to find and close it.
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace window stores itself as its shell's data, so this finds the message
					// dialogs among all open shells.
					if (shell.getData() instanceof MessageDialog dialog) {
						// Label texts are appended with no separator, which is why callers test
						// with contains or startsWith.
						widgets(shell, Label.class, new ArrayList<>()).forEach(label -> shown.append(label.getText()));
						dialog.close();
					}
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closer);
		try {
			action.run();
		} finally {
			// A delay of -1 cancels the pending timer; the finally cancels it even when the action
			// throws.
			display.timerExec(-1, closer);
		}
		return shown.toString();
	}

	/** Opens the wizard in a dialog on the workbench window, as File > New does. */
	static WizardDialog open(IWorkbenchWizard wizard) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// The wizard gets an empty selection, as when nothing is selected.
		wizard.init(workbench, StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		// create builds the shell and page controls without opening a modal loop, so tests can
		// type into fields at once.
		dialog.create();
		return dialog;
	}

	/** The widgets of a type on a page, in the order the page lays them out. */
	static <T extends Control> List<T> widgets(Control control, Class<T> type, List<T> out) {
		// A matching control is added and not searched further; otherwise children are searched
		// depth first in getChildren order.
		if (type.isInstance(control)) {
			out.add(type.cast(control));
		} else if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				widgets(child, type, out);
			}
		}
		return out;
	}

	static List<Text> texts(IWizardPage page) {
		return widgets(page.getControl(), Text.class, new ArrayList<>());
	}
}
