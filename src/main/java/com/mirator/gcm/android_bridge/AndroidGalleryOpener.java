/*
 * Starts an Android image pick, either through an image chooser or a camera capture, from the
 * launcher activity; on API 23 and later the chooser waits for storage read permission first. The
 * caller's runnable is kept in mRunnable across the permission round trip so that
 * onRequestPermissionsResult can restart the pick with it. The expected order is a get…ImagePath
 * call, then onImagePathReady with the resolved path, which posts the runnable once to the libGDX
 * thread, and then getCurrentImagePath to take that path.
 */
package com.mirator.gcm.android_bridge;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.badlogic.gdx.Gdx;
import com.lorlemex.gdxug.AndroidLauncher;
import com.lorlemex.gdxug.R;

public class AndroidGalleryOpener implements GalleryOpener {
    /**
     * Request codes given to startActivityForResult so that gallery and camera results can be told
     * apart.
     */
    public static final int SELECT_IMAGE_GALLERY = 1;
    public static final int SELECT_IMAGE_CAMERA = 2;

    /**
     * Request codes for the permission dialogs, matched against requestCode in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 91;
    private static final int PERMISSIONS_REQUEST_CAMERA = 92;

    private AndroidLauncher activity;
    private String mCurrentPhotoPath;
    private String currentImagePath;
    /**
     * The pending callback, cleared once it is posted so it runs at most once for each pick.
     */
    private Runnable mRunnable;

    public AndroidGalleryOpener(AndroidLauncher activity) {
        this.activity = activity;
    }

    @Override
    public void getGalleryImagePath(Runnable runnable) {
        // Stored before the permission check so that a grant arriving later can restart this call
        // with the same runnable.
        mRunnable = runnable;
        // A false result means a request or a rationale dialog was started, so no chooser opens
        // yet.
        if (checkPermissionREAD_EXTERNAL_STORAGE()) {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);

            activity.startActivityForResult(
                    Intent.createChooser(i, activity.getString(R.string.choose_image)),
                    SELECT_IMAGE_GALLERY);
        }
    }

    public void getCameraImagePath(Runnable runnable) {
        mRunnable = runnable;
        // No permission check is made here, so the capture intent is started at once.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(cameraIntent, SELECT_IMAGE_CAMERA);
    }

    public void onImagePathReady(String imagePath) {
        // The path is set before the runnable is posted, so the runnable sees it when it runs.
        currentImagePath = imagePath;
        if (mRunnable != null) {
            // postRunnable runs the callback on the libGDX render thread, and clearing mRunnable
            // means a second onImagePathReady only replaces the path.
            Gdx.app.postRunnable(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Read once: the path is returned and reset to null, so a second call returns null until
     * onImagePathReady runs again.
     */
    public String getCurrentImagePath() {
        String oldImagePath = currentImagePath;
        currentImagePath = null;
        return oldImagePath;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean checkPermissionREAD_EXTERNAL_STORAGE() {
        // Below API 23 permissions are granted at install time, so the method falls through to
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The rationale check is true after the user has denied once; the dialog's
                // positive button then sends the same request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialog(R.string.permission_dialog_externalstorage_title,
                            R.string.permission_dialog_externalstorage_content,
                            Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // Both branches return false because the grant comes back asynchronously through
                // onRequestPermissionsResult.
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty results, as from an interrupted request, are ignored, and mRunnable stays stored.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Each request here asks for a single permission, so only the first result is
                // checked; the retry passes the check now that access is granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getGalleryImagePath(mRunnable);
                }
                return;
            }
            case PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCameraImagePath(mRunnable);
                }
            }
        }
    }

    private void showDialog(int titleResourceId, int messageResourceId, final String permission,
                            final int permissionRequestCode) {
        // Building happens on the calling thread, while create and show run through runOnUiThread
        // so the dialog is made on the Android UI thread.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity,
                R.style.AlertDialogStyle);
        // Cancelling or dismissing the dialog sends no request and leaves no further callback.
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(titleResourceId);
        alertBuilder.setMessage(messageResourceId);
        alertBuilder.setInverseBackgroundForced(true);
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                permissionRequestCode);
                    }
                });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = alertBuilder.create();
                alert.show();

            }
        });
    }

}
