/*
 * Exercises CourgetteContext's per-thread TestNG thread name, its map from thread ids to names,
 * platform-index parsing and the child flag and parent name read from system properties. Each test
 * reads and writes static state and JVM-wide properties, so the test setting the properties clears
 * them in a finally block to keep later tests starting unset.
 */
package com.browserstack.courgetteListeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class CourgetteContextTest {

    /**
     * Reads the name on a thread created at this point and joins it before returning, so the
     * result shows what a thread created now gets.
     */
    private static String readOnNewThread() throws InterruptedException {
        AtomicReference<String> seen = new AtomicReference<>();
        Thread thread = new Thread(() -> seen.set(CourgetteContext.getTestNGThreadNameForCurrentThread()));
        thread.start();
        thread.join();
        return seen.get();
    }

    @Test
    void threadNameIsInheritedByLaterThreadsAndClearedOnlyHere() throws InterruptedException {
        CourgetteContext.setTestNGThreadNameForCurrentThread("TestNG@1");
        assertEquals("TestNG@1", CourgetteContext.getTestNGThreadNameForCurrentThread());

        // The latch holds back the child, created while the name is set, until after the clear, so
        // its read shows that clearing here does not reach a thread created before it; it still
        // expects TestNG@1.
        CountDownLatch cleared = new CountDownLatch(1);
        AtomicReference<String> childAfterClear = new AtomicReference<>();
        Thread child = new Thread(() -> {
            try {
                cleared.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            childAfterClear.set(CourgetteContext.getTestNGThreadNameForCurrentThread());
        });
        child.start();
        assertEquals("TestNG@1", readOnNewThread());

        // After the clear, both this thread and a thread created afterwards are expected to see
        // null.
        CourgetteContext.clearForCurrentThread();
        cleared.countDown();
        child.join();
        assertNull(CourgetteContext.getTestNGThreadNameForCurrentThread());
        assertNull(readOnNewThread());
        assertEquals("TestNG@1", childAfterClear.get());
    }

    @Test
    void mappedThreadIdIsLookedUpAndARepeatedIdReplacesTheName() {
        CourgetteContext.mapCourgetteThreadToTestNG(11L, "TestNG@1");
        assertEquals("TestNG@1", CourgetteContext.getTestNGThreadNameByCourgetteThreadId(11L));
        assertNull(CourgetteContext.getTestNGThreadNameByCourgetteThreadId(13L));

        // Mapping id 11 a second time overwrites TestNG@1 with TestNG@3 rather than keeping the
        // first name.
        CourgetteContext.mapCourgetteThreadToTestNG(11L, "TestNG@3");
        assertEquals("TestNG@3", CourgetteContext.getTestNGThreadNameByCourgetteThreadId(11L));
    }

    @Test
    void platformIndexIsThePartAfterTheLastAt() {
        assertEquals("2", CourgetteContext.getPlatformIndexFromThread("a@b@2"));
        // With nothing after the last @, the expected index falls back to "0".
        assertEquals("0", CourgetteContext.getPlatformIndexFromThread("Name@"));
    }

    @Test
    void childFlagAndParentThreadNameComeFromSystemProperties() {
        assertFalse(CourgetteContext.isCourgetteChildProcess());
        assertNull(CourgetteContext.getParentTestNGThreadName());
        try {
            // The expectations show that upper-case TRUE counts as a child process, while yes does
            // not.
            System.setProperty("BROWSERSTACK_COURGETTE_CHILD", "TRUE");
            System.setProperty("BROWSERSTACK_COURGETTE_TESTNG_THREAD", "Parent@2");
            assertTrue(CourgetteContext.isCourgetteChildProcess());
            assertEquals("Parent@2", CourgetteContext.getParentTestNGThreadName());

            System.setProperty("BROWSERSTACK_COURGETTE_CHILD", "yes");
            assertFalse(CourgetteContext.isCourgetteChildProcess());
        } finally {
            System.clearProperty("BROWSERSTACK_COURGETTE_CHILD");
            System.clearProperty("BROWSERSTACK_COURGETTE_TESTNG_THREAD");
        }
    }
}
