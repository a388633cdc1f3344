package com.browserstack.courgetteListeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Runs in a JVM of its own (see the pom), so the run flag starts unset.
class CourgetteRunDetectionByMappingTest {

    @Test
    void aMappingWithANullNameStoresNothingButMarksTheRun() {
        assertFalse(CourgetteContext.isCourgetteRun());
        CourgetteContext.mapCourgetteThreadToTestNG(21L, null);
        assertNull(CourgetteContext.getTestNGThreadNameByCourgetteThreadId(21L));
        assertTrue(CourgetteContext.isCourgetteRun());
    }
}
