package unnamed;

import java.time.Duration;

/**
 * Runs a spawned thread which interrupts the calling thread
 * after a given timeout.
 */
public class TimeoutInterrupter implements Runnable {

    private final Thread target;
    private final Duration timeout;

    /**
     * Create a thread that interrupts the calling thread after a given timeout.
     *
     * @return the spawned time-out thread or {@code null}
     * @throws NullPointerException if timeout is {@code null}
     */
    public static Thread schedule(Duration timeout) {
        // The interrupt goes to the thread that calls schedule, not to the spawned one.
        Thread target = Thread.currentThread();
        // Zero or negative timeouts start no thread and return null, which cancel accepts.
        if (timeout.isZero() || timeout.isNegative())
            return null;
        var timeouter = new TimeoutInterrupter(target, timeout);
        var thread = new Thread(timeouter, TimeoutInterrupter.class.getSimpleName());
        // Daemon, so a pending timeout never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Cancel a previously scheduled interruption thread
     *
     * @param interrupterThread the interruption thread
     */
    public static void cancel(Thread interrupterThread) {
        if (interrupterThread != null)
            interrupterThread.interrupt();
    }

    private TimeoutInterrupter(Thread target, Duration timeout) {
        this.target = target;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            var remainingMillis = timeout.toMillis();
            var deadlineMillis = System.currentTimeMillis() + remainingMillis;
            // Sleeps again until the wall-clock deadline has passed, covering early wakeups. A 500
            // ms timeout that wakes at 480 ms sleeps another 20.
            do {
                Thread.sleep(remainingMillis);
            } while ((remainingMillis = deadlineMillis - System.currentTimeMillis()) > 0);
            // Reached only if not cancelled. Cancel interrupts this thread, which lands in the
            // empty catch and skips this.
            target.interrupt();
        } catch (InterruptedException ok) {
        }
    }
}
