/*
 * Collects the task sources of dispatched calls. failAll fails each one with a StatusException of
 * the given status and then empties the list, so a later failAll does not reach them again.
 */
package app.api;

import app.client.StatusException;
import app.task.TaskSource;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tasks of dispatched calls, so that they fail when the connection is lost before they
 * complete.
 */
public final class ListenerHolder {
   private final List<TaskSource<?>> pending = new ArrayList<>();

   public void notifyTask(TaskSource<?> source, boolean notify) {
      if (notify) {
         pending.add(source);
      }
   }

   public void failAll(Status status) {
      for (TaskSource<?> source : pending) {
         source.setException(new StatusException(status));
      }
      pending.clear();
   }
}
