package com.ralvelor.s32ds.ext.rcp.license.cll;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

/**
 * Java wrapper over the native CLL libraries implementing {@link ICLL}.
 * An unsupported OS is reported via {@link IllegalStateException}.
 *
**/
public class CLL implements ICLL {

    /**
     * Matched as a prefix of the os.name property, so any "Windows ..." variant counts; a null
     * os.name yields false rather than throwing.
     */
    private final static boolean IS_OS_WINDOWS = getOSMatchesName("Windows"); //$NON-NLS-1$
    /**
     * Both casings are checked because startsWith is case-sensitive.
     */
    private final static boolean IS_OS_LINUX =  getOSMatchesName("Linux") || getOSMatchesName("LINUX"); //$NON-NLS-1$

    /**
     * Picks the bundled x64 or i86 resource folder in loadLibsFromJar; any os.arch value
     * containing "64" counts as 64-bit.
     */
    private static final boolean is64 = System.getProperty("os.arch").contains("64"); //$NON-NLS-1$

    /**
     * Must stay after IS_OS_LINUX, since static fields initialise in textual order and initLibList
     * reads that flag; declared earlier it would see false and pick the Windows list.
     */
    private static final String[] libs = initLibList();

    static{
        // The whole class fails to initialise on any other OS, so every later use of CLL raises an
        // error.
        if (!IS_OS_WINDOWS&& !IS_OS_LINUX)
            throw new IllegalStateException("Can't detect OS: " + System.getProperty("os.name"));

        // fall back to the libraries bundled in the jar
        try { loadLibs(); }
        catch (UnsatisfiedLinkError e) { loadLibsFromJar(); }

    }

    /**
     * On Windows every library is loaded by name from java.library.path in list order, so
     * dependencies must precede the libraries that need them. On Linux only the JNI library is
     * loaded by name.
     */
    private static void loadLibs() {
        if(!IS_OS_LINUX){
            for (String lib : libs){
                System.loadLibrary(lib);
            }
        } else { // Linux part
            System.loadLibrary("clljni");
        }
    }

    /**
     * Checks whether the current OS name starts with the given prefix.
     */
    private static boolean getOSMatchesName (String osNamePrefix) {
        return isOSNameMatch(System.getProperty("os.name"), osNamePrefix); //$NON-NLS-1$
    }

