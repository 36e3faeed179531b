/*
 * Uncaught-exception handler that prints the throwable's stack trace to standard error.
 */
package unnamed;

public final class PrintingExceptionHandler implements Thread.UncaughtExceptionHandler {
   private PrintingExceptionHandler() {
   }

   @Override
   public final void uncaughtException(Thread thread, Throwable throwable) {
      throwable.printStackTrace();
   }

   /**
    * Public route to the private constructor; the byte is ignored.
    */
   public PrintingExceptionHandler(byte unused) {
      this();
   }
}
