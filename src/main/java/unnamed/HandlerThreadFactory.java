package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A specialized {@link ThreadFactory} that configures threads to use
 * a given {@link Thread.UncaughtExceptionHandler}.
 */
public final class HandlerThreadFactory implements ThreadFactory {
	
   // just delegate to the default thread factory for everything else
   private final static ThreadFactory defaultFactory =
           Executors.defaultThreadFactory();
   
   private final Thread.UncaughtExceptionHandler handler;
   
   public HandlerThreadFactory(Thread.UncaughtExceptionHandler handler) {
      this.handler = handler;
   }

   public final Thread newThread(Runnable r) {
      final Thread th = defaultFactory.newThread(r);
      // Names, priority and daemon status come from the default factory; only the
      // uncaught-exception handler is replaced, the same one for every thread.
      th.setUncaughtExceptionHandler(handler);
      return th;
   }
}
