/*
 * Key of the ConnectionManager's client map. The api is compared by identity and the options by
 * equals, and hashCode mixes the same two, so keys that are equal under equals also hash alike.
 */
package app.api;

import app.client.ServiceApi;

import java.util.Objects;

/**
 * Identifies one API with its options; clients of equal keys share one connection.
 */
public final class ApiKey<O> {
   private final ServiceApi<O> api;
   private final O options;

   public ApiKey(ServiceApi<O> api, O options) {
      this.api = api;
      this.options = options;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof ApiKey)) {
         return false;
      }
      ApiKey<?> key = (ApiKey<?>) other;
      return api == key.api && Objects.equals(options, key.options);
   }

   @Override
   public int hashCode() {
      return Objects.hash(System.identityHashCode(api), options);
   }
}
