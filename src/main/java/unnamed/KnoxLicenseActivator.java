/*
 * Runs licence activation as an AsyncTask. The constructor opens the app's SQLite parameter store,
 * onPreExecute shows a cancellable progress dialog, doInBackground makes the app a device admin
 * and then activates the free (ELM) and paid (SKL) keys read from ParamStore, and onPostExecute
 * shows a final status dialog. The background thread and the UI share the resultCode field: the
 * background side clears it, sends a request and polls it, while the cancel button and the two
 * BroadcastReceivers fill it in. Failures set elmError or sklError, and the status dialog then
 * offers to store a different key and restart the app.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import br.com.dormevex.knox.SampleAdminReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KnoxLicenseActivator extends AsyncTask {
   public Context context;
   public DeviceAdminManager licenseManager;
   public KnoxLicenseActivator.KnoxLicenseReceiver knoxReceiver;
   public KnoxLicenseActivator.ElmLicenseReceiver elmReceiver;
   public ComponentName adminComponent;
   public final int statusFlag = 1;
   public final String defaultDeviceId = "000000000000000";
   /**
    * Set only by the constructor; if opening the database throws, these stay null and the error is
    * only logged.
    */
   public volatile DbSession licenseStore;
   public volatile SQLiteDatabase database;
   public final int maxResponseWaitCount = 120;
   public final int maxInternetWaitCount = 24;
   /**
    * Set when the paid step ends in failure; showStatusDialog then adds a button to edit the paid
    * key.
    */
   public boolean sklError;
   /**
    * Set when a free key fails or none is stored; it does not stop the paid step from running.
    */
   public boolean elmError;
   public ProgressDialog progressDialog = null;
   /**
    * Value shared between threads: empty means no answer yet, "1" success, "3" cancelled by the
    * user, "4" local timeout, and any other value is an error code delivered by a receiver. It is
    * written from the UI thread and the receivers, and read by the background polling loop.
    */
   public String resultCode = "";
   /**
    * Decides whether showFinalStatus dismisses the progress dialog; it starts true and is set
    * again on most exit paths of activateKnoxLicenses.
    */
   public boolean finished = true;
   /**
    * Final text shown by showStatusDialog.
    */
   public String message = "";
   /**
    * Detail text built by setErrorMessage from resultCode.
    */
   public String statusMessage = "";

   /**
    * Static accessors take the instance explicitly; the anonymous listeners and runnables below
    * use them to reach this object's state.
    */
   public static Context getContext(KnoxLicenseActivator $this) {
      return $this.context;
   }

   public static ComponentName getAdminComponent(KnoxLicenseActivator $this) {
      return $this.adminComponent;
   }

   public static ProgressDialog getProgressDialog(KnoxLicenseActivator $this) {
      return $this.progressDialog;
   }

   public static String getMessage(KnoxLicenseActivator $this) {
      return $this.message;
   }

   public static boolean isElmError(KnoxLicenseActivator $this) {
      return $this.elmError;
   }

   public static boolean isSklError(KnoxLicenseActivator $this) {
      return $this.sklError;
   }

   public static void storeValue(KnoxLicenseActivator $this, int dataType, int subtype, String value) {
      $this.persistValue(dataType, subtype, value);
   }

   public static void editLicense(KnoxLicenseActivator $this, String type) {
      $this.showLicenseErrorDialog(type);
   }

   /**
    * Relaunches the app's launcher activity in a fresh task and then ends the process with exit
    * code 0, so nothing after this call runs. The package must have a launch intent, because
    * getLaunchIntentForPackage returns null otherwise and the chained getComponent call would
    * throw.
    */
   public static void restartApp(Context appContext) {
      Intent mStartActivity = Intent.makeRestartActivityTask(appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()).getComponent());
      appContext.startActivity(mStartActivity);
      Runtime.getRuntime().exit(0);
   }

   public static void log(String message) {
      Log.i("jATMobileCommSvc", "*** ProcessLicenceActivationManagement: " + message);
   }

   /**
    * Returns true only when an active network exists and reports itself connected; a null active
    * network counts as offline.
    */
   public final boolean isNetworkConnected() {
      ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      return (networkInfo != null) && (networkInfo.isConnected());
   }

   /**
    * Writes the parameter and then signals a change for that data type. Only NumberFormatException
    * is caught, so any other exception from ParamStore reaches the caller.
    */
   public final void persistValue(int dataType, int subtype, String value) {
      try {
         ParamStore.setValue(dataType, subtype, value);
         ParamStore.notifyChange(12, (long)dataType, null);
      } catch (NumberFormatException ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Background body of the task. It first makes the app a device admin, then handles the free
    * keys (parameter 477, type 0) and finally the paid keys (parameter 481, type 1); both lists
    * are separated by semicolons. A free key failure only records elmError and moves on. The paid
    * step decides the return value: true when a paid key activates or enableAdb() returns true,
    * false on cancel, timeout, lost internet or a paid failure.
    */
   public Boolean activateKnoxLicenses(Void... parms) {
      // resultCode is cleared before the admin request so the wait below sees only a fresh answer;
      // if the app is already an admin, ensureDeviceAdmin sets it to "1" at once.
      this.setResult("");
      this.updateProgress("Incluindo app como administrador do dispositivo...", false);
      this.licenseManager = new DeviceAdminManager(this.context);
      this.ensureDeviceAdmin();
      if (!this.waitForActivationResponse()) {
         // A "3" from the cancel button gives the cancel message; any other failure, including the
         // "4" timeout, gives the timeout message.
         this.message = this.getResult().equals("3") ? "O processo de inclusão do app como administrador do dispositivo foi cancelado pelo usuário." : "Esgotou o tempo de espera para a inclusão do app como administrador do dispostivo";
         this.elmError = false;
         this.sklError = false;
         this.finished = true;
         return false;
      } else {
         this.updateProgress("Sucesso...app é adm do dispositivo...", true);
         this.setResult("");
         String storedLicenses;
         // The free key step runs only when enableGps() returns false; otherwise it is reported as
         // already active and skipped.
         if (!this.licenseManager.enableGps()) {
            storedLicenses = ParamStore.getValue(477, 1);
            if (!storedLicenses.equals("") && !storedLicenses.equals("")) {
               // Example: "A;B" splits into two keys and takes the loop; a single key "A" gives
               // length 1 and takes the single-key branch.
               String[] freeLicenses = storedLicenses.split(";");
               if (freeLicenses.length > 1) {
                  this.updateProgress("Existe mais de uma licença Knox gratuita cadastrada na base de dados.", false);

                  // Every free key is tried in turn. A success does not end the loop and a failure
                  // only sets elmError, but a missing internet connection ends the whole task with
                  // false.
                  for (String license : freeLicenses) {
                     // the last 26 characters of the key are masked before being shown
                     this.updateProgress("Solicitando ativação da licença Knox gratuita...\n\n" + license.replaceFirst(".{26}$", "@@@@@@@@@@@@@@@@@@@@@@@@@@") + "\nÉ NECESSÁRIO ACESSO À INTERNET PARA CONCLUIR A ATIVAÇÃO", true);
                     if (!this.waitForInternet()) {
                        this.message = "É necessário acesso a internet para a ativaçãodas licenças Samsung Knox!";
                        this.sklError = false;
                        this.elmError = false;
                        this.finished = true;
                        return false;
                     }

                     // Cleared before each request so the next wait sees only this key's answer.
                     this.setResult("");
                     this.licenseManager.activateLicense2(0, license);
                     if (!this.waitForActivationResponse()) {
                        this.elmError = true;
                        this.setErrorMessage("ELM");
                        this.updateProgress("Houve um problema ao tentar ativar a licença: \n" + this.statusMessage, true);
                     } else {
                        this.updateProgress("Licença Knox gratuita ativada com sucesso!", true);
                     }
                  }

                  try {
                     // A single pause after all free keys, before the paid step starts.
                     Thread.sleep(Timing.multiLicensePauseMs);
                  } catch (InterruptedException ex) {
                     ex.printStackTrace();
                  }
               } else {
                  this.updateProgress("Solicitando ativação da licença Knox gratuita...\n\nÉ NECESSÁRIO ACESSO À INTERNET PARA CONCLUIR A ATIVAÇÃO", false);
                  if (!this.waitForInternet()) {
                     this.message = "É necessário acesso a internet para a ativaçãodas licenças Samsung Knox!";
                     this.sklError = false;
                     this.elmError = false;
                     this.finished = true;
                     // Unlike the multi-key branch, this internet timeout also removes the admin
                     // rights granted earlier.
                     this.licenseManager.removeAdminIfActive();
                     return false;
                  }

                  // Relies on the clear of resultCode made after the admin step, so the wait below
                  // reads this request's answer.
                  this.licenseManager.activateLicense2(0, storedLicenses);
                  if (!this.waitForActivationResponse()) {
                     this.elmError = true;
                     this.setErrorMessage("ELM");
                     this.updateProgress("Houve um problema ao tentar ativar a licença: \n" + this.statusMessage, true);

                     try {
                        // Extra pause after a failed single free key, before the task moves on to
                        // the paid step.
                        Thread.sleep(Timing.retryDelayMs);
                     } catch (InterruptedException ex) {
                        ex.printStackTrace();
                     }
                  } else {
                     this.updateProgress("Licença Knox gratuita ativada com sucesso!", true);
                  }
               }
            } else {
               // No free key is stored: the flag is set, but the task still goes on to the paid
               // keys.
               this.elmError = true;
               this.updateProgress("Licença Knox gratuita não cadastrada no banco de dados", true);
               this.setResult("");
            }
         } else {
            this.updateProgress("Licença Knox gratuita já ativada no dispositivo", true);
            this.setResult("");
         }

         // The paid step runs only when enableAdb() returns false; when it returns true, code 430
         // is recorded and the task ends with success.
         if (!this.licenseManager.enableAdb()) {
            storedLicenses = ParamStore.getValue(481, 1);
            if (!storedLicenses.equals("") && !storedLicenses.equals("")) {
               String[] paidLicenses = storedLicenses.split(";");
               if (paidLicenses.length > 1) {
                  this.updateProgress("Existe mais de uma licença Knox paga cadastrada na base de dados.", false);

                  // Keys are tried until one succeeds, and a success ends the task with true. A
                  // failed key that is not the last one waits and moves on; a failure on the last
                  // key ends the task with false and removes admin rights. The last-key test
                  // compares text, so an earlier entry equal to the last key also ends the loop on
                  // failure.
                  for (String license : paidLicenses) {
                     this.updateProgress("Solicitando ativação da licença Knox paga...\n\n" + license.replaceFirst(".{26}$", "@@@@@@@@@@@@@@@@@@@@@@@@@@") + "\nÉ NECESSÁRIO ACESSO À INTERNET PARA CONCLUIR A ATIVAÇÃO", true);
                     if (!this.waitForInternet()) {
                        this.message = "É necessário acesso a internet para a ativaçãodas licenças Samsung Knox!";
                        this.sklError = false;
                        this.elmError = false;
                        this.finished = true;
                        return false;
                     }

                     this.setResult("");
                     this.licenseManager.activateLicense2(1, license);
                     if (!this.waitForActivationResponse()) {
                        this.setErrorMessage("SKL");
                        this.updateProgress("Houve um problema ao tentar ativar a licença Knox paga: \n" + this.statusMessage, true);
                        if (!license.equals(paidLicenses[paidLicenses.length - 1])) {
                           try {
                              Thread.sleep(Timing.retryDelayMs);
                           } catch (InterruptedException ex) {
                              ex.printStackTrace();
                           }
                           continue;
                        }

                        this.finished = true;
                        this.sklError = true;
                        this.message = "Houve um erro ao tentar ativar a licença Knox paga! \n Por favor verificar! ";
                        if (license.equals(paidLicenses[paidLicenses.length - 1])) {
                           this.licenseManager.removeAdminIfActive();
                        }

                        return false;
                     }

                     // Success path: write the code to parameter 430, append this device's
                     // activation entry to parameter 476, then report.
                     this.persistValue(430, 1, DeviceAdminManager.LicenseCodes.INSTANCE.getCODE_1());
                     this.saveActivationTimestamp();
                     this.message = "Licença Knox paga ativada com sucesso!";
                     this.updateProgress("Licença Knox paga ativada com sucesso!", true);
                     this.finished = true;
                     return true;
                  }
               } else {
                  this.updateProgress("Solicitando ativação da licença Knox paga...\n\n" + storedLicenses.replaceFirst(".{26}$", "@@@@@@@@@@@@@@@@@@@@@@@@@@") + "\nÉ NECESSÁRIO ACESSO À INTERNET PARA CONCLUIR A ATIVAÇÃO", true);
                  if (!this.waitForInternet()) {
                     this.message = "É necessário acesso a internet para a ativaçãodas licenças Samsung Knox!";
                     this.sklError = false;
                     this.elmError = false;
                     this.finished = true;
                     return false;
                  }
                  this.setResult("");
                  this.licenseManager.activateLicense2(1, storedLicenses);
                  // A single paid key has no fallback: a failure ends the task and removes admin
                  // rights.
                  if (!this.waitForActivationResponse()) {
                     this.setErrorMessage("SKL");
                     String errorText = "Houve um problema ao tentar ativar a licença Knox paga: \n" + this.statusMessage;
                     this.sklError = true;
                     this.finished = true;
                     this.message = errorText;
                     this.updateProgress(errorText, true);
                     this.licenseManager.removeAdminIfActive();
                     return false;
                  }

                  this.persistValue(430, 1, DeviceAdminManager.LicenseCodes.INSTANCE.getCODE_1());
                  this.saveActivationTimestamp();
                  this.message = "Licença Knox paga ativada com sucesso!";
                  this.updateProgress("Licença Knox paga ativada com sucesso!", true);
                  this.finished = true;
                  return true;
               }

               return false;
            }

            // Reached when no paid key is stored; admin rights are removed and the task fails.
            this.updateProgress("Licença Knox paga não cadastrada no banco de dados.", true);
            this.setResult("");
            this.message = "Licença Knox paga não cadastrada no banco de dados.";
            this.finished = true;
            this.sklError = true;
            this.licenseManager.removeAdminIfActive();
            return false;
         } else {
            // Already active: code 430 is still written, but no activation request is sent and no
            // timestamp entry is added.
            this.persistValue(430, 1, DeviceAdminManager.LicenseCodes.INSTANCE.getCODE_1());
            this.updateProgress("Licença Knox paga já ativada no dispositivo", true);
            this.message = "Licença Knox paga já ativada no dispositivo";
            this.setResult("");
            this.finished = true;
            return true;
         }
      }
   }

   /**
    * Builds the receivers, the admin component and the progress dialog. It then opens the app's
    * SQLite database read-write (flag 0) at a fixed path and initialises ParamStore with it. Any
    * exception is only logged, so every field after the failing step stays null.
    */
   public KnoxLicenseActivator(Context context) {
      try {
         this.context = context;
         this.knoxReceiver = new KnoxLicenseActivator.KnoxLicenseReceiver();
         this.elmReceiver = new KnoxLicenseActivator.ElmLicenseReceiver();
         this.adminComponent = new ComponentName(this.context, SampleAdminReceiver.class);
         this.progressDialog = new ProgressDialog(this.context);
         this.database = SQLiteDatabase.openDatabase("/data/data/br.com.dormevex.jatmobilecommsvc/databases/jATMobileComm.sqlite", null, 0);
         this.licenseStore = new SqlConnectionImpl(this.database);
         ParamStore.init("br.com.dormevex.jatmobilecommsvc", this.licenseStore);
      } catch (Exception ex) {
         log("ProcessLicenceActivationManagement: " + ex.getMessage());
      }

   }

   /**
    * Up to API 28 this returns the telephony device ID; on newer versions it uses the last 15
    * characters of the secure Android ID. Any exception, including an Android ID shorter than 15
    * characters, is logged and yields an empty string. Spaces are removed from an ID that was
    * found.
    */
   public String getDeviceId2() {
      String deviceId = null;

      try {
         String id;
         if (Build.VERSION.SDK_INT <= 28) {
            // getDeviceId needs phone-state permission; a SecurityException here is caught by the
            // outer catch.
            id = ((TelephonyManager)this.context.getSystemService("phone")).getDeviceId();
            deviceId = id;
         } else {
            try {
               String Android_ID = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
               id = Android_ID.substring(Android_ID.length() - 15);
               deviceId = this.defaultDeviceId.substring(id.length()) + id;
            } catch (Exception ex) {
               log("Exception: " + ex.toString());
            }
         }
      } catch (Exception ex) {
         log("Exception: " + ex.toString());
      }

      return deviceId != null ? deviceId.replace(" ", "") : "";
   }

   public String getResult() {
      return this.resultCode;
   }

   /**
    * Turns the numeric resultCode into statusMessage for the given key kind. resultCode must parse
    * as an integer, which holds for "3", "4" and the receiver codes set in this class. Example:
    * "702" with "SKL" gives "SKL: License quantity exhausted"; "-1" with "ELM" falls to the
    * default and gives "ELM Generic error. Code: -1 .".
    */
   public final void setErrorMessage(String initials) {
      switch(Integer.parseInt(this.getResult())) {
         case 3:
            this.statusMessage = initials + " O processo foi cancelado pelo usuário";
            break;
         case 4:
            this.statusMessage = initials + ": Timeout no aguardo da liberação da licença";
            break;
         // Codes 101 to 601 read a string resource through the Activity context, the first ID for
         // SKL and the second for any other kind; context must be an Activity.
         case 101:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689559 : 2131689545);
            break;
         case 102:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689561 : 2131689547);
            break;
         case 201:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689554 : 2131689540);
            break;
         case 203:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689555 : 2131689541);
            break;
         case 204:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689553 : 2131689539);
            break;
         case 205:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689558 : 2131689544);
            break;
         case 206:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689563 : 2131689546);
            break;
         case 301:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689551 : 2131689537);
            break;
         case 401:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689552 : 2131689538);
            break;
         case 501:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689556 : 2131689542);
            break;
         case 502:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689557 : 2131689543);
            break;
         case 601:
            this.statusMessage = ((Activity)this.context).getString(initials.equals("SKL") ? 2131689562 : 2131689548);
            break;
         case 702:
            this.statusMessage = initials + ": License quantity exhausted";
            break;
         default:
            this.statusMessage = String.format(initials + " Generic error. Code: %s .", this.getResult());
            break;
      }
   }

   /**
    * If the first check fails, it waits 5 ms. It always returns the result of the second check.
    */
   public final boolean isInternetAvailable() {
      boolean found = false;
      if (!this.isNetworkConnected()) {
         try {
            Thread.sleep(5L);
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }

      if (this.isNetworkConnected()) {
         found = true;
      }

      return found;
   }

   /**
    * Runs on the background thread; the Boolean from activateKnoxLicenses is passed on to
    * onPostExecute.
    */
   @Override
   public Object doInBackground(Object[] params) {
      return this.activateKnoxLicenses();
   }

   @Override
   public void onPostExecute(Object result) {
      this.showFinalStatus((Boolean)result);
   }

   /**
    * Runs on the UI thread before the background work. The cancel button writes "3" into
    * resultCode, which ends any wait in progress; the admin step and setErrorMessage report that
    * value as a user cancel.
    */
   @Override
   public void onPreExecute() {
      if (this.progressDialog == null) {
         this.progressDialog = new ProgressDialog(this.context);
      }

      this.progressDialog.setTitle("");
      this.progressDialog.setMessage("Iniciando a ativação do Knox...");
      this.progressDialog.setButton(-2, "Cancelar", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            KnoxLicenseActivator.this.setResult("3");
         }
      });
      this.progressDialog.setCanceledOnTouchOutside(false);
      this.progressDialog.show();
   }

   /**
    * Asks for a different key after a failure and adds it to parameter 477 for ELM, or to 481 for
    * any other kind. With two or more stored keys, the new key is appended only if it is not
    * already there, and the app then restarts. With no stored key, the new key is stored alone;
    * with exactly one, it is appended with no check and no restart. An empty entry just closes the
    * dialog, and Cancel also finishes the activity.
    */
   public final void showLicenseErrorDialog(final String initials) {
      final EditText input = new EditText(this.context);
      String message = initials.equals("ELM") ? "Erro ao ativar a licença Knox gratuita!\nPara uma licença diferente, insira abaixo e ative novamente." : "Erro ao ativar a(s) licença(s) Knox paga(s) cadastrada(s)!\nPara uma licença diferente, insira abaixo e ative novamente.";
      (new AlertDialog.Builder(this.context)).setTitle("Status da ativação do Knox").setMessage(message).setIcon(R.drawable.sefaz).setView(input).setCancelable(false).setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dlg, int which) {
            String code = input.getText().toString();
            String value;
            if (initials.equals("ELM")) {
               if (!code.equals("")) {
                  value = ParamStore.getValue(477, 1);
                  // An empty stored value splits into one empty element, so it falls to the
                  // length-1 branches. Example: "A;B" plus "C" becomes "A;B;C", while "A" plus "A"
                  // becomes "A;A".
                  String[] parts = value.split(";");
                  if (parts.length > 1) {
                     int count = parts.length;
                     boolean found = false;

                     for(int index = 0; index < count; ++index) {
                        String it = parts[index];
                        if (it.equals(code)) {
                           found = true;
                        }
                     }

                     if (!found) {
                        storeValue(KnoxLicenseActivator.this, 477, 1, value + ";" + code);
                     }

                     restartApp(KnoxLicenseActivator.getContext(KnoxLicenseActivator.this));
                  } else if (value.equals("")) {
                     storeValue(KnoxLicenseActivator.this, 477, 1, code);
                  } else {
                     storeValue(KnoxLicenseActivator.this, 477, 1, value + ";" + code);
                  }
               } else {
                  dlg.dismiss();
               }
            } else if (!code.equals("")) {
               // Same handling as the free list above, applied to the paid list.
               value = ParamStore.getValue(481, 1);
               String[] parts = value.split(";");
               if (parts.length > 1) {
                  int count = parts.length;
                  boolean found = false;

                  for(int index = 0; index < count; ++index) {
                     String it = parts[index];
                     if (it.equals(code)) {
                        found = true;
                     }
                  }

                  if (!found) {
                     storeValue(KnoxLicenseActivator.this, 481, 1, value + ";" + code);
                  }

                  restartApp(KnoxLicenseActivator.getContext(KnoxLicenseActivator.this));
               } else if (value.equals("")) {
                  storeValue(KnoxLicenseActivator.this, 481, 1, code);
               } else {
                  storeValue(KnoxLicenseActivator.this, 481, 1, value + ";" + code);
               }
            } else {
               dlg.dismiss();
            }

         }
      }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ((Activity)KnoxLicenseActivator.getContext(KnoxLicenseActivator.this)).finish();
         }
      }).show();
   }

   /**
    * Shows the status dialog, and dismisses the progress dialog only when finished is set.
    */
   public void showFinalStatus(Boolean finalResult) {
      this.showStatusDialog();
      if (this.finished) {
         this.progressDialog.dismiss();
      }

   }

   /**
    * Called from the background thread, so the text change is posted to the UI thread. With
    * waitAfter set, the calling thread then sleeps for Timing.progressDelayMs; an interrupted
    * sleep is logged and the method returns early.
    */
   public final void updateProgress(final String msg, boolean waitAfter) {
      ((Activity)this.context).runOnUiThread(new Runnable() {
         @Override
         public void run() {
            KnoxLicenseActivator.getProgressDialog(KnoxLicenseActivator.this).setMessage(msg);
         }
      });
      if (waitAfter) {
         try {
            Thread.sleep(Timing.progressDelayMs);
         } catch (InterruptedException ex) {
            log("Run: " + ex.getMessage());
         }
      }

   }

   /**
    * Polls resultCode until it is no longer empty, sleeping Timing.pollDelayMs between checks.
    * After 120 empty checks it writes "4" and returns false, so setErrorMessage reports a timeout.
    * An interrupted sleep does not advance the counter.
    */
   public final boolean waitForActivationResponse() {
      boolean result = false;

      int counter = 0;
      while (this.getResult().equals("")) {
         try {
            if (counter >= 120) {
               this.setResult("4");
               log("Timeout para o recebimento da resposta de ativação da licença Samsung Knox. ");

               return false;
            }

            log("Timeout para o recebimento da resposta de ativação da licença Samsung Knox. " + String.valueOf(counter));
            Thread.sleep(Timing.pollDelayMs);
            ++counter;
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }

      return this.getResult() == "1" ? true : result;
   }

   public void setResult(String result) {
      this.resultCode = result;
   }

   /**
    * Builds the final dialog on the UI thread unless the activity is finishing. OK restarts the
    * app. The edit buttons appear only for the flags the task set: sklError adds the negative
    * button and elmError the neutral one, and both open showLicenseErrorDialog.
    */
   public final void showStatusDialog() {
      ((Activity)this.context).runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (!((Activity)KnoxLicenseActivator.getContext(KnoxLicenseActivator.this)).isFinishing()) {
               AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(KnoxLicenseActivator.getContext(KnoxLicenseActivator.this));
               alertDialogBuilder.setTitle("Status da ativação do Knox");
               alertDialogBuilder.setMessage(KnoxLicenseActivator.getMessage(KnoxLicenseActivator.this));
               alertDialogBuilder.setIcon(R.drawable.sefaz);
               alertDialogBuilder.setCancelable(false);
               alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     restartApp(KnoxLicenseActivator.getContext(KnoxLicenseActivator.this));
                  }
               });
               if (KnoxLicenseActivator.isSklError(KnoxLicenseActivator.this)) {
                  alertDialogBuilder.setNegativeButton("Editar licença Knox paga", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        KnoxLicenseActivator.editLicense(KnoxLicenseActivator.this, "SKL");
                        dialog.dismiss();
                     }
                  });
               }

               if (KnoxLicenseActivator.isElmError(KnoxLicenseActivator.this)) {
                  alertDialogBuilder.setNeutralButton("Editar licença Knox gratuita", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        KnoxLicenseActivator.editLicense(KnoxLicenseActivator.this, "ELM");
                        dialog.dismiss();
                     }
                  });
               }

               alertDialogBuilder.show();
            }
         }
      });
   }

   /**
    * If the admin component is already active, this sets resultCode to "1" and returns true.
    * Otherwise it starts the system add-device-admin screen from the UI thread with request code 1
    * and returns false at once; the answer must then appear in resultCode while
    * waitForActivationResponse polls.
    */
   public boolean ensureDeviceAdmin() {
      DevicePolicyManager devicePolicy = (DevicePolicyManager)this.context.getSystemService("device_policy");
      if (devicePolicy.isAdminActive(this.adminComponent)) {
         this.setResult("1");
         return true;
      }

      ((Activity)this.context).runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
               intent.putExtra("android.app.extra.DEVICE_ADMIN", getAdminComponent(KnoxLicenseActivator.this));
               ((Activity)KnoxLicenseActivator.getContext(KnoxLicenseActivator.this)).startActivityForResult(intent, 1);
            } catch (Exception ex) {
               log(ex.getMessage());
            }

         }
      });
      return false;
   }

   /**
    * Appends an entry of the form deviceId-yyyyMMddHHmmss to the semicolon-separated list in
    * parameter 476. For example, device ID X with an existing list "P" gives "P;X-" followed by
    * the 14-digit timestamp. The device ID is read from parameter 609; on first use it is computed
    * with getDeviceId2 and stored there. Any exception is printed and no entry is written.
    */
   public final void saveActivationTimestamp() {
      try {
         Date date = DateClock.now();
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
         simpleDateFormat.applyPattern("yyyyMMddHHmmss");
         String currentDate = simpleDateFormat.format(date);
         String currentActivations = ParamStore.getValue(476, 1);
         String deviceId = ParamStore.getValue(609, 1);
         if (deviceId.equals("")) {
            deviceId = this.getDeviceId2();
            this.persistValue(609, 1, deviceId);
         }

         String value = currentActivations.equals("") ? deviceId + "-" + currentDate : currentActivations + ";" + deviceId + "-" + currentDate;
         try {
            this.persistValue(476, 1, value);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Checks connectivity, retrying every Timing.retryDelayMs up to 24 times before returning
    * false. An interrupted sleep is ignored and does not count as an attempt. The final call
    * checks again, so a connection that drops at that moment gives false.
    */
   public final boolean waitForInternet() {
      int attempts = 0;

      while (!this.isInternetAvailable()) {
         try {
            if (attempts >= 24) {
               log("Timeout para a ativação da internet no dispositivo.");
               return false;
            }

            Thread.sleep(Timing.retryDelayMs);
            ++attempts;
         } catch (InterruptedException ex) {
         }
      }

      return this.isInternetAvailable();
   }

   /**
    * Receives free-key status broadcasts and writes the outcome to resultCode. Error code 0
    * becomes "1", any other code is stored as its number, and a missing extra yields -1. Null
    * intents and null actions are only logged, and other actions are ignored.
    */
   public class ElmLicenseReceiver extends BroadcastReceiver {
      public int defaultErrorCode = -1;

      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent == null) {
            KnoxLicenseActivator.log("ElmReceiver" + context.getString(R.string.receiver_launch_unknown_intent_action));
         } else {
            String intentAction = intent.getAction();
            if (intentAction == null) {
               KnoxLicenseActivator.log("ElmReceiver" + context.getString(R.string.receiver_launch_null_intent));
            } else if (intentAction.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
               int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", this.defaultErrorCode);
               if (errorCode == 0) {
                  KnoxLicenseActivator.this.setResult("1");
                  KnoxLicenseActivator.log("ElmReceiver" + context.getString(R.string.receiver_elm_success));
               } else {
                  KnoxLicenseActivator.this.setResult(String.valueOf(errorCode));
                  KnoxLicenseActivator.log("ElmReceiver" + String.format("ELM activated not successfully. Code %d.", Integer.valueOf(errorCode)));
               }
            }
         }

      }
   }

   /**
    * Same as ElmLicenseReceiver, but it handles the paid-key status action and extra and logs with
    * the paid-key prefix.
    */
   public class KnoxLicenseReceiver extends BroadcastReceiver {
      public int defaultErrorCode = -1;

      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent == null) {
            KnoxLicenseActivator.log("KlmReceiver: " + context.getString(R.string.receiver_launch_unknown_intent_action));
         } else {
            String intentAction = intent.getAction();
            if (intentAction == null) {
               KnoxLicenseActivator.log("KlmReceiver: " + context.getString(R.string.receiver_launch_null_intent));
            } else if (intentAction.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
               int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", this.defaultErrorCode);
               if (errorCode == 0) {
                  KnoxLicenseActivator.this.setResult("1");
                  KnoxLicenseActivator.log("KlmReceiver: " + context.getString(R.string.receiver_klm_success));
               } else {
                  KnoxLicenseActivator.this.setResult(String.valueOf(errorCode));
                  KnoxLicenseActivator.log("KlmReceiver: " + String.format("SKL activated not successfully. Code: %d.", Integer.valueOf(errorCode)));
               }
            }
         }

      }
   }
}
