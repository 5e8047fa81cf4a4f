/*
 * Answer to a permission request: pass when all are granted, else forbid.
 */
package com.syvedex.uniplugin_icbcface.permission;

public interface IPermissionsResult {

    void passPermissions();

    void forbidPermissions();
}
