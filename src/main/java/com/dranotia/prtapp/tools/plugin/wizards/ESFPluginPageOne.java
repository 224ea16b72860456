/*
 * Builds and validates the first page of the eSF bundle wizard: an SWT form for project, bundle
 * name, description, package, bundle type, framework library version and a checkbox table of
 * bundle features. Every edit, radio click, table click or browse result funnels into
 * dialogChanged, which first adjusts the feature table to the bundle type and then validates
 * fields in a fixed order, stopping at the first problem. The page status flags drive whether the
 * wizard may advance. When the framework asks for the next page, the current widget values are
 * copied into the wizard's shared ESFPluginModel before the second page is prepared and returned.
 */
package com.dranotia.prtapp.tools.plugin.wizards;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * First page of the eSF bundle wizard. It collects the source project, bundle
 * name, description, package, bundle type, library version and the bundle
 * specific settings.
 */

public class ESFPluginPageOne extends WizardPage {
    /**
     * Read-only; filled only by handleSourceBrowse, and its modify listener triggers validation
     * whenever a project is picked.
     */
    private Text        _sourceFolderText;
    private Text        _packageNameText;
    private Text        _bundleNameText;
    private Text        _bundleDescriptionText;
    /**
     * Read-only display of where the bundle's sources go; rewritten by handleSourceBrowse and
     * again by validateControls once all name checks pass.
     */
    private Text        _sourcePathText;
    private Group       _bundleType;
    private Label       _selectLabel;
    /**
     * Read-only text beside the feature table that shows the help text for whichever table row is
     * selected.
     */
    private Text        _description;
    private Combo       _bundleversion;
    private Table       _table;
    /**
     * The four feature rows are created in the order Application, Settings, Profile, WebApp, and
     * enableControls and getBundleVersion-style index switches rely on that order.
     */
    private TableItem   _applicationItem;
    private TableItem   _settingsItem;
    private TableItem   _profileItem;
    private TableItem   _webappItem;
    private Button      _regularBundleButton;
    private Button      _junitTestButton;
    private IStructuredSelection _selection;
    
    /**
     * True until validateControls has run once, so the very first validation shows the intro text
     * instead of an error.
     */
    private boolean                _firstFlag = true;

    private final static String BUNDLE = "An eSF bundle is a JAR file with a manifest that can perform actions\n"
            + "on its own and also expose its own code for other bundles to call.";

    private final static String PLUGIN = "com.dranotia.prtapp.tools.plugin.ESFPlugin";

    private final static String ICON = "icons/lesf-1.gif";

    private final static String SRC_PROJECT_TOOLTIP = "This is the source project used as the base directory for the new bundle.";

    private final static String BUNDLE_NAME_TOOLTIP = "This is an untranslated name of the eSF bundle.  This is used to identify the bundle and should be different from any other bundle.  This must contain only alphanumeric and underscore characters.";

    private final static String BUNDLE_DESC_TOOLTIP = "This is an untranslated description of the bundle.  This will be placed in the bundle's manifest.";

    private final static String SRC_FOLDER_TOOLTIP = "The bundle will be created in the location shown here.";

    private final static String BUNDLE_REGULAR_TOOLTIP = "This will create a normal (non-test) bundle.  This bundle may have a profile.";

    private final static String BUNDLE_JUNIT_TOOLTIP = "This will create a Junit test bundle.  This bundle may not have a profile.";

    private final static String APPLICATION_TOOLTIP = "An application bundle will appear on the device's \"Embedded Solutions\" web page, can have settings, and can be uninstalled.  Most bundles should be applications.";

    private final static String SETTINGS_TOOLTIP = "Settings allow an application to be configured from the device's \"Embedded Solutions\" web page and also from external management apps such as MarkVision.";

    private final static String PROFILE_TOOLTIP = "A profile allows the bundle to interact with the device's screen and will show up as a \"Held Job\".";

