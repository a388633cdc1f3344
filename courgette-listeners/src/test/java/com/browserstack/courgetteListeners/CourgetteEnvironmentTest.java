package com.browserstack.courgetteListeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

// Run by its own Surefire execution, which sets BROWSERSTACK_COURGETTE_CHILD=false and
// BROWSERSTACK_COURGETTE_TESTNG_THREAD=FromEnvironment@4 in the environment (see the pom).
class CourgetteEnvironmentTest {

    @Test
    void setEnvironmentVariablesHideTheSystemProperties() {
        System.setProperty("BROWSERSTACK_COURGETTE_CHILD", "true");
        System.setProperty("BROWSERSTACK_COURGETTE_TESTNG_THREAD", "FromProperty@1");
        assertFalse(CourgetteContext.isCourgetteChildProcess());
        assertEquals("FromEnvironment@4", CourgetteContext.getParentTestNGThreadName());
    }
}
