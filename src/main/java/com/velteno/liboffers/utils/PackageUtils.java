package com.velteno.liboffers.utils;

import com.googlecode.androidannotations.annotations.EBean;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class scanning relies on the context class loader's resources and on the JAR or directory
 * layout, which an Android dex classpath may not provide.
 */
@EBean
public class PackageUtils {

    /**
     * Leverage the ClassLoader to check for classes on the local classpath given a packageName. Does look within jars
     * however does not inspect JAR manifests etc.
     *
     * @param packageName fully qualified package name
     * @return list of classes
     * @throws ClassNotFoundException Thrown if it can't find a class
     * @throws IOException Thrown if the resources can't be read
     */
    public List<Class<?>> listClassesInPackage(String packageName) throws ClassNotFoundException, IOException {
        // This will hold a list of directories matching the packageName. There may be more than one if a package is split over multiple jars/paths
        List<String> directories = new ArrayList<String>();
        // Dots are turned into slashes because class-loader resources are found by path, for
        // example a.b becomes a/b.
        String packageNameWithPaths = packageName.replace('.','/');
        ClassLoader cld = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> resources = cld.getResources(packageNameWithPaths);
        while(resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            // Each URL is decoded so escaped characters such as %20 match real file paths.
            directories.add(URLDecoder.decode(resource.getFile(), "UTF-8"));
        }
        // The TreeSet removes names found both in a JAR and a directory and sorts them by name.
        Set<String> classes = new TreeSet<String>();
        for (String directory : directories) {
            classes.addAll(collectClassNames(directory, packageName));
        }
        List<Class<?>> ret = new ArrayList<Class<?>>();
        for (String className : classes) {
            // Each class is loaded, so its static initialiser runs, and a class that cannot be
            // found stops the whole scan.
            ret.add(Class.forName(className));
        }
        return ret;
    }

    private Set<String> collectClassNames(String directoryPath, String packageName) throws MalformedURLException, IOException {
        Set<String> classes = new TreeSet<String>();
        // Check if the directoryPath is inside a .jar
        if (directoryPath.startsWith("file:") && directoryPath.contains("!")) {
            String[] split = directoryPath.split("!");
            URL jar = new URL(split[0]);
            ZipInputStream zip = null;
            try {
                zip = new ZipInputStream(jar.openStream());
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.getName().endsWith(".class")) {
                        // Anything after "$" is cut so nested classes collapse into their outer
                        // class, for example a/B$C.class becomes a.B.
                        String className = entry.getName()
                                .replaceAll("[$].*", "")
                                .replaceAll("[.]class", "")
                                .replace('/', '.');
                        // This is a plain prefix test, so classes in sub-packages and in packages
                        // whose names start the same way are included.
                        if (className.startsWith(packageName)) {
                            classes.add(className);
                        }
                    }
                }
            } finally {
                try {
                    if (zip != null) { zip.close(); }
                } catch (Throwable e) {
                    // Fail silently: it means we couldn't close the zip
                }
            }
        }
        // If it's a normal directory, just walk the file tree
        File dir = new File(directoryPath);
        // A JAR path does not exist as a file, so only real directories are walked here.
        if (dir.exists()) {
            // Get the list of the files contained in the package
            File[] files = dir.listFiles();
            // listFiles returns null if the directory cannot be read, which would throw a
            // NullPointerException here.
            for (File file : files) {
                // If the file is a directory, recursively search subdirectory for files that match package. Otherwise, we check if this
                // file is a .class file and add the package.ClassName to the classes collection
                if (file.isDirectory()) {
                    // Subdirectories whose names contain a dot are skipped because they cannot be
                    // package names.
                    if (!file.getName().contains(".")) {
                        Set<String> c = collectClassNames(file.getAbsolutePath(), packageName + "." + file.getName());
                        classes.addAll(c);
                    }
                } else if (file.getName().endsWith(".class")) {
                    // Removes the six characters of ".class", for example Foo.class becomes Foo.
                    String className = packageName + '.' + file.getName().substring(0, file.getName().length() - 6);
                    classes.add(className);
                }
            }
        }
        return classes;
    } // collectClassNames
}
