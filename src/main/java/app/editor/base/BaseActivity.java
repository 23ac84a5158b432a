/*
 * Shared base for activities: a permission check that asks for a missing permission and later
 * reports the user's answer, one spinner dialog kept in a field, and short on-screen messages.
 * checkOrRequestPermission and onRequestPermissionsResult use the same request code, and
 * subclasses override onPermissionResult to act on the answer.
 */
package app.editor.base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    /**
     * Returns true at once when the permission is already granted. Otherwise it starts the request
     * and returns false, so callers must wait for onPermissionResult before using the permission.
     */
    public boolean checkOrRequestPermission(String permission) {
        boolean enabled = false;

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            enabled = true;
        }

        if (!enabled) {
            // 52 is the request code checked in onRequestPermissionsResult
            ActivityCompat.requestPermissions(this, new String[]{permission}, 52);
        }

        return enabled;
    }

    protected void showProgressDialog(String message) {
        // Dismisses any dialog still showing first, so the field never loses track of a visible
        // dialog when it is replaced.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showMessage(String message) {
        // The content root is the Snackbar anchor; when it is not found, a Toast is shown instead.
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are passed on. Empty arrays give no callback.
        if (requestCode == 52 && grantResults.length > 0 && permissions.length > 0) {
            onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
        }
    }

    public void onPermissionResult(boolean granted, String permission) {

    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
