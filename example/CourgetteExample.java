/*
 * Runs the CourgetteContext calls in the order a listener would: register the TestNG thread name,
 * start a thread that reads it, map thread ids, parse platform indexes, read the child-process
 * properties, then create the temporary directories, printing each result.
 */
import com.browserstack.courgetteListeners.CourgetteContext;

/** Calls CourgetteContext as a test run's listener would, and prints what comes back. */
public class CourgetteExample {
    public static void main(String[] args) throws InterruptedException {
        System.out.println("Courgette run before registration: " + CourgetteContext.isCourgetteRun());
        CourgetteContext.setTestNGThreadNameForCurrentThread("TestNG-worker@1");
        System.out.println("Courgette run after registration: " + CourgetteContext.isCourgetteRun());

        // The worker is created after registration, so by the tests' expectations it prints
        // TestNG-worker@1.
        Thread worker = new Thread(() -> System.out.println(
            "Name inherited by a later thread: " + CourgetteContext.getTestNGThreadNameForCurrentThread()));
        worker.start();
        worker.join();

        CourgetteContext.mapCourgetteThreadToTestNG(101L, "TestNG-worker@1");
        CourgetteContext.mapCourgetteThreadToTestNG(102L, "TestNG-worker@2");
        // Id 103 is never mapped, so its lookup is expected to print null.
        for (long id : new long[] {101L, 102L, 103L}) {
            System.out.println("Thread " + id + " maps to: " + CourgetteContext.getTestNGThreadNameByCourgetteThreadId(id));
        }

        for (String name : new String[] {"Analytics@1", "main_1@2", "MyThread"}) {
            System.out.println("Platform index of " + name + ": " + CourgetteContext.getPlatformIndexFromThread(name));
        }

        System.out.println("Child process: " + CourgetteContext.isCourgetteChildProcess()
            + ", parent TestNG thread: " + CourgetteContext.getParentTestNGThreadName());

        // Per the tests, directories are created and published only in a parent process; with
        // BROWSERSTACK_COURGETTE_CHILD set to true, the flag stays false and nothing is published.
        CourgetteContext.initializeTempDirectoriesForParent();
        System.out.println("Temp directories initialized: " + CourgetteContext.areTempDirectoriesInitialized());
        System.out.println("browserstackErrorReportsDirectory: " + System.getProperty("browserstackErrorReportsDirectory"));
        System.out.println("browserStackDataFile: " + System.getProperty("browserStackDataFile"));
    }
}
