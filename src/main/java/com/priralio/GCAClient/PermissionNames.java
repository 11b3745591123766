/*
 * Holds one permission name string as a constant inside a nested class.
 */
package com.priralio.GCAClient;

public final class PermissionNames {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.priralio.GCAClient.permission.C2D_MESSAGE";
  }

}
