package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A helper to provide methods dealing with Context and permissions.
 *
 */
public abstract class PermissionUtil {

    /**
     * Source-retained marker for permission names.
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    @ApiMarker
    public @interface SourceRetainedTag { }
    
    /**
     * Check whether the given package in the given pid/uid is allowed to
     * hold the given permission.
     * 
     * Callers should pass the name of the requesting package in 
     * <code>packageToVerify</code>; if this is unavailable, null should be
     * passed instead and the information is inferred from the uid.
     *
     * @param permissionName A String indicating the name of the requested 
     * permission.
     * @param pid The pid for which the permission should be checked.
     * @param uid The uid for which the permission should be checked.
     * @param packageToVerify The name of the package; if it's null, the 
     * package is supposed to be inferred from the uid.
     * @return PERMISSION_GRANTED, PERMISSION_DENIED or 
     * PERMISSION_DENIED_APP_OP.
     */
    public static int checkAppPermission(Context aContext, 
                                         @SourceRetainedTag 
                                                  String permissionName, 
                                                  int pid, 
                                                  int uid, 
                                         String packageToVerify) {
        
        //The permission wasn't granted: PERMISSION_DENIED
        if (aContext.checkPermission(permissionName, pid, uid) == 
            PackageManager.PERMISSION_DENIED) {
            
            
            return PackageManager.PERMISSION_DENIED;
            
        } //end if
        
        String permissionOp = AppOpsHelper.permissionToOp(permissionName);
        
        if (permissionOp == null) {
            
            return PackageManager.PERMISSION_GRANTED;
            
        } else if (packageToVerify == null) {

            String [] packages = aContext.getPackageManager()
                                         .getPackagesForUid(uid);

            if (packages == null || packages.length <= 0) { 
            
                return PackageManager.PERMISSION_DENIED; 
                
            } //end if
        
            // When no package is given, the first package of the uid is used; a uid with no
            // packages is denied.
            packageToVerify = packages[0]; 

        } // end if
        
        String myPackageName = aContext.getPackageName();
        int operationGranted;
        
        // Only our own uid and package go through checkOrNoteProxyOp; every other case is noted as
        // a proxy op that doesn't throw.
        if (Process.myUid() == uid
        &&  ObjectUtils.areEqual(myPackageName, packageToVerify)) {
            
            operationGranted = AppOpsHelper.checkOrNoteProxyOp(aContext, uid, permissionOp, 
                                              packageToVerify);
        } else {
            
            operationGranted = AppOpsHelper.noteProxyOpNoThrow(aContext, permissionOp, 
                                              packageToVerify);

        } //end if/else
        
        //0 means the operation is allowed
        if (operationGranted == 0) { 

            return PackageManager.PERMISSION_GRANTED; 

        } else { 

            return PackageManager.PERMISSION_DENIED_APP_OP; 

        } //end if/else
        
    }//end checkAppPermission
    
    /**
     * Checks the permission for the calling process and package.
     * 
     * @param aContext
     * @param permissionName
     * @return the result of checkAppPermission
     */
    public static int checkSelfPermission(Context aContext, 
                                          @SourceRetainedTag
                                                   String permissionName) {
        
        // Passes our own pid, uid and package, so it always goes through the own-package branch.
        return PermissionUtil.checkAppPermission
            (aContext, permissionName, Process.myPid(), Process.myUid(),
             aContext.getPackageName());
        
    }//end checkSelfPermission
    
}//end class PermissionUtil
