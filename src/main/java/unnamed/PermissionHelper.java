/*
 * Decides which Android runtime permissions the app needs on the current API level, checks whether
 * they are granted, and asks for them. The required list swaps the storage permissions for media
 * audio from API 33 on and adds notifications there. Blank entries are removed before every check
 * or request. Write-settings access is separate: checkAllPermissions also requires it, and
 * openWriteSettings opens the system screen for granting it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import br.com.dormevex.activities.MainActivity;

public final class PermissionHelper {

  public static final PermissionHelper instance = new PermissionHelper();
  
  /**
   * Below API 33 the last entry is blank and is dropped by filterPermissions; from API 33 on, the
   * first two entries are the same permission.
   */
  public static String[] requiredPermissions = new String[] { Build.VERSION.SDK_INT < 33 ? "android.permission.READ_EXTERNAL_STORAGE" : "android.permission.READ_MEDIA_AUDIO", Build.VERSION.SDK_INT < 33 ? "android.permission.WRITE_EXTERNAL_STORAGE" : "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", Build.VERSION.SDK_INT >= 33 ? "android.permission.POST_NOTIFICATIONS" : "" };

  /**
   * Returns false when the list is empty or any permission is denied. If an exception occurs, the
   * result reached so far is returned, so it can be true after some permissions passed.
   */
  public final boolean hasPermissions(Context pContext) {
    boolean result = false;
    try
    {
      for (String permission : getRequiredPermissions()) {
        if (ContextCompat.checkSelfPermission(pContext, permission) != PackageManager.PERMISSION_GRANTED) {
        	logMessage(permission + ": denied!");
        	logMessage("request permissions.");
          return false;
        }
        result = true;
      }
    } catch (Exception ex){
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Counts the first-run option as configured when its stored value, read from store 1 under a key
   * taken from resources, is not empty.
   */
  public boolean isStringConfigured(Context pContext) {
  	OptionStore settings = OptionStore.instance;
  	String optionKey = pContext.getString(R.string.first_run_option_key);
    String value = settings.getValue(1, optionKey, "", pContext);
    return !Objects.equals(value, "");
  }
  
  /**
   * Unlike hasPermissions, an empty permission list still passes, but write-settings access is
   * always required as well.
   */
  public boolean checkAllPermissions(Context pContext) {
  	logMessage("Check Permissions!");
  	for (String permission : getRequiredPermissions()) {
  		if (ContextCompat.checkSelfPermission(pContext, permission) != PackageManager.PERMISSION_GRANTED) {
  			logMessage(permission + " denied!");
  			return false;
  		}
  		logMessage(permission + " allowed!");
  	}
  	if (!Settings.System.canWrite(pContext)) {
  		return false;
  	}
  	logMessage("System Config permission allowed!");
  	return true;
  }

  public final boolean canWriteSettings(Context pContext){  	
    try
    {
      if (!Settings.System.canWrite(pContext)) {
        return false;
      }
    } catch(Exception ex) {
      ex.printStackTrace();
      return false;
    }
    
    return true;
  }

  public final String[] getRequiredPermissions() { 
  	return filterPermissions(requiredPermissions);
  }

  // Drops blank entries
  public final String[] filterPermissions(String[] pPermissions) { 
  	// The array is first sized for the full input, then trimmed by copying the first i kept
  	// entries; for example, six entries with one blank give five.
  	String[] filtered = new String[pPermissions.length];
  	int i = 0;    
    for (String str : pPermissions) {
      if (str.trim().length() > 0) {
    		filtered[i] = str;
    		i++;
      }
    }
    String[] permissions = new String[i];
    System.arraycopy(filtered, 0, permissions, 0, i);
    return permissions; 
  }

  public final void requestPermissions(MainActivity pContext){ 
    String[] permissions = getRequiredPermissions();
    if (permissions.length == 0) {
      return;
    }
    try
    {
      // Request code 1 identifies this request when the activity gets the result.
      ActivityCompat.requestPermissions(pContext, permissions, 1);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }  

  public final void openWriteSettings(Context pContext, MainActivity pActivity) {
    try
    {
      Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
      intent.setData(Uri.parse("package:" + pContext.getApplicationContext().getPackageName()));
      // Request code 201 lets the activity tell this result apart from the permission request.
      ActivityCompat.startActivityForResult(pActivity, intent, 201, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public final void logMessage(String pMessage) {
  	Log.i("jATMobileCommSvc", "*** MainActivity: " + pMessage);
  }
  
  
}
