package com.browserstack.courgetteListeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Runs in a JVM of its own (see the pom), so the run flag starts unset.
class CourgetteRunDetectionTest {

    @Test
    void aParentIsACourgetteRunOnlyInAChildOrAfterAThreadNameRegistration() {
        assertFalse(CourgetteContext.isCourgetteRun());
        System.setProperty("BROWSERSTACK_COURGETTE_CHILD", "true");
        assertTrue(CourgetteContext.isCourgetteRun());
        System.clearProperty("BROWSERSTACK_COURGETTE_CHILD");
        assertFalse(CourgetteContext.isCourgetteRun());

        CourgetteContext.setTestNGThreadNameForCurrentThread("TestNG@1");
        assertTrue(CourgetteContext.isCourgetteRun());
    }
}
