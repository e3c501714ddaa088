// Stand-in for the separate rentavio.permission library, which this project does not hold.
package rentavio.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import rentavio.permission.Interface.ADPermissionListener;

/**
 * Checks runtime permissions, and asks for the missing ones through a headless fragment that
 * receives the answer itself.
 */
public final class ADPermission {

    public static void check(AppCompatActivity activity, String[] permissions, ADPermissionListener listener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                RequestFragment fragment = new RequestFragment();
                fragment.listener = listener;
                activity.getSupportFragmentManager().beginTransaction().add(fragment, "ADPermission").commitNow();
                fragment.requestPermissions(permissions, 1);
                return;
            }
        }
        listener.onPermissionGranted();
    }

    public static class RequestFragment extends Fragment {

        private ADPermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }
    }
}
