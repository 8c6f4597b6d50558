/*
 * Wraps runtime permission checks and requests for subclasses, returning an Rx Observable that
 * emits whether every requested permission was granted. Below Android 6.0 permissions are treated
 * as granted. Results are routed through a shared PublishSubject keyed to request code 1.
 */
package com.tellaza.defa.activity;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public abstract class PermissionsActivity extends BaseActivity2 {
    /**
     * Only subscribers attached when a result arrives receive it, because a PublishSubject does
     * not replay.
     */
    public PublishSubject<Boolean> onPermissionResult = PublishSubject.create();

    public boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean allGranted = true;
        for (String permission : permissions) {
            // Stops at the first permission that is not granted; an empty argument list returns
            // true.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Manage request permission result
        switch (requestCode) {
            // Request code 1 is the code used by requestPermissions below; other codes are
            // ignored.
            case 1: {
                onPermissionResult.onNext(allResultsGranted(grantResults));
                break;
            }
        }
    }

    private static boolean allResultsGranted(int[] grantResults) {
        // An empty result array counts as a refusal; Android reports an empty array when the
        // request is interrupted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public Observable<Boolean> requestPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(true);
        }

        // The system request is made only when something subscribes, so the subscriber is already
        // listening before the result is pushed. The inner call resolves to the platform's
        // array-and-code overload, not this method.
        return onPermissionResult.doOnSubscribe(disposable -> requestPermissions(permissions, 1));
    }
}
