package com.dranotia.prtapp.tools.plugin.wizards;

import com.dranotia.prtapp.tools.JavadocFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a Java project whose build path is taken from the install directory's lib2
 * and componentlib folders.
 */
public class ESFProjectWizard extends Wizard implements INewWizard {
	private ESFProjectPageOne _page1;
	private IStructuredSelection _selection;
	private IProject _newProjectHandle = null;
	private IWorkbench _workbench;
	Map _variables = null;
	
	public ESFProjectWizard() {
		_variables = new HashMap();
		setNeedsProgressMonitor(true);
		setWindowTitle("eSF Project");
	}

	public void addPages() {
		// The page receives the selection that init stored, so init must run before addPages.
		_page1 = new ESFProjectPageOne(_selection);
		addPage(_page1);
	}

	/*
	 * Stores the selection.
	 */

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		_selection = selection;
		_workbench = workbench;
	}

	/*
	 * Call the creation method and exit
	 */

	public boolean performFinish() {
		// Always returns true, so the wizard closes even when createProject failed and showed an
		// error.
		createProject();
		return true;
	}

	private void createProject() {
		boolean created = false;

		try {
			String projectName = _page1.getProjectName();
			String dirName = _page1.getDirName();

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();

			// Get a project handle
			_newProjectHandle = root.getProject(projectName);

			// Create variable for eclipse project path
			IPath targetPath = new Path(dirName + "/" + _newProjectHandle.getName());
			
			// Get a description so we can set the Location
			IProjectDescription description = workspace.newProjectDescription(_newProjectHandle.getName());

			JavadocFinder jf = new JavadocFinder();
            // Every lib2 and componentlib jar looks its javadoc up through this finder.
            jf.addJavadocSearchPath(_page1.getInstallDirName() + "/doc/api", 3);
			
			// If location is the same as the workspace
			// don't set the project description location
			if (dirName.equals(root.getLocation().toOSString()))
				description.setLocation(null);
			else
				description.setLocation(targetPath);

			// Create and open the project
			_newProjectHandle.create(description, null);
			created = true;
			_newProjectHandle.open(null);

			// Get the current nature ids and add the java nature
			String[] natures = description.getNatureIds();
			// Appends the Java nature and keeps any natures already set. JavaCore.create and
			// setRawClasspath below depend on this nature.
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = JavaCore.NATURE_ID;
			description.setNatureIds(newNatures);
			// Set on the open project, so that the nature is configured and adds the Java builder.
			_newProjectHandle.setDescription(description, null);
		
			String installDirLocation = _page1.getInstallDirName();
			// Every entry listed in lib2 becomes a library entry, not only files ending in .jar.
			File installFilePath = new File(installDirLocation + "/lib2/");
						
			// Setup new classpath
      		ArrayList entries = new ArrayList();
      		
      		// Get JRE_LIB
    		IPath jrePath = JavaCore.getClasspathVariable("JRE_LIB");
    		// JRE_LIB may be unset, and then the project gets no JRE entry.
    		if (jrePath != null) {
		        IClasspathEntry cpEntry = JavaCore.newLibraryEntry(jrePath, null, null);
		        entries.add(cpEntry);
      		}
      		
			// Add ext jars, with their javadoc where it is found
			
			// Check for valid lib2 directory
			if (installFilePath.exists() && installFilePath.isDirectory()) {		
				File [] jarFiles = installFilePath.listFiles();
				
				// Add extensions and other 3rd party jars to build path 
				for (int fileCount = 0; fileCount < jarFiles.length; fileCount++ ) {
					
					// Get path to extension jars and add it to the build path
					IPath jarFilePath = new Path(jarFiles[fileCount].getAbsolutePath());
					String javadocPath = jf.findJavadoc(jarFiles[fileCount].getAbsolutePath());
					IClasspathEntry cpEntry;

					// Add javadoc if it exists
					if(javadocPath != null) {
						// The folder as a file URL, e.g. file:/home/sdk/doc/ or file:/C:/sdk/doc/.
						javadocPath = new File(javadocPath).toURI().toString(); // Javadoc location as a file URL
						IClasspathAttribute cpa = JavaCore.newClasspathAttribute("javadoc_location", javadocPath);
				        // No access rules, and the entry is not exported.
				        cpEntry = JavaCore.newLibraryEntry(jarFilePath, null, null, new IAccessRule[0], new IClasspathAttribute[] {cpa}, false);
					} else {
				        cpEntry = JavaCore.newLibraryEntry(jarFilePath, null, null);
					}		        
			        entries.add(cpEntry);
				}
			}
			
			// Add component packs to build path
			installFilePath = new File(installDirLocation + "/componentlib/");
			
			// Check for valid componentlib directory
			if (installFilePath.exists() && installFilePath.isDirectory()) {		
				// Component packs are added after the lib2 jars, so the build path order is JRE,
				// lib2, then componentlib.
				File [] jarFiles = installFilePath.listFiles();
				
				// Add component packs to build path 
				for (int fileCount = 0; fileCount < jarFiles.length; fileCount++ ) {
					
					// Get path to component pack jars and add it to the build path
					IPath jarFilePath = new Path(jarFiles[fileCount].getAbsolutePath());
					String javadocPath = jf.findJavadoc(jarFiles[fileCount].getAbsolutePath());
					IClasspathEntry cpEntry;

					// Add javadoc if it exists
					if(javadocPath != null) {
						javadocPath = new File(javadocPath).toURI().toString(); // Javadoc location as a file URL
						IClasspathAttribute cpa = JavaCore.newClasspathAttribute("javadoc_location", javadocPath);
				        cpEntry = JavaCore.newLibraryEntry(jarFilePath, null, null, new IAccessRule[0], new IClasspathAttribute[] {cpa}, false);
					} else {
				        cpEntry = JavaCore.newLibraryEntry(jarFilePath, null, null);
					}		        
			        entries.add(cpEntry);
				}
			}
			
            // The array keeps the list order, and that order is the build path order.
            IClasspathEntry[] newcp = new IClasspathEntry[entries.size()];
            for(int i = 0; i< entries.size(); i++)
            	newcp[i] = (IClasspathEntry) entries.get(i);

            // setRawClasspath replaces the whole default classpath with these entries.
            IJavaProject javaProject = JavaCore.create(_newProjectHandle);   
            // Set the new classpath
            javaProject.setRawClasspath(newcp, null);

						
		} catch (Exception e) {
			// Any failure after this wizard created the project deletes it, including its contents
			// on disk (force and deleteContent are both true). A project that was there before is
			// left alone.
			System.out.println("Error creating folders!! " + e.getMessage());

			MessageDialog.openError(getShell(), "Error", e.getMessage() + "\nError creating eSF Project.\n Program terminating.");
			try {
				if (created)
					_newProjectHandle.delete(true, true, null);
			} catch (CoreException ce) {
				// Reports the original failure's message, not the message from the failed delete.
				MessageDialog.openError(getShell(), "Error", e.getMessage() + "\nUnable to cleanup.\n Program terminating.");
			}
		}
	}
}
