/*
 * Tracks whether the process is part of a Courgette run and links worker threads back to the
 * TestNG thread names that started them. A thread can record its name in an inheritable
 * thread-local, which its later child threads copy. A thread-ID map records names for threads that
 * were created without that value. A sticky static flag, set by either registration call, combines
 * with an environment or system property check to decide Courgette mode. A parent process can also
 * create two temporary directories once and publish their paths as system properties.
 */
package com.browserstack.courgetteListeners;

import browserstack.shaded.com.google.common.io.Files;
import browserstack.shaded.org.slf4j.Logger;

import com.browserstack.logger.BrowserstackLoggerFactory;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class to detect Courgette operation mode and manage coordination
 * between parent and child threads.
 * 
 * <p>
 * This class performs two main functions:
 * <ol>
 * <li>Detects if Courgette is running and identifies parent/child process
 * status</li>
 * <li>Maps Courgette child threads back to their original TestNG
 * threads</li>
 * </ol>
 */
public class CourgetteContext {
    private static final Logger LOGGER = BrowserstackLoggerFactory.getLogger(CourgetteContext.class);

    /**
     * Flag to track if temp directories have been initialized by a parent process
     */
    private static boolean tempDirectoriesInitialized = false;

    // InheritableThreadLocal to store the original TestNG thread name
    // This automatically propagates to child threads when they're created
    private static final InheritableThreadLocal<String> testNGThreadName = new InheritableThreadLocal<>();

    // Map for explicit thread mapping
    private static final ConcurrentHashMap<Long, String> courgetteToTestNGThreadNames = new ConcurrentHashMap<>();

    // Flag to track if we've detected Courgette TestNG run
    private static volatile boolean courgetteRunDetected = false;

    /**
     * Sets the original TestNG thread name for the current thread.
     * The name is inherited by child threads created afterwards.
     * Also marks the run as a Courgette run.
     * 
     * @param threadName The original TestNG thread name (e.g., "ThreadName@0")
     */
    public static void setTestNGThreadNameForCurrentThread(String threadName) {
        // The flag is set before the name is stored and is never reset in this class, so one
        // registration marks the whole process as a Courgette run.
        courgetteRunDetected = true;
        // Only threads created after this call inherit the value, and each keeps its own copy from
        // creation time; threads that already exist are not affected.
        testNGThreadName.set(threadName);
    }

    /**
     * Gets the original TestNG thread name for the current thread.
     * This uses InheritableThreadLocal to access the parent
     * TestNG thread name when running in a child thread.
     * 
     * @return The original TestNG thread name, or null if not set
     */
    public static String getTestNGThreadNameForCurrentThread() {
        // Returns this thread's own value, else the copy inherited from the thread that created
        // it, else null.
        return testNGThreadName.get();
    }

    /**
     * Explicitly maps a Courgette JUnit thread ID to its original TestNG thread
     * name. Also marks the run as a Courgette run.
     * 
     * @param courgetteThreadId The ID of the Courgette JUnit thread
     * @param threadName        The original TestNG thread name
     */
    public static void mapCourgetteThreadToTestNG(long courgetteThreadId, String threadName) {
        // The run is marked as Courgette even when threadName is null and no mapping is stored.
        courgetteRunDetected = true;
        if (threadName != null) {
            // ConcurrentHashMap rejects null values with a NullPointerException, so the check is
            // needed; a repeated ID replaces its earlier name.
            courgetteToTestNGThreadNames.put(courgetteThreadId, threadName);
        }
    }

    /**
     * Gets the TestNG thread name for a specific Courgette JUnit thread ID.
     * 
     * @param courgetteThreadId The Courgette JUnit thread ID
     * @return The mapped TestNG thread name, or null if no mapping exists
     */
    public static String getTestNGThreadNameByCourgetteThreadId(long courgetteThreadId) {
        // The long is boxed to a Long key, and the lookup gives null for an ID that was never
        // mapped.
        return courgetteToTestNGThreadNames.get(courgetteThreadId);
    }

    /**
     * Clears the testNG thread name for the current thread.
     */
    public static void clearForCurrentThread() {
        // Only this thread's value is removed; child copies, the ID map and the Courgette flag are
        // left as they are.
        testNGThreadName.remove();
    }

    /**
     * Extracts the platform index from a thread name.
     * 
     * <p>
     * Thread names follow patterns like:
     * <ul>
     * <li>Courgette child: "BrowserStack_Analytics@1" → "1"</li>
     * <li>Direct TestNG: "main_1@1" → "1"</li>
     * <li>No suffix: "MyThread" → "0"</li>
     * </ul>
     * 
     * @param threadName The thread name to extract platform index from
     * @return The platform index (after @ symbol), or "0" if no @ found
     */
    public static String getPlatformIndexFromThread(String threadName) {
        // The argument to split is a regex, and trailing empty parts are dropped: "a@b@2" gives
        // "2", "@1" gives "1", and "Name@" splits to one part, so it falls through to "0". A null
        // name throws NullPointerException.
        String[] parts = threadName.split("@");
        if (parts.length > 1) {
            // Extract the part after @ (platform index)
            // Examples: "ThreadName@0" → "0", "ThreadName@1" → "1"
            return parts[parts.length - 1]; // Get the last part, which is the platform index
        }

        // If no @ found, default to platform 0
        return "0";
    }

