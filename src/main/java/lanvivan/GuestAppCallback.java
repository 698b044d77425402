package lanvivan;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFSensitivityListener;
import com.lody.virtual.client.core.AppCallback;

import ads.impl.base.FreeFireConstantsKt;
import ads.impl.base.VirtualWindow;

/**
 * The app's hooks into the guest apps that the virtual-space engine runs (set at the app's start):
 * each guest's process gets its VirtualWindow (the in-game overlay) and the sensitivity listener,
 * and the launch's "initParam" (the checked assists, the record option, the chosen sensitivity
 * preset) is handed to the in-game side.
 */
public class GuestAppCallback implements AppCallback {
    private Application guest;

    @Override
    public void afterApplicationCreate(String packageName, String processName, Application application) {
        guest = application;
        new VirtualWindow(packageName, application);
        application.registerReceiver(new FFSensitivityListener(), new IntentFilter(FFSensitivityListener.BROADCAST_ACTION));
    }

    @Override
    public void onArguments(String packageName, int userId, Bundle arguments) {
        if (!"initParam".equals(arguments.getString(FreeFireConstantsKt.METHOD_KEY))) {
            return;
        }
        MultiProcessSharedPref prefs = MultiProcessSharedPref.Companion.getInstance();
        prefs.putString(FreeFireConstantsKt.GAME_ASSIST_CHECKED_ID_KEY, arguments.getString("assistCheckIds"));
        prefs.putInt(FreeFireConstantsKt.GAME_RECORD_OPTION_KEY, arguments.getInt(FreeFireConstantsKt.GAME_RECORD_OPTION_KEY, 1));
        byte[] sensitivity = arguments.getByteArray(FFSensitivityListener.KEY_DATA);
        if (sensitivity != null && guest != null) {
            guest.sendBroadcast(new Intent(FFSensitivityListener.BROADCAST_ACTION).putExtra(FFSensitivityListener.KEY_DATA, sensitivity));
        }
    }
}
