package com.dranotia.prtapp.tools.plugin.wizards;

import com.dranotia.prtapp.tools.plugin.ESFPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jdt.internal.ui.util.CoreUtility;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This is the main wizard controller.
 */
public class ESFPluginWizard extends Wizard implements INewWizard {

    private ESFPluginPageOne _page1;
	ESFPluginPageTwo _page2;
	ESFPluginModel model;
	/**
	 * Name-to-value pairs passed to TemplateProcessor; the flag entries hold the strings "true" or
	 * "false", not Booleans.
	 */
	Map _variables = null;

	/**
	 * Keep this as a class variable - to avoid passing around parameters.
	 */
	IFolder _sourceFolder = null;
	/**
	 * These fields are set by getDataFromModel and read by every create step. If folder creation
	 * fails, the fields assigned before the failure keep their values.
	 */
	IFolder _sourceFilesFolder = null;
	IFolder _resourceFilesFolder = null;
	IProject _proj = null;
	IJavaProject _jproj = null;
	IPackageFragmentRoot _srcRoot = null;
	IPackageFragment _sourcePackage = null;

	/**
	 * This is the constructor.
	 */
	public ESFPluginWizard() {
		super();
		model = new ESFPluginModel();
		_variables = new HashMap();
		setNeedsProgressMonitor(true);
		setWindowTitle("eSF Bundle");
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// The workbench calls init before addPages, so workbench and selection are already set
		// here.
		_page1 = new ESFPluginPageOne(workbench, selection);
		addPage(_page1);
		_page2 = new ESFPluginPageTwo(selection);
		addPage(_page2);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We
	 * will create an operation and run it using wizard as execution context.
	 */
	public boolean performFinish() {
		// Runs on the forked thread. A CoreException from doFinish is wrapped so that run can
		// report it, and done() is called on every path.
		final IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				try {
					doFinish(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		// run(true, false, op) executes op in a forked thread with no Cancel button. Either caught
		// exception makes Finish return false, so the wizard stays open.
		try {
			// This step and createPackage run on the UI thread before the operation. Their own
			// failures show a dialog and stop the finish, so the wizard stays open.
			if (!getDataFromModel()) { // get metadata from the wizard
				return false;
			}

			/*
			 * Set up the source classpath entry and create the source package.
			 */
			if (!createPackage()) {
				return false;
			}

			/**
			 * Operations causing any of the following kinds of changes should
			 * be performed in the context of an operation supplied by an IRunnableWithProgress passed
			 * to the following WorkspaceModifyOperation methods:
			 * - Creation, change, and deletion of projects, folders, and files
			 * - Opening of a project
			 * - Renaming of a project, folder, or file
			 * - Copying of a project, folder, or file
			 * - Project meta-data modifications
			 */
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// The dialog shows the wrapped exception's class and its cause; a missing cause prints
			// as "null".
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException
					.getClass().toString()
					+ ":" + String.valueOf(realException.getCause()));
			return false;
		}

		return true;
	}

	/**
	 * The worker method. It creates the source and resource files of the
	 * bundle from the templates.
	 */

	private void doFinish(IProgressMonitor monitor) throws CoreException {
		// Each step below reports one unit of work. Steps whose flag or bundle type is not set do
		// nothing but still advance the monitor.
		monitor.beginTask("Creating eSF Bundle", 9);
		// Create all Source code files - Activator,
		// ProfileImplementor, Junit test cases etc.

		monitor.setTaskName("Creating Activator");
		createActivator();
		monitor.worked(1);

		monitor.setTaskName("Creating Metadata.xml");
		createMetadataXml();
		monitor.worked(1);

		monitor.setTaskName("Creating build.xml");
		createBuildXml();
		monitor.worked(1);

		monitor.setTaskName("Creating Resource Bundle");
		createResourceBundle();
		monitor.worked(1);
		
		monitor.setTaskName("Creating bundle.permissions");
		createPermissionsFile();
		monitor.worked(1);

		monitor.setTaskName("Creating Profile");
		createProfileFiles();
		monitor.worked(1);

		monitor.setTaskName("Creating WebApp");
		createWebAppFiles();
		monitor.worked(1);

		monitor.setTaskName("Creating Settings.xml");
		createSettingsXml();
		monitor.worked(1);

		monitor.setTaskName("Creating Junit Test");
		// The suite and the test case share one unit of progress.
		createJunit("TestSuite");
		createJunit("TestCase");
		monitor.worked(1);
	}

	/**
	 * Collects the metadata gathered in the model into the template
	 * variables and creates the source and resources folders. Returns false when
	 * a folder could not be created.
	 */
	private boolean getDataFromModel() {
		/**
		 * The name/value pairs are used to while processing the template files.
		 */
		_variables.put("isApplication",(model.applicationItem) ? "true"
						: "false");
		// The flags are stored as strings because the same map feeds the templates; getBoolVar
		// reads them back.
		_variables.put("isProfile", (model.profileItem) ? "true" : "false");
		_variables.put("hasSettings", (model.settingsItem) ? "true" : "false");
		_variables.put("isWebApp", (model.webappItem) ? "true" : "false");
		_variables.put("bundleName", model.bundleName);
		_variables.put("bundleNameLower", model.bundleName.toLowerCase());
		_variables.put("bundleType", model.bundleType);
		_variables.put("bundleDescription", model.bundleDescription);
		_variables.put("frameworkVersion", model.bundleVersion);
		_variables.put("sourcePath", model.sourcePath);
		_variables.put("applicationName", model.applicationName);
		_variables.put("profileName", model.profileName);
		_variables.put("profileDescription", model.profileDescription);
		_variables.put("webAppName", model.webappName);
		_variables.put("webAppDescription", model.webappDescription);
		_variables.put("httpServletName", model.servletName);
		
		// The suite class name always ends in "TestSuite", and createJunit uses it as the suite's
		// file name.
		_variables.put("junitName", model.junitName + "TestSuite");
		
		// source path = "projectName/src" - so take substring after src/
		String packageName = model.sourcePath.substring(model.sourcePath
				.indexOf("src/") + 4, model.sourcePath.length());
		// Path pattern of the package sources
		_variables.put("buildPath", packageName + "/**");
		// Used in the activator and, other java files
		_variables.put("packageName", packageName.replace('/', '.'));

		if (model.profileItem) {
			// For example, profile "Scan" gives serviceName "ScanService" and serviceVarName
			// "scanservice". Without a profile, these keys are absent.
			String serviceName = model.profileName + "Service";
			_variables.put("serviceName", serviceName);
			_variables.put("serviceVarName", serviceName.toLowerCase());
		}
		// For example, junitName "Printer" gives "PrinterService" and "PrinterTestCase". The
		// test-case branch of createJunit reads junitTestCase, which is set only here.
		if (model.bundleType.equalsIgnoreCase("junit")) {
			_variables.put("junitManager", model.junitName + "Service");
			_variables.put("junitTestCase", model.junitName + "TestCase");
		}

		_variables.put("activatorName", "Activator");

		// Find the workspace root and create the source and resources
		// folders.
		try {
			// The bundle folder is sourceFolder/bundleName in the workspace, and its first segment
			// names the project. For example, "MyProj" and "Scan" give "MyProj/Scan".
			IPath path = new Path(model.sourceFolder)
					.append(model.bundleName);
			_variables.put("sourceFolder", path.toString());

			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			_sourceFolder = root.getFolder(path);

			_proj = _sourceFolder.getProject();
			_jproj = JavaCore.create(_proj);

			IPath srcPath = path.append("src");
			_sourceFilesFolder = root.getFolder(srcPath);
			CoreUtility.createFolder(_sourceFilesFolder, true, true, null);

			IPath resPath = path.append("resources");
			_resourceFilesFolder = root.getFolder(resPath);
			CoreUtility.createFolder(_resourceFilesFolder, true, true, null);
		} catch (CoreException e) {
			// After the dialog, performFinish stops before any classpath change or file.
			System.out.println("Error creating folders!! " + e.getMessage());
			MessageDialog.openError(getShell(), "Error", e.getMessage()
					+ "Error creating folder.\nPossible reason - folder "
							+ "already exists.\n Pls. cleanup manually.\nProgram terminating.");
			return false;
		}
		return true;
	}
	
	/** retrieve the value of the variable for the specified name */
	protected String getVar(String varName) {
		// Returns null for a name that was never put into the map.
		return (String)_variables.get(varName);
	}
	
	/** retrieve the Boolean value for the specified variable */
	protected boolean getBoolVar(String varName) {
		// A missing variable reads as false, and the match ignores case.
		boolean val = false;
		String strVar = getVar(varName);
		if(strVar != null) {
			val = strVar.equalsIgnoreCase("true");
		}
		return val;
	}
	
	/** 
	 * Replaces the java project's raw classpath with the entries
	 * in the specified ArrayList.
	 */
	protected void updateClasspath(ArrayList entries) throws JavaModelException {
		// create new IClasspathEntry from ArrayList
		IClasspathEntry[] newcp = new IClasspathEntry[entries.size()];

		// Every element must be an IClasspathEntry, or the cast fails.
		for (int i=0; i<entries.size(); i++) {
			newcp[i] = (IClasspathEntry)entries.get(i);
		}
		// Replaces the whole raw classpath, not just the changed entries.
		_jproj.setRawClasspath(newcp, null);
	}
	
	/**
	 * First removes the 'Classpath entry' <mainSrchDir> " path="\<projectName\>". Then 
	 * adds <mainSrchDir> <classpathentry kind="src" path="\<projectName\>/src"/>.
	 * Finally, finds the package fragment root and, creates a package fragment.
	 * Returns false when the package could not be created.
	 */
    protected boolean createPackage() {
		String packageName = getVar("packageName");

		try {
			IPath sourcePath = _sourceFilesFolder.getFullPath();
			IClasspathEntry cpe = JavaCore
					.newSourceEntry(_sourceFilesFolder.getFullPath());

			// add the cpe to the java project classpath
			IClasspathEntry[] rawcp = _jproj.getRawClasspath();
			ArrayList entries = new ArrayList();
			boolean need2update = false;
			boolean alreadyThere = false;

			// A source entry at the project root is dropped, an existing entry for src is only
			// noted, and all other entries are kept in their order.
			for (int i = 0; i < rawcp.length; i++) {
				// if <classpathentry kind="src" path=<project>
				// remove this entry.
				if (rawcp[i].getPath().equals(_jproj.getPath())) {
					need2update = true;
				} else if (rawcp[i].getPath().equals(sourcePath)) {
					alreadyThere = true;
				} else {
					entries.add(rawcp[i]);
				}
			}
			// When src is already on the classpath, nothing is changed, including any project-root
			// entry.
			if (!alreadyThere) {
				// The project-root entry is removed and the output folder is moved to bin before
				// src is added. This way src is never added while the output location is the
				// project root.
				updateClasspath(entries);

				IPath path = _jproj.getOutputLocation();
				if (path.equals(_jproj.getPath())) {
					_jproj.setOutputLocation(path.append("bin"), null);
				}
				entries.add(cpe);
				updateClasspath(entries);
			}

			// find the root of the added source classpath entry
			IPackageFragmentRoot root = _jproj
					.findPackageFragmentRoot(sourcePath);
			// This must follow the classpath update, because the fragment root is looked up by the
			// new src path.
			_sourcePackage = root.createPackageFragment(packageName, true, null);
		}
		catch (JavaModelException e) {
			String str = "Error creating package: " + packageName + "\n" + e.getMessage()
			+ "\nPls. cleanup manually.\nPossible reason - usage of java keyword in package name.";
				// After the dialog, performFinish stops: the Java file steps need _sourcePackage.
				MessageDialog.openError(getShell(), "Error", str);
				return false;
		}
		return true;
	}

	/**
	 * Reads the contents of a template file from the plug-in.
	 */

	protected String readTemplateFile(String fileLocation) {
		Path filePath = new Path(fileLocation);
		ESFPlugin plugin = ESFPlugin.getDefault();

		String fileContents = null;

		try {
			// The template is read from the plug-in one char at a time, using the platform default
			// charset.
			InputStream is = plugin.openStream(filePath);
			InputStreamReader ir = new InputStreamReader(is);

			int data;
			StringBuffer str = new StringBuffer();
			while ((data = ir.read()) >= 0) {
				str.append((char) data);
			}

			ir.close();
			is.close();
			fileContents = str.toString();
		} catch (IOException e) {
			System.out.println("Ack - could not find template!");
			openErrorOnUIThread("Could not find template. Program terminating.");
		}

		// Null when the template could not be read, after the error dialog.
		return fileContents;
	}

	
	/**
	 * Format the code using JDT API.
	 */
	protected String formatCode(String contents) {
		String formattedCode = contents;
		// Passing null options gives the formatter's default settings.
		CodeFormatter formatter = ToolFactory.createCodeFormatter(null);

		TextEdit textEdit = formatter.format(CodeFormatter.K_COMPILATION_UNIT,
				contents, 0, contents.length(), 0, null);
		// format returns null when the text cannot be formatted. The exception from applying it is
		// caught here, and the unformatted contents are returned.
		try {
			Document doc = new Document(contents);
			textEdit.apply(doc);
			formattedCode = doc.get();
		} catch (Exception e) {
			System.out.println("Warning: failed to format the code.");
			System.out.println("Exception: " + e.getMessage());
		}

		return formattedCode;
	}

	/**
	 * Create the Activator file in the Java package.
	 */
	protected void createActivator() {
		String inputFileData = readTemplateFile("resources/Activator.javat");
		String contents = null;

		if (inputFileData != null) {
			contents = TemplateProcessor.process(inputFileData, _variables);
			// Processed only when the template was read; otherwise contents stay null.
			contents = formatCode(contents);
		}

		// create the activator
		String activatorFileName = getVar("activatorName") + ".java";

		try {
			// With force false, an existing file is not overwritten; the error goes to a dialog
			// and the later steps still run.
			_sourcePackage.createCompilationUnit(activatorFileName, contents,
					false, null);
		} catch (JavaModelException e) {
			String str = "Error creating source file: " + activatorFileName + "\n" + e.getMessage();
			openErrorOnUIThread(str);
		}
	}

	/**
	 * Create the profile Java file, if a profile was requested.
	 */
	private void createProfileFiles() {
		if (getVar("isProfile").equalsIgnoreCase("true")) {
			String inputFileData = readTemplateFile("resources/ProfileImplementor.javat");
			String contents = null;

			if (inputFileData != null) {
				contents = TemplateProcessor.process(inputFileData, _variables);
				contents = formatCode(contents);
			}

			String profileFileName = getVar("profileName") + ".java";
			try {
				_sourcePackage.createCompilationUnit(profileFileName, contents,
						false, null);
			} catch (JavaModelException e) {
				String str = "Error creating source file: " + profileFileName + "\n" + e.getMessage();
				openErrorOnUIThread(str);
				
			}
		}
	}

	/**
	 * Create the web app and servlet Java files, if a web app was requested.
	 */
	private void createWebAppFiles() {
		if (getVar("isWebApp").equalsIgnoreCase("true")) {
			String inputFileData = readTemplateFile("resources/WebAppImplementor.javat");
			String contents = null;

			if (inputFileData != null) {
				contents = TemplateProcessor.process(inputFileData, _variables);
				contents = formatCode(contents);
			}

			String webappFileName = getVar("webAppName") + ".java";
			try {
				_sourcePackage.createCompilationUnit(webappFileName, contents,
						false, null);
			} catch (JavaModelException e) {
				String str = "Error creating source file: " + webappFileName + "\n" + e.getMessage();
				openErrorOnUIThread(str);
			}

			inputFileData = readTemplateFile("resources/HttpServletImplementor.javat");
			contents = null;
			if (inputFileData != null) {
				contents = TemplateProcessor.process(inputFileData, _variables);
				contents = formatCode(contents);
			}
			String servletFileName = getVar("httpServletName") + ".java";
			try {
				_sourcePackage.createCompilationUnit(servletFileName, contents,
						false, null);
			} catch (JavaModelException e) {
				String str = "Error creating source file: " + servletFileName + "\n" + e.getMessage();
				openErrorOnUIThread(str);
			}
		}
	}
	
	/**
	 * Create a JUnit test suite or test case file for junit bundles.
	 */
	private void createJunit(String junitTest) {
		if (getVar("bundleType").equalsIgnoreCase("junit")) {
			String inputFileData = readTemplateFile("resources/" + junitTest + ".javat");
			String contents = null;

			if (inputFileData != null) {
				contents = TemplateProcessor.process(inputFileData, _variables);
				contents = formatCode(contents);
			}

			String junitFileName = "";
			// junitName already ends in "TestSuite", so the suite file is, for example,
			// "PrinterTestSuite.java".
			if (junitTest.endsWith("Suite")) {
				junitFileName = getVar("junitName") + ".java";
			} else {
				junitFileName = getVar("junitTestCase") + ".java";
			}
			try {
				_sourcePackage.createCompilationUnit(junitFileName, contents,
						false, null);
			} catch (JavaModelException e) {
				String str = "Error creating source file: " + junitFileName + "\n" + e.getMessage();
				openErrorOnUIThread(str);
			}
		}
	}
	
	/**
	 * Create the bundle.permissions file in the resources folder.
	 */
	protected void createPermissionsFile() {
		IFile resourceBundleFile = _resourceFilesFolder.getFile("bundle.permissions");
		String inputFileData = readTemplateFile("resources/bundle.permissionst");
		String contents = TemplateProcessor.process(inputFileData, _variables);
		// getBytes uses the platform default charset.
		ByteArrayInputStream stream = new ByteArrayInputStream(contents.getBytes());

		try {
			// With force false, an existing file makes create fail, and that failure is only
			// printed to the console.
			resourceBundleFile.create(stream, false, null);
		} catch (CoreException e) {
			System.out.println("Warning: could not create bundle.permissions");
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	
	/**
	 * Create the Metadata.xml file in the resources folder.
	 */
	protected void createMetadataXml() {
		IFile metaDataFile = _resourceFilesFolder.getFile("Metadata.xml");
		String inputFileData = readTemplateFile("resources/Metadata.xmlt");
		String contents = TemplateProcessor.process(inputFileData, _variables);
		ByteArrayInputStream stream = new ByteArrayInputStream(contents.getBytes());

		try {
			metaDataFile.create(stream, false, null);
		} catch (CoreException e) {
			System.out.println("Warning: could not create Metadata.xml.");
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Create the resource bundle in the resources folder.
	 */
	protected void createResourceBundle() {
		IFile resourceBundleFile = _resourceFilesFolder.getFile("Resources.properties");
		String inputFileData = readTemplateFile("resources/Resources.propertiest");
		String contents = TemplateProcessor.process(inputFileData, _variables);
		ByteArrayInputStream stream = new ByteArrayInputStream(contents.getBytes());

		try {
			resourceBundleFile.create(stream, false, null);
		} catch (CoreException e) {
			System.out.println("Warning: could not create Resources.properties.");
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Create the build.xml in the bundle's root folder.
	 */
	protected void createBuildXml() {
		// the build file should be at the root where the src and resources folders are located
		IPath buildFilePath = _sourceFolder.getProjectRelativePath().append(
			"build.xml");
		// _sourceFolder is workspace-relative, so its project-relative path is used with _proj.
		// For example, "MyProj/Scan" gives "Scan/build.xml", next to src and resources.
		IFile buildXmlFile = _proj.getFile(buildFilePath);
		String inputFileData = readTemplateFile("resources/build.xmlt");
		String contents = TemplateProcessor.process(inputFileData, _variables);
		// init the build.xml file with the contents
		ByteArrayInputStream stream = new ByteArrayInputStream(contents.getBytes());

		try {
			buildXmlFile.create(stream, false, null);
		} catch (CoreException e) {
			System.out.println("Warning: could not create build.xml.");
			System.out.println("Exception: " + e.getMessage());
		}

	}

	/**
	 * Create the Settings.xml in the resources folder, if settings were requested.
	 */
	protected void createSettingsXml() {
		if (getVar("hasSettings").equalsIgnoreCase("true")) {
			IFile settingsFile = _resourceFilesFolder.getFile("Settings.xml");
			String inputFileData = readTemplateFile("resources/Settings.xmlt");
			String contents = TemplateProcessor.process(inputFileData,
					_variables);

			// init the Settings.xml file with the contents
			ByteArrayInputStream stream = new ByteArrayInputStream(contents
					.getBytes());

			try {
				settingsFile.create(stream, false, null);
			} catch (CoreException e) {
				System.out.println("Warning: could not create Settings.xml.");
				System.out.println("Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Shows an error dialog on the UI thread: the steps of doFinish run in a forked thread, which
	 * may not open one itself.
	 */
	private void openErrorOnUIThread(String message) {
		getShell().getDisplay().syncExec(() -> MessageDialog.openError(getShell(), "Error", message));
	}

	private void throwCoreException(String message) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, "ESFPlugin",
				IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/**
	 * Stores the workbench and the selection for the wizard pages.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	private IWorkbench workbench;
	private IStructuredSelection selection;
	
	/**
	 * Called by the workbench before addPages, which passes these values on to the pages.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.workbench = workbench;
	}
}
