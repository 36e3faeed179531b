/*
 * Adds the jar files that sit beside the library's own jar to the system class loader at run time,
 * but only when the USE_PEER_JARS environment variable or the use.peer.jars system property is
 * set. The public entry point runs the search at most once, behind a synchronized static flag. The
 * search finds the jar that holds PMUtilities, takes its directory, and passes each jar file found
 * there to a reflective addURL call, skipping URLs the loader already has.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public final class ClassPathExtender {
    private static final Class[] addUrlParameterTypes = new Class[]{URL.class};
    private static boolean initialized = false;

    /* Adds the file to the system class loader through its protected addURL method. */
    private static void addToClassPath(File file) throws IOException {
        URL url = file.toURL();
        // Requires the system class loader to be a URLClassLoader. Otherwise an IOException is
        // thrown.
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        if (!(loader instanceof URLClassLoader)) {
            throw new IOException("Error, system classloader is not a URLClassLoader");
        }
        URLClassLoader systemClassLoader = (URLClassLoader) loader;
        Class loaderClass = URLClassLoader.class;
        URL[] urls = systemClassLoader.getURLs();
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                // URLs are matched by their string form, so a jar already on the loader is not
                // added a second time.
                if (urls[i].toString().equals(url.toString())) {
                    return;
                }
            }
        }
        try {
            Method declaredMethod = loaderClass.getDeclaredMethod("addURL", addUrlParameterTypes);
            // addURL is protected, so access checks are lifted before it is invoked; any failure
            // is printed and rethrown as an IOException.
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(systemClassLoader, new Object[]{url});
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new IOException("Error, could not add URL to system classloader");
        }
    }

    /* Runs once; adds the jars lying next to the library's own jar when peer jars are enabled. */
    private static synchronized void extendClassPathOnce() {
        if (initialized) {
            return;
        }
        // The flag is set before any check, so later calls return at once even when peer jars are
        // disabled or the jar cannot be found.
        initialized = true;
        if (System.getenv("USE_PEER_JARS") == null && System.getProperty("use.peer.jars") == null) {
            return;
        }
        String replace = PMUtilities.class.getName().replace('.', '/');
        replace = replace + ".class";
        ClassLoader classLoader = PMUtilities.class.getClassLoader();
        if (classLoader == null) {
            PMLogger.logger.warning("Can not add jars to class path");
            return;
        }
        URL resource = classLoader.getResource(replace);
        // Only a class loaded from inside a jar leads to a directory to scan; a class loaded from
        // a plain directory ends the search here.
        if (!resource.toString().contains(".jar")) {
            return;
        }
        // For example, jar:file:/opt/lib/pm.jar!/com/x/PMUtilities.class becomes
        // jar:file:/opt/lib/pm.jar, then /opt/lib/pm.jar, whose parent is /opt/lib; with
        // jar:file:/C:/lib/pm.jar the slash before the drive letter is removed as well.
        replace = resource.toString().replaceAll("!.*", "");
        String parent = new File(replace.replaceFirst("^jar:file:(/(?=[A-Za-z]:))?", "")).getParent();
        PMLogger.logger.fine("PM found in: " + parent);
        addJarsFromDirectory(parent);
    }

    private static void addJarsFromDirectory(String directory) {
        // listFiles returns null for a missing or unreadable directory, and then nothing is added.
        File[] listFiles = new File(directory).listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (!listFiles[i].isDirectory()) {
                    String absolutePath = listFiles[i].getAbsolutePath();
                    if (absolutePath.contains(".jar")) {
                        PMLogger.logger.fine("Adding to classpath: " + absolutePath);
                        try {
                            addToClassPath(listFiles[i]);
                        } catch (IOException e) {
                            // A file that fails is printed and skipped, so the rest are still
                            // tried.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static void extendClassPath() {
        extendClassPathOnce();
    }
}
