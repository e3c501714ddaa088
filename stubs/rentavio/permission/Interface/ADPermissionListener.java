// Stand-in for the separate rentavio.permission library, which this project does not hold.
package rentavio.permission.Interface;

/**
 * The answer to ADPermission.check().
 */
public interface ADPermissionListener {
    void onPermissionGranted();
    void onPermissionDenied();
}
