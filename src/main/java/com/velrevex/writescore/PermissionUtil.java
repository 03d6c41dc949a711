/*
 * Checks an activity's runtime permissions and requests any that are missing. checkPermission
 * returns true when all are granted or the platform is below API 23; otherwise it starts a request
 * with the given code and returns false, and the activity's result callback later hands
 * grantResults to checkGrant.
 */
package com.velrevex.writescore;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    public static boolean checkPermission(Activity activity, String permission,int REQUEST_PERMISSIONS){
        return checkPermission(activity,new String[]{permission},REQUEST_PERMISSIONS);
    }

    public static boolean checkPermission(Activity activity, String[] permissions,int REQUEST_PERMISSIONS){
        // Starts at 0, the value of PERMISSION_GRANTED, so an empty array counts as all granted.
        int checkresult = 0;
        if (Build.VERSION.SDK_INT>=23) {
            for (String permiss : permissions) {
                checkresult = ContextCompat.checkSelfPermission(activity,permiss);
                // Stops at the first denial, whose result decides the outcome.
                if(checkresult!=PackageManager.PERMISSION_GRANTED)
                    break;
            }
            boolean flag = true;
            if(checkresult!=PackageManager.PERMISSION_GRANTED){
                flag = false;
            } else {
                flag = true;
            }
            if (!flag) {
                // Requests the whole array, including permissions already granted.
                ActivityCompat.requestPermissions(activity,permissions,REQUEST_PERMISSIONS);
                return false;
            } else {
                return true;
            }
        }else{
            return true;
        }
    }

    public static boolean checkGrant(int[] grantResults){
        // null gives false, an empty array gives true, and any denial gives false.
        boolean flag = false;
        if (grantResults!=null){
            flag = true;
            for(int grantResult : grantResults){
                if(grantResult!=PackageManager.PERMISSION_GRANTED){
                    flag = false;
                }
            }
        }
        return flag;
    }
}
