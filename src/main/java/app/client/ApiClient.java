/*
 * Entry point for one service API with its options. execute wraps a method and a fresh TaskSource
 * into a TaskApiCall and hands it to the shared ConnectionManager, returning the task at once
 * while the call runs later on the handler thread. buildClient is called back by the connection to
 * create the underlying service client, with the connection itself as both its callbacks and its
 * failure listener.
 */
package app.client;

import android.content.Context;
import android.os.Looper;

import app.api.ApiKey;
import app.api.ConnectionManager;
import app.api.MethodBase;
import app.api.NextScreen;
import app.api.TaskApiCall;
import app.internal.ClientSettings;
import app.task.Task;
import app.task.TaskSource;

/**
 * The public face of a service API: executes methods on the shared connection of its key.
 */
public class ApiClient<O> {
   public final Context context;
   public final ServiceApi<O> api;
   public final O options;
   public final ApiKey<O> key;
   private final Settings settings;

   public ApiClient(Context context, ServiceApi<O> api, O options, Settings settings) {
      this.context = context;
      this.api = api;
      this.options = options;
      this.settings = settings;
      // Clients made with the same api and equal options get equal keys and share one connection.
      this.key = new ApiKey<>(api, options);
   }

   public <R> Task<R> execute(MethodBase<ServiceApi.Client, R> method) {
      TaskSource<R> source = new TaskSource<>();
      ConnectionManager.getInstance().execute(this, new TaskApiCall<>(0, method, source, settings.errorMapper));
      return source.getTask();
   }

   public ServiceApi.Client buildClient(Looper looper, app.api.ApiClient<O> connection) {
      return api.clientBuilder.buildClient(context, looper, new ClientSettings(), options, connection, connection);
   }

   public static final class Settings {
      public static final Settings DEFAULT = new Settings(new NextScreen());

      public final NextScreen errorMapper;

      public Settings(NextScreen errorMapper) {
         this.errorMapper = errorMapper;
      }
   }
}
