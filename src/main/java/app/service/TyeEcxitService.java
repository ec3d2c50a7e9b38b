/*
 * Handles control intents by their action. Logout clears cookies on a new thread. The clear action
 * resets the static isStopped flag, and the stop action sets it, calls TycApplication.exit() and
 * stops this service. A null intent, or one with no action, does nothing beyond the default
 * return.
 */
package app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import paipaile.sokuba.zj.TycApplication;

public class TyeEcxitService extends Service {
    /**
     * Static, so code anywhere in the process can read the last stop or clear request without
     * binding to the service.
     */
    public static boolean isStopped = false;

    public static void startLogout(Context context) {
        Intent intent = new Intent(context, TyeEcxitService.class);
        intent.setAction("ACTION.LOGINOUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                final String action = intent.getAction();
                if (action.equals("ACTION.LOGINOUT")) {
                    // Cookie removal runs on its own thread, so it stays off the main thread that
                    // delivers this call.
                    Thread thread = new Thread(new LogoutTask(this));
                    thread.start();
                } else if (action.equals("ACTION.TYD_CLEAR")) {
                    isStopped = false;
                } else if (action.equals("ACTION.TYD_STOP")) {
                    isStopped = true;
                    TycApplication.exit();
                    stopSelf();
                } else if (action.equals("ACTION.TYD_STATUS")) {
                    int id = intent.getIntExtra("id", 0);
                    String pkgName = intent.getStringExtra("packageName");
                    int status = intent.getIntExtra("status", 1);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
