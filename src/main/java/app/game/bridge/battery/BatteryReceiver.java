package app.game.bridge.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.drarolix.ctl.util.AWTools;

/**
 * Receives the battery-changed broadcast and passes the level in percent to AWTools.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        AWTools.setBatteryInfo(level * 100 / scale);
    }
}