    /**
     * Copies each bundled library into a fresh temp directory, loads them by absolute path, and
     * removes the copies at JVM exit. Any missing resource or copy failure aborts class
     * initialisation with a RuntimeException naming the library.
     */
    private static void loadLibsFromJar() {
        final LinkedList<File> deleteFiles = new LinkedList<>();
        final String outputFolder;
        try {
            outputFolder = Files.createTempDirectory("s32dsCLLlibs").toString() + File.separator;
            // The directory is added first so that, with files pushed to the front, it ends up
            // last in the list and is deleted only after the files inside it; File.delete fails on
            // a non-empty directory.
            deleteFiles.add(new File(outputFolder));
        } catch (IOException e) {
            throw new RuntimeException("Failed to create temp folder", e);
        }

        for (String lib : libs)
            try {

            	String libOSName = null;

            	// On Linux this library is packaged without the "lib" prefix that mapLibraryName
            	// would add, so its file name is fixed here; the same rule is repeated in the load
            	// loop and both must stay in sync.
            	if(IS_OS_LINUX && "FnpCommsSoap".equals(lib)) { //$NON-NLS-1$
            		libOSName = "FnpCommsSoap.so"; //$NON-NLS-1$
            	} else {
            		libOSName = System.mapLibraryName(lib);
            	}

                // Yields null when the resource is absent; Files.copy then throws and the catch
                // below reports the library name.
                InputStream in = CLL.class.getResourceAsStream(
                        (is64 ? "/x64/" : "/i86/") + libOSName);
                final String libPath = outputFolder + libOSName;
                // Throws if the target already exists, which cannot happen in a freshly created
                // directory unless a name repeats in libs.
                try (in) { Files.copy(in, Paths.get(libPath)); }
                // addFirst keeps files ahead of the directory for the shutdown deletion.
                deleteFiles.addFirst(new File(libPath));
            } catch (Exception e) {
                throw new RuntimeException("Failed to unpack required library: " + lib, e);
            }

        // Every library is unpacked before any is loaded, so a library found alongside its
        // dependencies in the same folder can resolve them.
        for (String lib : libs) {

        	String libOSName = null;
        	if(IS_OS_LINUX && "FnpCommsSoap".equals(lib)) { //$NON-NLS-1$
        		libOSName = "FnpCommsSoap.so"; //$NON-NLS-1$
        	} else {
        		libOSName = System.mapLibraryName(lib);
        	}

            final String libPath = outputFolder + libOSName;
            // On Linux only clljni is loaded explicitly; the other unpacked files are there for it
            // to depend on.
            if(IS_OS_LINUX){
                if("clljni".equals(lib)) //$NON-NLS-1$
                    System.load(libPath);
            } else {
                System.load(libPath);
            }
        }

        // Deletion happens only at JVM shutdown; libraries still mapped by the process may not be
        // removable on every OS, and File.delete failures are ignored.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                for (File f : deleteFiles)
                    f.delete();
            }
        } );

    }

    /**
     * Compares two Strings, and returns true if they are equal or
     * if the second String starts the first
     */
    private static boolean isOSNameMatch(String osName, String osNamePrefix) {
        // A missing os.name property never matches any prefix.
        if (osName == null) {
            return false;
        }

        return osName.startsWith(osNamePrefix);
    }

    /**
     * Order is the load order used on Windows; the Windows list also starts with
     * FNP_Act_Installer, which Linux does not ship.
     */
    private static String[] initLibList(){
        if(IS_OS_LINUX){
            return new String[] {"cll_app_libFNP", "cll_app", "cll_svr_libFNP", "cll_svr", "FnpCommsSoap", "clljni"};
        } else {
            return new String[] {"FNP_Act_Installer", "cll_app_libFNP", "cll_app", "cll_svr_libFNP", "cll_svr", "FnpCommsSoap", "clljni" };
        }
    }

    @Override
    public CLLReason installService(String productName) {
        return cllInstallService(productName);
    }

    /**
     * Installs CLL Service for new and updated installations.
     *
     * @param productName
     *            product to install
     * @return CLLReason object with null for the operation success or; <code>CLLReason</code> object with an error
     *         condition.
     */
    private static native CLLReason cllInstallService(String productName);

    @Override
    public CLLReason uninstallService(String productName) {
        return cllUninstallService(productName);
    }

    /**
     * Uninstalls CLL Service.
     *
     * @return CLLReason object with null for the operation success or; <code>CLLReason</code> object with an error
     *         condition.
     */
    private static native CLLReason cllUninstallService(String productName);

    @Override
    public CLLReason verifyLicenseAvailability(String productName, String featureName, String version) {
        return cllVerifyLicenseAvailability(productName, featureName, version);
    }

    /**
     * Verify whether a feature is available for checkout.
     *
     * @param productName
     *            product being queried
     * @param featureName
     *            feature being queried
     * @param version
     *            feature version being queried
     * @return CLLReason object with null for the operation success or; <code>CLLReason</code> object with an error
     *         condition.
     */
    private static native CLLReason cllVerifyLicenseAvailability(String productName, String featureName, String version);

    @Override
    public CLLFeatureDetail listActivatedFeatures(String activationID, CLLReason ppReason) {
        return cllListActivatedFeatures(activationID, ppReason);
    }

    /**
     * Lists activated features for the given activation ID.
     *
     * @param activationID
     *            activation ID represents a single software lock
     * @param p
     *            CLLReason object filled if an error is returned.
     * @return a <code>CLLFeatureDetail</code> representing all the activated features for the given lock
     */
    private static native CLLFeatureDetail cllListActivatedFeatures(String activationID, CLLReason p);

    @Override
    public CLLReason loadASR(String ASRFileName) {
        return cllLoadASR(ASRFileName);
    }

    /**
     * Sets an alternate ASR file to use.
     *
     * @param ASRFileName
     *            ASR name to use
     */
    private static native CLLReason cllLoadASR(String ASRFileName);

    @Override
    public CLLReason setLicenseLocation(String directory, String serverNameOrIP, int serverPort) {
        return cllSetLicenseLocation(directory, serverNameOrIP, serverPort);
    }

    /**
     * Sets the CLL Server and/or the Certificate directory location to use.
     *
     * @param directory
     *            new Directory of Certificate file in case the location type is certificate file (optional).
     *            Otherwise set it to NULL.
     * @param serverNameOrIP
     *            new CLL Server Name or IP (optional). Otherwise set it to NULL
     * @param serverPort
     *            new server port (optional). Otherwise set it to 0
     * @return CLLReason object with null for the operation success or; <code>CLLReason</code> object with an error
     *         condition.
     */
    private static native CLLReason cllSetLicenseLocation(String directory, String serverNameOrIP, int serverPort);

    @Override
    public CLLReason configureProxy(String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
        return cllConfigureProxy(proxyHost, proxyPort, proxyUser, proxyPassword);
    }

    /**
     * Supplies CLL with the Proxy Host and Proxy port information.
     *
     * @param proxyHost
     *            proxy host address
     * @param proxyPort
     *            proxy port number
     * @param proxyUser
     *            proxy user ID
     * @param proxyPassword
     *            proxy password
     * @return CLLReason object with null for the operation success or; <code>CLLReason</code> object with an error
     *         condition.
     */
    private static native CLLReason cllConfigureProxy(String proxyHost, int proxyPort, String proxyUser, String proxyPassword);

    @Override
    public CLLReason activateLicense(String activationID, CLLActivationType activationType, String saveFileName,
            Long duration, Long quantity) {
        // duration and quantity are unboxed here, so a null Long throws NullPointerException
        // before the native call.
        return cllActivateLicense(activationID, activationType, saveFileName, duration, quantity);
    }

    /**
     * Performs activation for a given lock. For offline activation an activation request file is generated
     * into <i>saveFileName</i>; the response is later fed via {@link #cllProcessOfflineResponse(String)}.
     *
     * @param activationID
     *            character string that identifies the lock to be activated.
     * @param activationType
     *            one of the {@link CLLActivationType} values
     * @param saveFileName
     *            character string that provides the name of the output file to be generated
     * @param duration
     *            lease duration
     * @param quantity
     *            license quantity
     *
     * @return <code>CLLReason</code> object if it does apply
     */
    private static native CLLReason cllActivateLicense(String activationID, CLLActivationType activationType,
            String saveFileName, long duration, long quantity);

    @Override
    public CLLReason processOfflineResponse(String responseFileName) {
        return cllProcessOfflineResponse(responseFileName);

    }

    /**
     * Processes an offline activation response file. This function works for both activation and return type response
     * files.
     * @param responseFileName character string that provides the file name of the response file.
     *
     * @return null for success, <code>CLLReason</code> object if it does apply
     */
    private static native CLLReason cllProcessOfflineResponse(String responseFileName);

    @Override
    public CLLReason repairLicense(String activationID, boolean bOfflineFNO, String saveFileName) {
        return cllRepairLicense(activationID, bOfflineFNO, saveFileName);
    }

    /**
     * Repairs the license of an existing activation.
     *
     * @param activationID
     *            character string that identifies the lock to be repaired
     * @param bOfflineFNO
     *            when TRUE, a repair request is generated into the file specified by the saveFileName; when FALSE,
     *            the repair is performed directly against the server.
     * @param saveFileName
     *            character string that provides the name of the output file to be generated in case of offline
     *            repair.
     * @return <code>CLLReason</code> object if it does apply
     */
    private static native CLLReason cllRepairLicense(String activationID, boolean bOfflineFNO, String saveFileName);

    @Override
    public CLLReason returnLicense(String activationID, boolean bOfflineFNO, String saveFileName) {
        return cllReturnLicense(activationID, bOfflineFNO, saveFileName);
    }

    /**
     * Returns borrowed licenses back to the pool of unused licenses.
     *
     * @param activationID
     *            character string that specifies the activation string which identifies the software lock whose
     *            borrowed features must be returned
     * @param bOfflineFNO
     *            when TRUE, a return request is generated into the file specified by the saveFileName; when FALSE,
     *            the return is performed directly against the server.
     * @param saveFileName
     *            character string that provides the name of the output file to be generated in case of offline
     *            return.
     * @return <code>CLLReason</code> object if it does apply
     */
    private static native CLLReason cllReturnLicense(String activationID, boolean bOfflineFNO, String saveFileName);

    @Override
    public CLLFeatureDetail listFeatures(String productName, String featureName, String version, CLLReason ppReason) {
        return cllListFeatures(productName, featureName, version, ppReason);
    }

    /**
     * Lists the activated feature rows matching the product name, feature name and feature version criteria. NULL
     * values can be used for some criteria to make the list less restrictive.
     *
     * @param productName
     *            name of the product being queried. NULL is acceptable to ignore Product Name matching.
     * @param featureName
     *            identifier name of the feature being queried. NULL is acceptable to ignore Feature ID matching.
     * @param version
     *            version of the feature being queried. NULL is acceptable to ignore Feature Version matching.
     * @param p
     *            CLLReason structure containing error information.
     * @return <code>CLLFeatureDetail</code> representing all the activated features for the given criteria
     */
    private static native CLLFeatureDetail cllListFeatures(String productName, String featureName, String version,
            CLLReason p);

    @Override
    public CLLReason checkoutFeature(String productName, String featureName, String version,
            CLLFeatureDetail ppFeatureDetail, boolean bTest) {
        return cllCheckoutFeature(productName, featureName, version, ppFeatureDetail, bTest);
    }

    /**
     * Checkout a licensed feature.
     *
     * @param productName
     *            name of the product being queried.
     * @param featureName
     *            identifier name of the feature being queried.
     * @param version
     *            version of the feature being queried.
     * @param ppFeatureDetail
     *            structure that will be filled with data about the checked out feature
     * @param bTest
     *            if TRUE the checkout is done for testing purpose; if FALSE checkout is done normally.
     *
     * @return CLLReason object with null for the operation success or; <code>CLLReason</code> object with an error
     *         condition.
     */
    private static native CLLReason cllCheckoutFeature(String productName, String featureName, String version,
            CLLFeatureDetail ppFeatureDetail, boolean bTest);

    @Override
    public CLLReason refreshLicense(String activationID, boolean bOfflineFNO, String saveFileName, long duration,
            long quantity) {
        return cllRefreshLicense(activationID, bOfflineFNO, saveFileName, duration, quantity);
    }

    /**
     * Refreshes a license that was checked out previously.
     *
     * @param activationID
     *            character string that identifies the borrowed license row.
     * @param bOfflineFNO
     *            when TRUE, a refresh request is generated into the file specified by the saveFileName; when FALSE,
     *            the refresh is performed directly against the server.
     * @param saveFileName
     *            character string that provides the name of the output file to be generated in case of offline
     *            refresh.
     * @param duration
     *            the new borrowed license expiration period. Zero indicates no change in duration requested.
     * @param quantity
     *            the quantity of the borrowed license to be refreshed. Zero indicates no change in quantity requested.
     * @return CLLReason object with null for the operation success or; <code>CLLReason</code> object with an error
     *         condition.
     */
    private static native CLLReason cllRefreshLicense(String activationID, boolean bOfflineFNO, String saveFileName,
            long duration, long quantity);

    @Override
    public void checkinFeature(String featureName) {
        cllCheckinFeature(featureName);
    }

    /**
     * Checks in a previously checked out feature.
     *
     * @param featureName
     *            feature to check in
     */
    private static native void cllCheckinFeature(String featureName);

    @Override
    public void setFNOUrlForTesting(boolean bUseTestUrl) {
        cllSetFNOUrlForTesting(bUseTestUrl);
    }

    /**
     * Instructs CLL to point to the testing or the production server URL.
     *
     * @param bUseTestUrl
     *            when TRUE, the URL is pointed to the test server. When FALSE, the URL is pointed to the
     *            production server.
     */
    private static native void cllSetFNOUrlForTesting(boolean bUseTestUrl);

}
