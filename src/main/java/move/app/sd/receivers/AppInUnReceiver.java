package move.app.sd.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import move.app.sd.R;

/**
 * Declared in the manifest for apps being installed and removed; passes each such event on as
 * this app's own receiver_package broadcast, which the app manager reloads its lists on.
 */
public class AppInUnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent changed = new Intent(context.getString(R.string.receiver_package));
        changed.setPackage(context.getPackageName());
        context.sendBroadcast(changed);
    }
}
