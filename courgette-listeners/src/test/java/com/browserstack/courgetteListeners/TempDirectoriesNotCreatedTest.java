/*
 * Checks that initializeTempDirectoriesForParent leaves no flag and no directory properties
 * behind, both in a child process and when directory creation fails, and that the failure is not
 * thrown to the caller.
 */
package com.browserstack.courgetteListeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import org.junit.jupiter.api.Test;

// Runs in a JVM of its own (see the pom); no test here sets the initialized flag.
class TempDirectoriesNotCreatedTest {

    private static void assertNothingPublished() {
        assertFalse(CourgetteContext.areTempDirectoriesInitialized());
        assertNull(System.getProperty("browserstackErrorReportsDirectory"));
        assertNull(System.getProperty("browserStackDataFile"));
    }

    @Test
    void aChildProcessCreatesNothing() {
        System.setProperty("BROWSERSTACK_COURGETTE_CHILD", "true");
        try {
            CourgetteContext.initializeTempDirectoriesForParent();
            assertNothingPublished();
        } finally {
            System.clearProperty("BROWSERSTACK_COURGETTE_CHILD");
        }
    }

    @Test
    void aFailedCreationPublishesNothingAndThrowsNothing() {
        String tmpdir = System.getProperty("java.io.tmpdir");
        // Pointing java.io.tmpdir at a directory that does not exist makes creation fail; the
        // nanoTime suffix avoids hitting an existing path, and the finally block restores the
        // setting for the other test.
        System.setProperty("java.io.tmpdir", new File(tmpdir, "missing-" + System.nanoTime()).getPath());
        try {
            CourgetteContext.initializeTempDirectoriesForParent();
            assertNothingPublished();
        } finally {
            System.setProperty("java.io.tmpdir", tmpdir);
        }
    }
}
