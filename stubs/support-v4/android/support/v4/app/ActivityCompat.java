/*
 * Stand-in for the support library's ActivityCompat (android.support.v4), which no registry here
 * serves with these calls. It holds only the two calls Main uses and hands each on to the
 * platform's own Activity method.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
  /**
   * Calls the API 23 Activity method directly; the library checks SDK_INT first.
   */
  public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
    return activity.shouldShowRequestPermissionRationale(permission);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}
