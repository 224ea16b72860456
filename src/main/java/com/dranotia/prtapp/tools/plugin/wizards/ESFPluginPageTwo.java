package com.dranotia.prtapp.tools.plugin.wizards;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ESFPluginPageTwo extends WizardPage {
	/******************************************************
	 * ATTRIBUTES
	 ******************************************************/
	
	// Global Vars
	private ISelection _selection;
	private Text _applicationNameText;
	private Text _profileNameText;
	private Text _profileDescriptionText;
	private Text _webappNameText;
	private Text _webappDescriptionText;
	private Text _servletNameText;
	private Text _junitNameText;
	private TreeItem grandparentsrc;
	private TreeItem grandparentres;
	private boolean _firstFlag = true;
	
	// Trees
	TreeItem 
		profileClassTree, 
		jUnitClassTree, 
		webappClassTree, 
		servletClassTree,
		jUnitTestCaseTree;
	
	// Containers.
	Composite container;
	
	// Tree Widget
	Tree tree;
	
	// Local Consts
	private static final String BUNDLE = "An eSF bundle is a JAR file with a manifest that can perform actions on its own and also expose its own code for other bundles to call.";
	
	private static final String APPLICATION_NAME_TOOLTIP =  "This is the English application name, which will be displayed in the \"Embedded Solutions\" configuration web page on the device.";
	
	private static final String PROFILE_NAME_TOOLTIP = "This is the name of the class that implements the profile.";
	
	private static final String PROFILE_DESC_TOOLTIP = "This is the English name of the profile.  This will show up as the profile's name in the device's \"Held Jobs\" list.";
	
	private static final String WEBAPP_NAME_TOOLTIP = "This is the name of the class that implements WebApp.";
	
	private static final String WEBAPP_DESC_TOOLTIP = "This is the English name of the WebApp.  This will show up as the WebApp's name in the device's \"Applications\" web page.";
	
	private static final String SERVLET_NAME_TOOLTIP = "This is the name of the class that implements HttpServlet.";
	
	private static final String JUNIT_NAME_TOOLTIP = "This is the class that implements the JUnit test suite.";
	
	private static final String TREE_TOOLTIP = "This will show the files this wizard will create when finished.";
	
	private static final String ICON = "icons/lesf-1.gif";
	
	private static final String PLUGIN = "com.dranotia.prtapp.tools.plugin.ESFPlugin";
	
	/******************************************************
	 * STATIC METHODS
	 ******************************************************/
	
	/**
	 * Returns an image descriptor for the given path inside this plugin (used as this wizard page's icon).
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN, path);
	}
	
	/******************************************************
	 * PUBLIC METHODS
	 ******************************************************/
	
	/**
	 * Initial constructor
	 */
	public ESFPluginPageTwo(ISelection selection) {
		// The page name and the title are both "eSF Bundle", and the plugin icon is used as the
		// page image.
		super("eSF Bundle", "eSF Bundle", getImageDescriptor(ICON));
		
		this.setDescription(BUNDLE);
		this._selection = selection;
	}

	/**
	 * Interface method called to create the GUI for the wizard.
	 */
	public void createControl(Composite parent) {
		// Define a textListener that handles updating component state when something changes.
		ModifyListener textListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// This runs on every keystroke in any field, so the status and the file names in
				// the tree follow the typing.
				dialogChanged();
			}
		};
		
		// Init general UI structures
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Three columns: each label takes one cell and each text field spans the other two, giving
		// one field per row.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		
		// Define labels, buttons, boxes, etc.
		GridData gridData;
		
		// The ampersand marks the next letter as the keyboard mnemonic for the field.
		new Label(container, SWT.NONE).setText("&Application Name:");
		_applicationNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_applicationNameText.setLayoutData(gridData);
		_applicationNameText.addModifyListener(textListener);
		_applicationNameText.setToolTipText(APPLICATION_NAME_TOOLTIP);
		
		new Label(container, SWT.NONE).setText("&Profile Class Name:");
		_profileNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_profileNameText.setLayoutData(gridData);
		_profileNameText.addModifyListener(textListener);
		_profileNameText.setToolTipText(PROFILE_NAME_TOOLTIP);
		
		new Label(container, SWT.NONE).setText("Profile &Description:");
		_profileDescriptionText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_profileDescriptionText.setLayoutData(gridData);
		_profileDescriptionText.addModifyListener(textListener);
		_profileDescriptionText.setToolTipText(PROFILE_DESC_TOOLTIP);
		
		new Label(container, SWT.NONE).setText("&WebApp Class Name:");
		_webappNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_webappNameText.setLayoutData(gridData);
		_webappNameText.addModifyListener(textListener);
		_webappNameText.setToolTipText(WEBAPP_NAME_TOOLTIP);
		
		
		new Label(container, SWT.NONE).setText("WebApp &Description:");
		_webappDescriptionText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_webappDescriptionText.setLayoutData(gridData);
		_webappDescriptionText.addModifyListener(textListener);
		_webappDescriptionText.setToolTipText(WEBAPP_DESC_TOOLTIP);
		
		new Label(container, SWT.NONE).setText("&HttpServlet Class Name:");
		_servletNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_servletNameText.setLayoutData(gridData);
		_servletNameText.addModifyListener(textListener);
		_servletNameText.setToolTipText(SERVLET_NAME_TOOLTIP);
		
		new Label(container, SWT.NONE).setText("&Junit Suite Name:");
		_junitNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		_junitNameText.setLayoutData(gridData);
		_junitNameText.addModifyListener(textListener);
		_junitNameText.setToolTipText(JUNIT_NAME_TOOLTIP);
		
		new Label(container, SWT.NONE).setText("Class Hierarchy Structure:");
		Composite composite = new Composite(container, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Spanning all three columns pushes the tree box onto its own row below its label.
		gridData.horizontalSpan = 3;
		gridData.verticalSpan = 5;
		composite.setLayoutData(gridData);
		// A null device selects the current display. The white background makes the bordered area
		// match the tree.
		composite.setBackground(new Color(null, 255, 255, 255));
		
		// The plain composite has no layout, so the tree is sized only by the setBounds call
		// below.
		tree = new Tree(composite, SWT.NONE);
		grandparentsrc = new TreeItem(tree, SWT.NONE);
		grandparentsrc.setText("myplugin/src");
		
		tree.setToolTipText(TREE_TOOLTIP);
		
		TreeItem packagetree = new TreeItem(grandparentsrc, SWT.NONE);
		TreeItem activatorClassTree = new TreeItem(packagetree, SWT.NONE);		
		packagetree.setText("com.dranotia.prtapp.myplugin");
		activatorClassTree.setText("Activator.java");
	
		grandparentres = new TreeItem(tree, SWT.NONE);
		grandparentres.setText("arby");
		
		TreeItem resourcetree = new TreeItem(grandparentres, SWT.NONE);
		TreeItem buildxml = new TreeItem(grandparentres, SWT.NONE);
		resourcetree.setText("resources");
		buildxml.setText("build.xml");
		
		TreeItem permissionsItem = new TreeItem(resourcetree, SWT.NONE);
		TreeItem propertiesItem = new TreeItem(resourcetree, SWT.NONE);
		TreeItem metadataItem = new TreeItem(resourcetree, SWT.NONE);
		TreeItem settingsItem = new TreeItem(resourcetree, SWT.NONE);
		permissionsItem.setText("bundle.permissions");
		propertiesItem.setText("Resources.properties");
		metadataItem.setText("Metadata.xml");
		settingsItem.setText("Settings.xml");
		
		// Without explicit bounds the tree would stay at zero size, because its parent has no
		// layout to size it.
		tree.setBounds(0, 0, 450, 350);

		// Uses up the first-call flag, so the page opens with the intro text and incomplete.
		dialogChanged();
		// Setup the composite container designed to hold them on this page.
		this.setControl(container);
	}

	/**
	 * Method called when something changes. 
	 * We will only validate the contents of this page, as it is local. Others are external.
	 */
	private void dialogChanged() {
		this.validateControls();
	}
	
	/**
	 *  Validate controls on this page of the wizard.
	 */
	private void validateControls() {
		List<String> mustBeUnique = new LinkedList<String>();	// Collect a list of class names that should not be the same.
		
		// init
		if(_firstFlag) {
			// The first validation, from createControl, only shows the bundle description as a
			// plain message and leaves the page incomplete. Entering the page validates it.
			this.updateStatus(BUNDLE, false);
			this._firstFlag = false;
			return;
		}
		
		// Check that bundle application name isn't empty
		if(_applicationNameText.getEnabled()) {
			String applicationName = _applicationNameText.getText();
			if(applicationName.length() == 0) {
				this.updateStatus("Application name must be specified");
				return;
			}
		}
		
		// Check that profile name is set if defined
		if(this._profileNameText.getEnabled()) {
			String profileName = _profileNameText.getText();
			if(profileName.length() == 0) {
				this.updateStatus("Profile name must be specified");
				return;
			} else if(!profileName.matches("^[0-9A-Za-z_]+$")) {
				this.updateStatus("Discouraged profile name - should contain alphanumeric characters or underscores");
				return;
			}
			
			// Add to list of classes (file names) that should be unique
			mustBeUnique.add(profileName);
			
			// data OK
			this.profileClassTree.setText(_profileNameText.getText() + ".java");
		}
		
		// Check that WebApp + servlet class names are set if defined
		if(this._webappNameText.getEnabled()) {
			String webappName = _webappNameText.getText();
			if(webappName.length() == 0) {
				this.updateStatus("WebApp name must be specified");
				return;
			} else if(!webappName.matches("^[0-9A-Za-z_]+$")) {
				this.updateStatus("Discouraged WebApp name - should contain alphanumeric characters or underscores");
				return;
			}
			
			// Add to list of classes (file names) that should be unique
			mustBeUnique.add(webappName);
			
			this.webappClassTree.setText(_webappNameText.getText() + ".java");
		}
		
		if(this._servletNameText.getEnabled()) {
			String servletName = _servletNameText.getText();
			if(servletName.length() == 0) {
				this.updateStatus("HttpServlet name must be specified");
				return;
			} else if(!servletName.matches("^[0-9A-Za-z_]+$")) {
				this.updateStatus("Discouraged HttpServlet name - should contain alphanumeric characters or underscores");
				return;
			}
			
			// Add to list of classes (file names) that should be unique
			mustBeUnique.add(servletName);
			
			this.servletClassTree.setText(_servletNameText.getText() + ".java");
		}
		
		// Check that Junit suite name is set if defined
		if(this._junitNameText.getEnabled()) {
			String junitName = _junitNameText.getText();
			if(junitName.length() == 0) {
				this.updateStatus("Junit suite name must be specified");
				return;
			} else if(!junitName.matches("^[0-9A-Za-z_]+$")) {
				this.updateStatus("Discouraged Junit suite name - should contain alphanumeric characters or underscores");
				return;
			}
			 
			// Set SUITE name class file in tree view.
			this.jUnitClassTree.setText(_junitNameText.getText() + "TestSuite.java");
			
			// Set TEST CASE class file in tree view.
			this.jUnitTestCaseTree.setText(_junitNameText.getText() + "TestCase.java");
		}
		
		// At this point, make sure none of the files that are going to get created have the same name.
		// If we don't cover this, here, we will have problems.
		
		if(mustBeUnique.size() > 1) {
			// The comparison is case-sensitive. A profile and a WebApp both named "Foo" fail, but
			// "Foo" and "foo" pass.
			for(int i = 0; i < mustBeUnique.size(); i++) {
				for(int j = i + 1; j < mustBeUnique.size(); j++) {
					// j starts after i, so each pair of names is compared only once.
					if(mustBeUnique.get(i).equals(mustBeUnique.get(j))) {
						this.updateStatus("Classes cannot use the same name.");
						return;
					}
				}
			}
		}
		
		// data OK
		this.updateStatus(null);
	}
	
	/**
	 * Method that actually updates displayed information and manager variables.
	 * @param message - No message = page complete.
	 */
	private void updateStatus(String message) {
		this.updateStatus(message, true);
	}
	
	/**
	 * Update display.
	 * @param message
	 * @param isError - true == show errors
	 */
	private void updateStatus(String message, boolean isError) {
		// On the error path, a null message clears any earlier error text. That is how a valid
		// page removes the last complaint.
		if(isError) {
			setErrorMessage(message);
		} else {
			setMessage(message);
		}
		
		// The page is complete only when there is no message and it came through the error path. A
		// plain message from updateStatus(message, false) never completes the page, even with a
		// null message.
		this.setPageComplete(message == null && isError);
		
		// If error is null, send real data back to the guts of the wizard.
		if(message == null && isError) {
			// The model is written only after every check has passed. While any field is invalid,
			// the wizard keeps whatever values were last saved.
			this.saveDataToModel();
		}
	}
	
	/**
	 * Store application name and passes along data between wizard pages.
	 */
	private void saveDataToModel() {
		// Get the wizard we are going to use to pass data between pages.
		// Pass the data to the main wizard.
		ESFPluginWizard wizard = (ESFPluginWizard) getWizard();
		
		wizard.model.applicationName = _applicationNameText.getText();
		wizard.model.profileName = _profileNameText.getText();
		wizard.model.profileDescription = this.getProfileDescription();
		wizard.model.junitName = _junitNameText.getText();
		wizard.model.webappName = _webappNameText.getText();
		wizard.model.webappDescription = this.getWebappDescription();
		wizard.model.servletName = _servletNameText.getText();
	}
	
	private String getProfileDescription() {
		if(this._profileDescriptionText.getEnabled()) {
			return _profileDescriptionText.getText();
		} else {
			// A disabled description field is replaced by this fixed marker in the model rather
			// than by its empty text.
			return "ProfileNotEnabled";
		}
	}
	
	private String getWebappDescription() {
		if(this._webappDescriptionText.getEnabled()) {
			return _webappDescriptionText.getText();
		} else {
			return "WebAppNotEnabled";
		}
	}
	
	/**
	 * Invoked to check which checkboxes were checked on the previous page.
	 * Must be manually run whenever we enter this page.
	 */
	public void onEnterPage() {
		ESFPluginWizard wizard = (ESFPluginWizard)this.getWizard();
		ESFPluginModel model = wizard.model;

		// Disable App Name box if we didn't check the application item.
		if(model.applicationItem) {
			_applicationNameText.setEnabled(true);
		} else {
			_applicationNameText.setEnabled(false);
			// A disabled field is emptied because saveDataToModel copies its text regardless of
			// the enabled state. An unchecked item therefore reaches the model as an empty string.
			_applicationNameText.setText("");
		}
		
		// Is profile item checked?
		if(model.profileItem) {
			_profileNameText.setEnabled(true);
			_profileDescriptionText.setEnabled(true);
		} else {
			_profileNameText.setEnabled(false);
			_profileNameText.setText("");
			
			_profileDescriptionText.setEnabled(false);
			_profileDescriptionText.setText("");
		}
		
		// Is WebApp item checked?
		if(model.webappItem) {
			_webappNameText.setEnabled(true);
			_webappDescriptionText.setEnabled(true);
			_servletNameText.setEnabled(true);
		} else {
			_webappNameText.setEnabled(false);
			_webappNameText.setText("");
			
			_webappDescriptionText.setEnabled(false);
			_webappDescriptionText.setText("");
			
			_servletNameText.setEnabled(false);
			_servletNameText.setText("");
		}
		
		// Enable/disable textbox depending on selected bundle type.
		if(model.bundleType.equalsIgnoreCase("junit")) {
			_junitNameText.setEnabled(true);
		} else {
			_junitNameText.setEnabled(false);
			_junitNameText.setText("");
		}
		
		// Update Hierarchy Display
		grandparentsrc.dispose();
		grandparentres.dispose();
		
		grandparentsrc = new TreeItem(tree, SWT.NONE);
		grandparentsrc.setText(model.bundleName + "/src");
			
		TreeItem packagetree = new TreeItem(grandparentsrc, SWT.NONE);
		packagetree.setText(model.packageName);
		TreeItem activatorClassTree = new TreeItem(packagetree, SWT.NONE);
		activatorClassTree.setText("Activator.java");
		
		// These leaf items are created under the same model flags that enable the matching text
		// fields above. This is what lets validateControls set their text without a null check.
		if(model.profileItem) {
			this.profileClassTree = new TreeItem(packagetree, SWT.NONE);
			this.profileClassTree.setText("<Enter profile name in above text field.>");
		}
		if(model.bundleType.equalsIgnoreCase("junit")) {
			this.jUnitClassTree = new TreeItem(packagetree, SWT.NONE);
			this.jUnitClassTree.setText("<Enter JUnit test suite name in above text field.>");
			this.jUnitTestCaseTree = new TreeItem(packagetree, SWT.NONE);
			this.jUnitTestCaseTree.setText("<Enter JUnit test suite name in above text field.>");
		}
		
		if(model.webappItem) {
			this.webappClassTree = new TreeItem(packagetree, SWT.NONE);
			this.webappClassTree.setText("<Enter WebApp name in above text field.>");
			this.servletClassTree = new TreeItem(packagetree, SWT.NONE);
			this.servletClassTree.setText("<Enter HttpServlet name in above text field.>");
		}
			
		grandparentres = new TreeItem(tree, SWT.NONE);
		grandparentres.setText(model.bundleName);
		
		TreeItem resourcetree = new TreeItem(grandparentres, SWT.NONE);
		TreeItem buildxml = new TreeItem(grandparentres, SWT.NONE);
		resourcetree.setText("resources");
		buildxml.setText("build.xml");
		
		TreeItem permissionsItem = new TreeItem(resourcetree, SWT.NONE);
		TreeItem propertiesItem = new TreeItem(resourcetree, SWT.NONE);
		TreeItem metadataItem = new TreeItem(resourcetree, SWT.NONE);
		permissionsItem.setText("bundle.permissions");
		propertiesItem.setText("Resources.properties");
		metadataItem.setText("Metadata.xml");
		
		// Settings.xml is listed only when the settings item was chosen. The first tree drawn in
		// createControl always lists it.
		if(model.settingsItem) {
			TreeItem settingsItem = new TreeItem(resourcetree, SWT.NONE);
			settingsItem.setText("Settings.xml");
		}
			
		// showItem expands the collapsed parents so both the source package and the resource files
		// are visible without the user opening them.
		tree.showItem(activatorClassTree);
		tree.showItem(metadataItem);
		dialogChanged();
	}
	
	/**
	 * Invoked from within the Wizard strucutre when this page's HELP button is clicked.
	 * Doesn't matter for the most part.
	 */
	public void performHelp() {
		MessageDialog.openInformation(
				getShell(),
				"Information",
				"Help not available. Please see tooltip for more information.");
	}
	
}
