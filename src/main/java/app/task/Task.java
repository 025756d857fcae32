/*
 * Holds the single outcome of an async call. complete sets it only the first time and later calls
 * are ignored. All access is synchronized, so any thread can read it, and only code in this
 * package, such as TaskSource, can complete it.
 */
package app.task;

/**
 * The outcome of an asynchronous call: a result, or the exception that failed it.
 */
public final class Task<T> {
   private boolean complete;
   private T result;
   private Exception exception;

   synchronized void complete(T result, Exception exception) {
      if (complete) {
         return;
      }
      this.complete = true;
      this.result = result;
      this.exception = exception;
   }

   public synchronized boolean isComplete() {
      return complete;
   }

   public synchronized T getResult() {
      return result;
   }

   public synchronized Exception getException() {
      return exception;
   }
}
