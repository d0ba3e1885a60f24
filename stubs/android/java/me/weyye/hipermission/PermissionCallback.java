// Stand-in for HiPermission's PermissionCallback (me.weyye.hipermission.PermissionCallback): how a permission request
// ends. position is the permission's index in the list given to HiPermission.permissions.
package me.weyye.hipermission;

public interface PermissionCallback {
    /** The user closed the request without asking the system. */
    void onClose();

    /** Every listed permission is granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
