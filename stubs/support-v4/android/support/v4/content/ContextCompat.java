/*
 * Stand-in for the support library's ContextCompat (android.support.v4), which no registry here
 * serves with this call. It holds only the call Main uses and hands it on to the platform's own
 * Context method.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
  /**
   * No null check here, unlike the library, which throws on a null permission.
   */
  public static int checkSelfPermission(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }
}
