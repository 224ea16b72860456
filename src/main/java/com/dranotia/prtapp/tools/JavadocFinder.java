package com.dranotia.prtapp.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Helper that supports searching for a JAR file's corresponding Javadoc.
 */
public class JavadocFinder {
    
    /**
     * Maps each package name to the directory holding the package-list file that lists it.
     * addJavadocSearchPath fills it and findJavadoc reads it.
     */
    Map    _packageMap = null;
    
    
    public JavadocFinder() {
        _packageMap = new HashMap();
    }
    
    
    /**
     * Allows the addition of another location for resolving
     * package names to Javadoc trees.
     * 
     * @param sdkDocRootPath
     *           The Javadoc location.  For instance, if the Javadoc home is "/home/sdk/javadoc",
     *           the sdkDocRootPath would be "/home/sdk/javadoc".  The path should
     *           be a directory which would contain Javadoc trees for different packages.
     *           
     * @param maxDepth
     *           How many directory levels below the root may be searched.  If this is
     *           0 or less, only the root directory itself is searched.
     */
    public void addJavadocSearchPath( String  sdkDocRootPath,
                                      int     maxDepth  ) {
        
        // Entries are collected here first and merged after the try block. Because the merge runs
        // after the catch, packages read before an exception are still added.
        Map        packageMap   = new HashMap();
        
        //
        //  The goal here is to locate all of the "package-list" files
        //  in a "javadoc" tree.
        //
        //  These are typically in /your/javadoc/home/(html)
        //  where html/package-list contains the package names and 
        //  corresponding directories where individual javadoc files
        //  may exist.
        //        
        try {
            // maxDepth counts directory levels below the root: 0 searches the root alone, 1 adds
            // its direct subdirectories.
            List       packageFiles = getPackageMapFiles(new File(sdkDocRootPath), maxDepth);
            Iterator   piter        = packageFiles.iterator();
            
            //
            //  Add information from any located "package-list" files.
            //
            while ( piter.hasNext() ) {
                File       packageListFile = (File)piter.next();
                String []  packageNames    = readFile(packageListFile);
                
                //
                //  Add the package names and the directories containing
                //  them to the map.
                //
                for ( int i = 0; i < packageNames.length; i++ ) {
                    // A package listed in several package-list files keeps the directory of the
                    // last one read. Across calls, putAll lets the most recent search path win.
                    packageMap.put(packageNames[i], packageListFile.getParent());
                }
            }
        } catch( Exception e ) {
            // Failures are printed and swallowed, so a bad path leaves the cache as it was plus
            // anything read before the failure.
            e.printStackTrace();
        }
        
        //
        //  Add everything to an overall cache.
        //
        _packageMap.putAll(packageMap);
    }

    /**
     * Finds Javadoc for a JAR file and returns the file path.
     */
    public String findJavadoc(String jarfile) {
        // Stays null when the JAR cannot be opened or none of its packages is in the cache.
        String javadocPath = null;

        //
        //  Open the JAR file and gather up the package names
        //
        File f = new File(jarfile);
        JarFile jf = null;
        try {
            jf = new JarFile(f);
        } catch (Exception e) {
            System.out.println("Unable to open JAR file: " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        //
        //  Figure out information about the package names in the JAR file.
        //
        HashSet     packageNames = getPackageNames(jf);
        String      packageName = null;
        try {
            jf.close();
        } catch( IOException e ) {
            ;
        }
        
        //
        //  We have gathered up all of the unique packages in the JAR file, but we cannot
        //  simply assume that package "com.dranotia.api.foo" is in the jar file
        //  com.dranotia.api.foo.jar.  The first package with a known Javadoc location
        //  decides the result.
        //
        if ( packageNames.size() > 0 ) {
            // HashSet iteration order is unspecified. If several packages match entries pointing
            // at different trees, which one wins is not fixed.
            Iterator  iter = packageNames.iterator();
            while ( iter.hasNext() ) {
                packageName = (String)iter.next();
                if ( _packageMap.containsKey(packageName) ) {
                    javadocPath = (String)_packageMap.get(packageName);
                    break;
                }
            }
        }
        
        return javadocPath;
    }
    
    
    
    
    /**
     * Collects the distinct package names of the .class entries in a JAR. A class at the JAR root
     * yields the default package "", for example "Foo.class" gives "" while "a/b/Foo.class" gives
     * "a.b".
     */
    HashSet getPackageNames(JarFile jf) {
        //  Enumerate all of the files inside the JAR file.
        Enumeration  jarEnum    = jf.entries();
        HashSet      packageNames = new HashSet();
        String       packageName = null;
        while (jarEnum.hasMoreElements()) {
            JarEntry  node  = (JarEntry)jarEnum.nextElement();
            if ( !node.isDirectory() ) {
                String  name = node.getName();
                if ( name.endsWith(".class")) {
                    //  Classes at the root of the JAR belong to the default package.
                    int slash = name.lastIndexOf('/');
                    packageName = slash < 0 ? "" : name.substring(0, slash).replace('/', '.');
                    if ( !packageNames.contains(packageName)) {
                        packageNames.add(packageName);
                    }
                }
            }
        }
        return packageNames;
    }

    
    /**
     * Returns every file named exactly "package-list" under docRoot, descending at most maxDepth
     * levels. For example, maxDepth 2 reaches docRoot/a/b/package-list but not
     * docRoot/a/b/c/package-list.
     */
    List getPackageMapFiles(File docRoot, int maxDepth) throws IOException {
        //  
        //  Find every "package-list" file under the given directory.
        //
        List       packageFiles = new LinkedList();
        File []    listing      = docRoot.listFiles();
        //  Not a directory, or one that cannot be read: it holds nothing to add.
        if ( listing == null ) {
            return packageFiles;
        }
    
        //   
        //  Add the files in the current directory.
        for( int i = 0; i < listing.length; i++ ) {
            File f = listing[i];
            if ( f.isDirectory() ) {
                
                //  Only search deeper if the depth limit allows it.
                if ( maxDepth > 0 ) {
                    //  Recurse into child directory.
                    List morepackages = getPackageMapFiles(listing[i], maxDepth - 1 );
                    if ( morepackages.size() > 0 ) {
                        packageFiles.addAll(morepackages);
                    }    
                }
            } else {
                // The match is exact and case-sensitive, and only plain files are accepted.
                if ( f.getName().equals("package-list")) {
                    packageFiles.add(f);
                }
            }
        }
        
        return packageFiles;
    }
    
    
    /**
     * Returns the file's lines without their line terminators.
     */
    String []  readFile( File   file ) throws IOException {
        //
        //  Read each line.
        //
        String  content = new String();
        FileReader     fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            
            String line   = null;
            while ((line = br.readLine()) != null) {
                content += line + "\n";
            }
        } finally {
            if ( br != null ) {
                try {
                    br.close();
                } catch( IOException e ) {
                    ;
                }
            }
            if ( fr != null ) {
                try {
                    fr.close();
                } catch( IOException e ) {
                    ;
                }
            }
            
        }
        
        // split drops trailing empty strings, so blank lines at the end add nothing. Blank lines
        // in the middle become "" elements, and an empty file yields a single "".
        return content.split("\n");
    }        
}
