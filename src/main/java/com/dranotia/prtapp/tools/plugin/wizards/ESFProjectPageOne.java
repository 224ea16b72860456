/*
 * Collects a project name, a project directory and an SDK install directory, and decides when the
 * wizard may move on. Typing in a field or picking a folder with a Browse button reruns one
 * validation routine, which checks the fields in a fixed order and marks the page complete only
 * when all three are filled and the install directory holds a Build.Info file. The first
 * validation, run while the controls are built, shows the page description as a plain message and
 * leaves the page incomplete. The package-private getters hand the raw field texts to the owning
 * wizard.
 */
package com.dranotia.prtapp.tools.plugin.wizards;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard page that asks for the project name, the project directory
 * and the SDK install directory.
 */

public class ESFProjectPageOne extends WizardPage {

    private Text _projectNameText;
    private Text _dirNameText;
	private Text _installDirText;
    
    private ISelection _selection;
	Composite container;

	/**
	 * Stays true until the first validation, so a freshly opened page shows the description
	 * instead of an error for its still empty fields.
	 */
	private boolean					_firstFlag	= true;

	/**
	 * Constructor for ESFProjectPageOne.
	 * 
	 * @param selection
	 */
	public ESFProjectPageOne(ISelection selection) {
		// The page name and title are the same text; the image is looked up in the bundle named by
		// PLUGIN at the ICON path.
		super("eSF Project", "eSF Project", getImageDescriptor(ICON));
		setDescription(PROJECT);
		_selection = selection;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN, path);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 * This method creates all the controls of the page.
	 */
	public void createControl(Composite parent) {
        // Sets the size and position of the whole wizard dialog's shell, not just this page.
        parent.getShell().setSize(725, 500);
        parent.getShell().setLocation(150, 5);
        
		/* Following code will be called whenever
		 * the state of the page is changed.
		 */
		ModifyListener textListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each change in any of the three fields revalidates all of them, so the status
				// always reflects the current state of the page.
				dialogChanged();
			}
		};
		
		SelectionAdapter browseListener = new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent e) {
		    		handleSourceBrowse();
		    	}
		};
		
		SelectionAdapter browseInstallListener = new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent e) {
		    		handleInstallBrowse();
		    	}
		};
		
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		// Each row is label, field and Browse button; the project name row has no button, so its
		// field spans two columns to keep the grid aligned.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;

		Label label = new Label(container, SWT.NULL);
		label.setText("&Project Name:");

		_projectNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_projectNameText.setLayoutData(gridData);
		_projectNameText.addModifyListener(textListener);
        _projectNameText.setToolTipText(PROJECT_NAME_TOOLTIP);

		label = new Label(container, SWT.NULL);
		label.setText("&Directory:");

		// Read-only, so the directory can only be set through Browse; the setText there still
		// fires this field's modify listener.
		_dirNameText = new Text(container, SWT.BORDER | SWT.SINGLE
				| SWT.READ_ONLY);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 225;
		_dirNameText.setLayoutData(gridData);
		_dirNameText.addModifyListener(textListener);
        _dirNameText.setToolTipText(DIR_NAME_TOOLTIP);

		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(browseListener);
		
        label = new Label(container, SWT.NULL);
        label.setText("&SDK Install Dir:");
		
		_installDirText = new Text(container, SWT.BORDER | SWT.SINGLE
				| SWT.READ_ONLY);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 225;
		_installDirText.setLayoutData(gridData);
		_installDirText.addModifyListener(textListener);
        _installDirText.setToolTipText(INSTALL_DIR_NAME_TOOLTIP);
		
		Button installDirButton = new Button(container, SWT.PUSH);
		installDirButton.setText("Browse...");
		installDirButton.addSelectionListener(browseInstallListener);
		
		// This first call uses up _firstFlag, so the page opens with the description and stays
		// incomplete.
		dialogChanged();
		setControl(container);
	}

	/**
	 * Revalidates the page after a change.
	 */
	private void dialogChanged() {
		validateControls();
	}
	
	
	/**
	 * Validate each UI field
	 * 
	 */
	private void validateControls() {
		if(_firstFlag) {
			updateStatus(PROJECT, false);
			_firstFlag = false;
			return;
		}
		
		// Checks run from top to bottom and the first failure returns, so only one error shows at
		// a time.
		if (_projectNameText.getText().length() == 0) {
			updateStatus("Project name must be specified");
			return;
		} 
		
		if (_dirNameText.getText().length() == 0) {
			updateStatus("Directory name must be specified");
			return;
		}
		
		String installDir = _installDirText.getText();
		if (installDir.length() == 0) {
			updateStatus("SDK install directory name must be specified");
			return;
		}
		
        // Check to see if the current directory is the SDK directory
		File installFile = new File(installDir + "/Build.Info");
		if (!installFile.exists()) {
		    updateStatus("Invalid SDK install directory.");
		    return;
		}
		// A null error clears the message, and with isError true this is the one case that
		// completes the page.
		updateStatus(null);
		
	}

	private void updateStatus(String message) {
		updateStatus(message, true);
	}
	/** 
	 * When no errors, set the error message to null
	 * but, default to warning message. This decision
	 * is based on the boolean.
	 */
	private void updateStatus(String message, boolean isError) {
		if(isError) {
			setErrorMessage(message);
		} else {
			setMessage(message);
		}
		// A message shown as plain text (isError false) always leaves the page incomplete; an
		// error completes it only when it is null.
		setPageComplete(isError && (message == null));
	}

	/**
	 * Uses the standard directory selection dialog to choose the new value for
	 * the directory field.
	 */
	private void handleSourceBrowse() {
		DirectoryDialog dirDialog = new DirectoryDialog(getShell());
		// Opens the dialog at the current value, which is empty on first use.
		dirDialog.setFilterPath(_dirNameText.getText());
		String dir = dirDialog.open();
		if (dir != null) {
			_dirNameText.setText(dir);
		}
		// Revalidates even when the dialog was cancelled and the field left unchanged.
		dialogChanged();
	}

	private void handleInstallBrowse() {
		DirectoryDialog dirDialog = new DirectoryDialog(getShell());
		dirDialog.setFilterPath(_installDirText.getText());
		String dir = dirDialog.open();
		if (dir != null) {
			_installDirText.setText(dir);
		}
		dialogChanged();
	}
	
	/**
	 * Returns the text as typed, untrimmed; it can be empty if read before the page is complete.
	 */
	String getProjectName() {
		return _projectNameText.getText();
	}
	
	String getDirName() {
		return _dirNameText.getText();
	}
	
    String getInstallDirName() {
        return _installDirText.getText();
    }
	
	
	/**
	 * Replaces the help action with a fixed pointer to the field tooltips.
	 */
	public void performHelp() {
		MessageDialog.openInformation(getShell(), "Information",
			"Help not available. Please see tooltip for more information.");
	}

    /**
     * The page description, also shown as the first message.
     */
    private static final String PROJECT = "Classpath entries related to eSF will be set up for this project."
        + "For the project to function correctly, the LES_SDK environment variable should point to"
        + " the directory where the SDK is installed.";
    private static final String PROJECT_NAME_TOOLTIP = "This is the name of the project.";
    private static final String DIR_NAME_TOOLTIP = "This is the directory where the project will be created.";
    private static final String INSTALL_DIR_NAME_TOOLTIP = "This is the directory where the SDK is installed.  "
                                            + "This should match the directory specified in the LES_SDK environment variable.";    
    private static final String ICON = "icons/lesf-project-1.gif";    
    private static final String PLUGIN = "com.dranotia.prtapp.tools.plugin.ESFPlugin";
}
