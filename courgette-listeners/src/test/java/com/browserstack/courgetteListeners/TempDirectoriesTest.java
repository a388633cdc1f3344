/*
 * Checks the parent path of initializeTempDirectoriesForParent: it creates two distinct
 * directories, publishes their paths through system properties and sets the initialized flag.
 */
package com.browserstack.courgetteListeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import org.junit.jupiter.api.Test;

// Runs in a JVM of its own (see the pom), so the initialized flag starts unset.
class TempDirectoriesTest {

    @Test
    void aParentCreatesTwoDirectoriesOnceAndPublishesThem() {
        assertFalse(CourgetteContext.areTempDirectoriesInitialized());
        CourgetteContext.initializeTempDirectoriesForParent();
        assertTrue(CourgetteContext.areTempDirectoriesInitialized());

        String errorReports = System.getProperty("browserstackErrorReportsDirectory");
        String dataFile = System.getProperty("browserStackDataFile");
        assertTrue(new File(errorReports).isDirectory());
        assertTrue(new File(dataFile).isDirectory());
        // Distinct paths keep error reports and data files from sharing one directory.
        assertNotEquals(errorReports, dataFile);

        // A second call must change nothing: the published paths stay the same rather than
        // pointing at newly created directories.
        CourgetteContext.initializeTempDirectoriesForParent();
        assertEquals(errorReports, System.getProperty("browserstackErrorReportsDirectory"));
        assertEquals(dataFile, System.getProperty("browserStackDataFile"));
    }
}