    private final static String WEBAPP_TOOLTIP = "A WebApp serves the bundle's own web pages through an HttpServlet and will show up on the device's \"Applications\" web page.";

    private final static String VERSION_TOOLTIP = "This is the version of the framework libraries used to compile this application.\n" +
    		"If you want to ensure your application will run on a particular device,\n" +
    		"set this appropriately. For instance, setting it to 1.2 will help\n" +
    		"ensure this application will run on a device such as the X646e that supports framework 1.2.\n" +
    		"Choose Latest if you are using other techniques, such as reflection, to ensure compatablity,\n" +
    		"or if compatability with a specific framework version is not necessary for thsi app.a device with a lower framework version.";

    private final static String PACKAGE_TOOLTIP = "This is the package name for the bundle's classes.  This must not contain Java keywords.";

    /**
     * Constructor for ESFPluginPageOne.
     * 
     * @param workbench
     * @param selection
     */
    public ESFPluginPageOne(IWorkbench workbench, IStructuredSelection selection) {
        // Page name and title are the same string; the banner image is loaded from the plugin's
        // icon path.
        super("eSF Bundle", "eSF Bundle", getImageDescriptor(ICON));
        setDescription(BUNDLE);
        _selection = selection;
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        // Resolves the image relative to the plugin whose id is PLUGIN.
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN, path);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */

    public void createControl(Composite parent) {
        // Moves the whole wizard shell near the top-left of the screen each time this page's
        // controls are built.
        parent.getShell().setLocation(250, 5);
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 3;
        layout.verticalSpacing = 9;

        // Shared by the project, bundle name and package fields; the description field has no
        // listener, so editing it never re-validates the page.
        ModifyListener textListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {

                dialogChanged();
            }
        };