    /**
     * Detects if the current execution is running inside a Courgette child process.
     * Uses the BROWSERSTACK_COURGETTE_CHILD flag from the environment,
     * falling back to the system property of the same name.
     * 
     * @return true if running in a Courgette child process, false otherwise
     */
    public static boolean isCourgetteChildProcess() {
        String courgetteChild = System.getenv("BROWSERSTACK_COURGETTE_CHILD");
        if (courgetteChild == null) {
            courgetteChild = System.getProperty("BROWSERSTACK_COURGETTE_CHILD");
        }
        // An environment variable, if set, wins even when it is not "true", and the property is
        // not consulted then; a missing value makes the check false.
        return "true".equalsIgnoreCase(courgetteChild);
    }

    /**
     * Detects if the current execution is in a Courgette run mode (either parent or
     * child).
     * Detection based on:
     * 1. A TestNG thread name or thread mapping was registered
     * 2. We're in a child process with BROWSERSTACK_COURGETTE_CHILD=true
     * 
     * @return true if we're in Courgette mode, false otherwise
     */
    public static boolean isCourgetteRun() {
        // Are we in a Courgette child process?
        if (isCourgetteChildProcess()) {
            return true;
        }

        // Was a Courgette TestNG run detected in this process?
        if (courgetteRunDetected) {
            return true;
        }

        // The environment is re-read on each call, while a parent returns false until a thread
        // name or mapping has been registered.
        return false;
    }


    /**
     * Gets the original parent TestNG thread name if this is a child process.
     * Uses the BROWSERSTACK_COURGETTE_TESTNG_THREAD environment variable,
     * falling back to the system property of the same name.
     * 
     * @return The parent TestNG thread name, or null if not available
     */
    public static String getParentTestNGThreadName() {
        String parentThread = System.getenv("BROWSERSTACK_COURGETTE_TESTNG_THREAD");
        if (parentThread == null) {
            parentThread = System.getProperty("BROWSERSTACK_COURGETTE_TESTNG_THREAD");
        }

        // As with the child flag, a set environment variable hides the system property, and null
        // means neither is set.
        return parentThread;
    }

    /**
     * Initializes temp directories for Courgette parent process.
     * This creates temporary directories and stores their paths in the
     * browserstackErrorReportsDirectory and browserStackDataFile system properties.
     * 
     * Does nothing in a child process or when already initialized.
     */
    public static synchronized void initializeTempDirectoriesForParent() {
        // Only parent processes should create these directories
        if (isCourgetteChildProcess()) {
            // A child process never creates directories here and never sets the initialized flag.
            LOGGER.debug("[COURGETTE] Skipping temp directory init - this is a child process");
            return;
        }

        // Only initialize once
        if (tempDirectoriesInitialized) {
            LOGGER.debug("[COURGETTE] Temp directories already initialized");
            return;
        }

        // Because the method is synchronized and checks the flag first, concurrent callers in a
        // parent process create the directories only once.
        try {
            // Create temp directory for error reports
            File errorReportsDir = Files.createTempDir();
            String errorReportsPath = errorReportsDir.getAbsolutePath();
            System.setProperty("browserstackErrorReportsDirectory", errorReportsPath);
            // deleteOnExit removes the directory at JVM exit only if it is empty by then.
            errorReportsDir.deleteOnExit();

            // Create temp directory for browserStackDataFile
            File dataFileDir = Files.createTempDir();
            String dataFilePath = dataFileDir.getAbsolutePath();
            System.setProperty("browserStackDataFile", dataFilePath);
            dataFileDir.deleteOnExit();

            // The flag is set only after both directories exist and both properties are set. If
            // the second creation fails, the first property stays set and the flag stays false, so
            // a later call makes new directories and overwrites it.
            tempDirectoriesInitialized = true;
            LOGGER.debug("[COURGETTE] Initialized temp directories - browserstackErrorReportsDirectory: {}, browserStackDataFile: {}",
                errorReportsPath, 
                dataFilePath);
                
        } catch (Exception e) {
            // Only the exception message is logged; the stack trace is dropped and the caller is
            // not told of the failure.
            LOGGER.error("[COURGETTE] Failed to initialize temp directories: {}", e.getMessage());
            // Don't fail the test run, just log the error
        }
    }

    /**
     * Checks if temp directories have been initialized.
     * 
     * @return true if temp directories have been initialized, false otherwise
     */
    public static boolean areTempDirectoriesInitialized() {
        // This reads the flag without synchronization and is always false in a child process,
        // since initialization returns early there.
        return tempDirectoriesInitialized;
    }
}
