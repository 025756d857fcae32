/*
 * Hands out one Task and completes it; setResult leaves the exception null and setException leaves
 * the result null.
 */
package app.task;

/**
 * Completes its task once: the first result or exception set is the one that stays.
 */
public final class TaskSource<T> {
   private final Task<T> task = new Task<>();

   public Task<T> getTask() {
      return task;
   }

   public void setResult(T result) {
      task.complete(result, null);
   }

   public void setException(Exception exception) {
      task.complete(null, exception);
   }
}