        // Used by both radio buttons and the feature table, so checking a row or switching bundle
        // type re-runs enabling and validation.
        SelectionAdapter selectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dialogChanged();
            }
        };

        SelectionAdapter browseListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleSourceBrowse();
            }
        };

        // Source Project

        Label label = new Label(container, SWT.NULL);
        label.setText("&Source Project:");

        _sourceFolderText = new Text(container, SWT.BORDER | SWT.SINGLE
                | SWT.READ_ONLY);
        // Each row of the three-column grid is a label followed by a control spanning the
        // remaining columns; the project row instead leaves its third cell for the Browse button.
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 225;
        _sourceFolderText.setLayoutData(gd);
        _sourceFolderText.addModifyListener(textListener);
        _sourceFolderText.setToolTipText(SRC_PROJECT_TOOLTIP);

        Button button = new Button(container, SWT.PUSH);
        button.setText("Browse...");
        button.addSelectionListener(browseListener);

        label = new Label(container, SWT.NULL);
        label.setText("&Bundle Name:");

        _bundleNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 250;
        gd.horizontalSpan = 2;
        _bundleNameText.setLayoutData(gd);
        _bundleNameText.addModifyListener(textListener);
        _bundleNameText.setToolTipText(BUNDLE_NAME_TOOLTIP);

        label = new Label(container, SWT.NULL);
        label.setText("Bundle &Description:");

        _bundleDescriptionText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 250;
        gd.horizontalSpan = 2;
        _bundleDescriptionText.setLayoutData(gd);
        _bundleDescriptionText.setToolTipText(BUNDLE_DESC_TOOLTIP);

        label = new Label(container, SWT.NULL);
        label.setText("&Package Name:");

        _packageNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 250;
        gd.horizontalSpan = 2;
        _packageNameText.setLayoutData(gd);
        _packageNameText.addModifyListener(textListener);
        _packageNameText.setToolTipText(PACKAGE_TOOLTIP);

        // This is for the source of the ESF bundle

        label = new Label(container, SWT.NULL);
        label.setText("S&ource Path:");

        _sourcePathText = new Text(container, SWT.BORDER | SWT.SINGLE
                | SWT.READ_ONLY);
        _sourcePathText.setToolTipText(SRC_FOLDER_TOOLTIP);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 250;
        gd.horizontalSpan = 2;
        _sourcePathText.setLayoutData(gd);

        // This is for the type of ESF bundle

        _bundleType = new Group(container, SWT.RADIO);
        _bundleType.setText("Select Bundle Type");
        GridLayout bundleLayout = new GridLayout();
        bundleLayout.numColumns = 2;
        _bundleType.setLayout(bundleLayout);
        GridData gridBundleData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridBundleData.horizontalSpan = 3;
        gridBundleData.widthHint = 225;
        _bundleType.setLayoutData(gridBundleData);
        
        // Regular Bundle
        
        _regularBundleButton = new Button(_bundleType, SWT.RADIO);
        _regularBundleButton.setText("S&tandard Bundle");
        _regularBundleButton.addSelectionListener(selectionListener);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 3;
        _regularBundleButton.setLayoutData(gd);
        _regularBundleButton.setSelection(true);
        _regularBundleButton.setToolTipText(BUNDLE_REGULAR_TOOLTIP);
        
        // JUnit Test Bundle
        
        _junitTestButton = new Button(_bundleType, SWT.RADIO);
        _junitTestButton.setText("&JUnit Test");
        _junitTestButton.addSelectionListener(selectionListener);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 3;
        _junitTestButton.setLayoutData(gd);
        _junitTestButton.setToolTipText(BUNDLE_JUNIT_TOOLTIP);

        // Creating the drop down and labels for the Bundle Version
        // Basically this is what version of the API this bundle should build against.
        Label bundleVersionlabel = new Label(container, SWT.NULL);
        bundleVersionlabel.setText("Build with: ");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 2;
        bundleVersionlabel.setLayoutData(gd);
        
        //
        //  Create a dropdown to allow selection of the version-specific
        //  libraries
        _bundleversion = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The positions given here are the indices getBundleVersion switches on, so inserting or
        // reordering entries shifts every returned version code.
        _bundleversion.add("1.2 Libraries",0);
        _bundleversion.add("2.1 Libraries",1);
        _bundleversion.add("3.3 Libraries",2);
        _bundleversion.add("4.4 Libraries",3);
        _bundleversion.add("5.0 Libraries",4);
        _bundleversion.add("6.0 Libraries", 5);
        _bundleversion.add("Use the Latest",6);
        // Index 3 is "4.4 Libraries", so a page left untouched yields "fw4" from getBundleVersion.
        _bundleversion.select(3);
        
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 0;
        _bundleversion.setLayoutData(gd);
        _bundleversion.setToolTipText(VERSION_TOOLTIP);

        /*
         * Settings for the bundle: Application, Settings, Profile, Webapp.
         * A bordered composite holds a check box table with these settings
         * and a text area describing the selected setting.
         * A label below displays the number of settings selected and the maximum
         * number of settings allowed for the selected Bundle Type.
         */
        Composite composite = new Composite(container, SWT.BORDER);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 3;
        gd.verticalSpan = 5;
        composite.setLayoutData(gd);
        // The black background shows through the one-pixel spacing and margins below, which draws
        // a thin border around the table and description.
        composite.setBackground(new Color(null,0,0,0));
        GridLayout glayout = new GridLayout();
        glayout.numColumns = 2;
        glayout.horizontalSpacing = 1;
        glayout.verticalSpacing = 1;
        glayout.marginHeight = 1;
        glayout.marginWidth = 1;
        composite.setLayout(glayout);
        
        // Table for Settings
        _table = new Table(composite, SWT.CHECK | SWT.FULL_SELECTION | SWT.SINGLE);
        _table.setBackground(new Color(null,255,255,255));
        _table.setHeaderVisible(true);
        _table.addSelectionListener(selectionListener);
        _table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        
        // Column Header
        TableColumn column1 = new TableColumn(_table, SWT.LEFT);
        column1.setText("Bundle Specific Settings");
        
        // Table Items
        _applicationItem = new TableItem(_table, SWT.NONE);
        _applicationItem.setText(new String[] {"Application"});
        _settingsItem = new TableItem(_table, SWT.NONE);
        _settingsItem.setText(new String[] {"Settings"});
        _profileItem = new TableItem(_table, SWT.NONE);
        _profileItem.setText(new String[] {"Profile"});
        _webappItem = new TableItem(_table, SWT.NONE);
        _webappItem.setText(new String[] {"WebApp"});
        
        column1.setResizable(false);
        column1.pack();
        _table.pack();
        
        _description = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY); 
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        _description.setLayoutData(gd);
        _description.setBackground(new Color(null,255,255,255));
        _description.setText("None Selected");
        _description.pack();
        composite.pack();
        
        // Label for Number of settings selected out of Maximum Allowed
        _selectLabel = new Label(container, SWT.WRAP);
        // Placeholder only; the dialogChanged call at the end of this method immediately replaces
        // it with the count text from enableControls.
        _selectLabel.setText("0 out of 3 selected.");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 250;
        gd.horizontalSpan = 3;
        _selectLabel.setLayoutData(gd);
        
        // Must run after every widget above exists, because enableControls and validateControls
        // touch the table items, label and path field; on this first call validation only shows
        // the intro message.
        dialogChanged();
        setControl(container);
    }

    /**
     * Method to select source folder from
     * Eclipse Selection Dialog
     */
    private void handleSourceBrowse() {
        // Lets the user pick one workspace container; the false flag disallows creating a new
        // folder from the dialog.
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(
                getShell(), ResourcesPlugin.getWorkspace().getRoot(), false,
                "Select a Project");
        if (dialog.open() == ContainerSelectionDialog.OK) {
            Object[] result = dialog.getResult();
            // Anything other than exactly one selection is ignored and the fields keep their
            // previous values.
            if (result.length == 1) {
                _sourceFolderText.setText(result[0].toString());
                // Setting the project text already fires the modify listener and re-validates; if
                // the names are valid, that validation replaces this trailing-slash path with the
                // full package path.
                _sourcePathText.setText(result[0].toString() + "/");
            }
        }
        // Runs again even if the dialog was cancelled, which only re-applies the current state.
        dialogChanged();
    }

    /**
     * Method to enable controls with respect to bundle type selected and 
     * validate the entered values.
     */
    private void dialogChanged() {
        enableControls();
        validateControls();
    }
    
    /**
     * Method to enable/disable selection of various settings under 
     * Table Control. For Regular Bundle, all settings can be selected
     * For Junit Test Bundle, Only Application and Settings can be selected.
     * Max number for settings which can be selected are calculated w.r.t.
     * Bundle Type selected.
     */
    private void enableControls() {
        // total is left at 0 when neither radio is selected, so the label then reports a maximum
        // of 0.
        int selected = 0, total = 0;
        if(getBundleType().equalsIgnoreCase("regular")) {
            _profileItem.setGrayed(false);
            _webappItem.setGrayed(false);
            total = 4;
        } else if(getBundleType().equalsIgnoreCase("junit")) {
            // A JUnit bundle clears the Profile and WebApp checks on every change, so they cannot
            // stay selected after switching type; grayed only changes the checkbox look, and this
            // reset is what removes them.
            _profileItem.setGrayed(true);
            _profileItem.setChecked(false);
            _webappItem.setGrayed(true);
            _webappItem.setChecked(false);
            total = 2;
        }
        // Settings depends on Application: with Application unchecked, Settings is cleared and
        // grayed. Because the Application row comes before the Settings row, Settings is already
        // cleared when the loop reaches it to count. For example, checking only Settings counts 0.
        TableItem tableItems[] = _table.getItems();
        for(int count = 0; count < tableItems.length; count++) {
            if(tableItems[count].getText().equalsIgnoreCase("Application")) {
                if(tableItems[count].getChecked()) {
                    _settingsItem.setGrayed(false);
                } else {
                    _settingsItem.setChecked(false);
                    _settingsItem.setGrayed(true);
                }
            }
            if(tableItems[count].getChecked()) {
                selected++;
            }
        }
        // The description follows the highlighted row, not the checked rows; with no row
        // highlighted (index -1) the previous text stays.
        switch(_table.getSelectionIndex()) {
        case 0: _description.setText(APPLICATION_TOOLTIP); break;
        case 1: _description.setText(SETTINGS_TOOLTIP); break;
        case 2: _description.setText(PROFILE_TOOLTIP); break;
        case 3: _description.setText(WEBAPP_TOOLTIP); break;
        }
        // Example: a JUnit bundle with Application and Settings checked reads "You selected 2
        // settings. Maximum 2 can be selected for bundle type selected."
        _selectLabel.setText("You selected " + selected + " settings. Maximum " + total + " can be selected for bundle type selected.");
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        // JFace's WizardPage.canFlipToNextPage also calls getNextPage, so the model save and
        // onEnterPage can run on button-state refreshes as well as on Next; the model must be
        // filled before page two reads it.
        this.saveDataToModel();
        // Assumes this page's wizard is an ESFPluginWizard; the cast fails for any other wizard.
        ESFPluginPageTwo page2 = ((ESFPluginWizard)getWizard())._page2;
        page2.onEnterPage();
        return page2;
    }
    
    private void saveDataToModel() {
        // Overwrites the page-one fields of the wizard's single shared model each time; the other
        // model fields are not touched here.
        ESFPluginWizard wizard = (ESFPluginWizard) getWizard();
        ESFPluginModel model = wizard.model;
        model.applicationItem = this.isApplicationChecked();
        model.settingsItem = this.isSettingChecked();
        model.profileItem = this.isProfileChecked();
        model.webappItem = this.isWebappChecked();
        model.bundleName = this.getBundleName();
        model.bundleType = this.getBundleType();
        model.bundleDescription = this.getBundleDescription();
        model.packageName = this.getPackageName();
        model.sourcePath = this.getSourcePathName();
        model.sourceFolder = this.getSourceFolderName();
        model.bundleVersion = this.getBundleVersion();
    }

    /**
     * Validates the entered values and updates the page status.
     */

    private void validateControls() {
        // The first call comes from createControl before the user has typed anything, so
        // required-field errors are held back until the first edit.
        if(_firstFlag) {
            // With isError false the intro shows as a normal message, and the page is marked
            // incomplete.
            updateStatus(BUNDLE, false);
            _firstFlag = false;
            return;
        }
        String projectName = getSourceFolderName();
        // The checks below run in a fixed order and the first failure is shown as the error, so
        // later problems surface only after earlier ones are fixed.
        if (projectName.length() == 0) {
            updateStatus("Project name must be specified");
            return;
        }

        String bundleName = getBundleName();

        if (bundleName.length() == 0) {
            updateStatus("Bundle name must be specified");
            return;
        }
        
        // Only ASCII letters, digits and underscores are accepted, and at least one of them;
        // "My_App2" passes while "My App" or "my-app" fails.
        if (!bundleName.matches("^[0-9A-Za-z_]+$")) {
            updateStatus("Discouraged bundle name - should contain alphanumeric characters or underscores");
            return;
        }

        String packageName = getPackageName();

        if (packageName.length() == 0) {
            updateStatus("Package name must be specified");
            return;
        }

        // Only lowercase letters, digits and dots pass, so "com.Foo.app" fails here before the
        // Java naming check runs.
        if (!packageName.matches("^[a-z0-9.]+$")) {
            updateStatus("Discouraged package name - should contain alphanumeric small case characters or periods(.)");
            return;
        }

        // A trailing dot is caught here with its own message rather than by the generic
        // Java-convention check below.
        if (packageName.endsWith(".")) {
            updateStatus("package name should not end with period(.)");
            return;
        }

        // Example: "com..app", ".com", "com.1app" and "com.class" are rejected, at the source
        // level new projects compile with.
        IStatus status = JavaConventions.validatePackageName(packageName,
                JavaCore.getOption(JavaCore.COMPILER_SOURCE), JavaCore.getOption(JavaCore.COMPILER_COMPLIANCE));
        // Only ERROR severity blocks the page; warnings from JavaConventions are ignored.
        if (status.getSeverity() == IStatus.ERROR) {
            updateStatus(status.getMessage());
            return;
        }

        // Rewritten only when the names pass, so an invalid name leaves the last valid path on
        // screen. Example: project "/proj", bundle "MyApp", package "com.x.app" gives
        // "/proj/MyApp/src/com/x/app".
        _sourcePathText.setText(getSourceFolderName() + "/" + bundleName
                + "/src/" + packageName.replace('.', '/'));

        // Reached only when the radios are both unselected, which the default selection of the
        // standard button normally prevents.
        if (getBundleType().equals("")) {
            updateStatus("One of the bundle type radio buttons must be selected");
            return;
        }

        // Clears the error and, through the two-argument form, marks the page complete.
        updateStatus(null);
    }

    /**
     * This returns the type of bundle to be created.
     */
    public String getBundleType() {
        // Returns the fixed strings enableControls and the model use to tell the types apart; the
        // empty string means no type is selected.
        if (_regularBundleButton.getSelection())
            return "regular";
            else if (_junitTestButton.getSelection())
                return "junit";
                else
                    return "";
    }

    private void updateStatus(String message) {
        // Errors always go to the error area, so every call with a message leaves the page
        // incomplete.
        updateStatus(message, true);
    }

    /**
     * isError true routes the message to the error area, and false to the normal message area.
     * The page is complete only for (null, true).
     */
    private void updateStatus(String message, boolean isError) {
        if(isError) {
            this.setErrorMessage(message);
        } else {
            // Normal messages never clear an existing error message; the error area still takes
            // display priority in the dialog.
            this.setMessage(message);
        }
        // Only the call with a null error message completes the page; showing the intro through
        // setMessage always leaves it incomplete.
        setPageComplete(isError && message == null);
    }

    public String getSourceFolderName() {
        return _sourceFolderText.getText();
    }

    public String getSourcePathName() {
        return _sourcePathText.getText();
    }

    public String getBundleName() {
        return _bundleNameText.getText();
    }

    public String getBundleDescription() {
        return _bundleDescriptionText.getText();
    }

    public String getPackageName() {
        return _packageNameText.getText();
    }

    public String getBundleVersion() {
        // Maps combo positions to version codes: 0 "fw1" up to 5 "fw6". Position 6 ("Use the
        // Latest") and -1 (nothing selected) both fall to "Latest".
        switch(_bundleversion.getSelectionIndex()) {
        case 0: return "fw1";
        case 1: return "fw2";
        case 2: return "fw3";
        case 3: return "fw4";
        case 4: return "fw5";
        case 5: return "fw6";
        default: return "Latest";
        }
    }

    public boolean isApplicationChecked() {
        // Reads the checkbox state, which enableControls may have reset; a grayed row can still
        // report true if checked.
        return _applicationItem.getChecked();
    }
    
    public boolean isSettingChecked() {
        return _settingsItem.getChecked();
    }
    
    public boolean isProfileChecked() {
        return _profileItem.getChecked();
    }
    
    public boolean isWebappChecked() {
        return _webappItem.getChecked();
    }
 
    public void performHelp() {
        // Replaces the standard help action with a fixed dialog pointing users to the tooltips.
        MessageDialog.openInformation(
                getShell(),
                "Information",
                "Help not available. Please see tooltip for more information.");
    }

}
