// Stand-in for the game Free Fire (package com.dts.freefireth), a host program that can't be had:
// its main activity, which the virtual-space engine starts in this process, and the match state
// that the game's plug-in reports through NativeEngine.nativeInvokePluginMethod: getNativeData
// answers the state as JSON, setSensitivity makes the game read the preset file again. The game
// is played by calling its methods (landing, moving, the minimap, the circle, the settings panel and
// the backpack, whose opening and closing the game's hook tells the overlay through FFNative, as it
// tells the recorder of a highlight, the win and the match's end).
package com.dts.freefireth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFSensitivityListener;
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.FFNative;
import com.lody.virtual.client.NativeEngine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FFMainActivity extends Activity {
    private int mapType = 1001;
    private int minMapOpenState;
    private float runCircleProgress = -1f;
    private float safeDistance = -1f;
    /** The player's position; (0, 0, 0) while not in a match. */
    private float userX, userY, userZ;
    /** The game's sensitivities (general, red dot, 2x, 4x, AWM), from the last preset read. */
    private final int[] sensitivity = new int[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        NativeEngine.setPlugin(this::invokePlugin);
    }

    @Override
    protected void onDestroy() {
        NativeEngine.setPlugin(null);
        super.onDestroy();
    }

    private synchronized String invokePlugin(String jsonCall) {
        try {
            switch (new JSONObject(jsonCall).optString("method")) {
                case "getNativeData":
                    return new JSONObject().put("mapType", mapType).put("minMapOpenState", minMapOpenState)
                            .put("runCircleProgress", runCircleProgress).put("safeDistance", safeDistance)
                            .put("coordinate", new JSONObject().put("userX", userX).put("userY", userY).put("userZ", userZ))
                            .toString();
                case "setSensitivity":
                    readSensitivity();
                    return "";
                default:
                    return "";
            }
        } catch (JSONException e) {
            return "";
        }
    }

    /** The preset file: five big-endian ints, then the preset's name. */
    private void readSensitivity() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(FFSensitivityListener.Companion.getSensitivityFileLazy()))) {
            for (int i = 0; i < sensitivity.length; i++) {
                sensitivity[i] = in.readInt();
            }
        } catch (IOException e) {
            // an empty or short file leaves the game's settings as they were
        }
    }

    /** Lands on a map at a position: the match begins. */
    public synchronized void startMatch(int map, float x, float y, float z) {
        mapType = map;
        moveTo(x, y, z);
    }

    public synchronized void moveTo(float x, float y, float z) {
        userX = x;
        userY = y;
        userZ = z;
    }

    public synchronized void openMinimap(boolean open) {
        minMapOpenState = open ? 1 : 0;
    }

    public synchronized void updateCircle(float progress, float distance) {
        runCircleProgress = progress;
        safeDistance = distance;
    }

    /** Back in the lobby. */
    public synchronized void endMatch() {
        moveTo(0f, 0f, 0f);
        minMapOpenState = 0;
    }

    /** A highlight in the match (a kill): the game's hook tells the recorder. */
    public void highlight() {
        FFNative.onGameHighlight();
    }

    /** The match is won. */
    public void win() {
        FFNative.onGameWin();
    }

    /** The match is over (the results screen): the recorder ends. */
    public void finishMatch() {
        FFNative.onGameEnd();
    }

    /** The game's sensitivity settings panel opens: its hook tells the overlay. */
    public void openSettings() {
        FFNative.showSensitivityTip();
    }

    public void closeSettings() {
        FFNative.onSettingDialogClose();
    }

    /** The backpack screen covers the match: the game's hook tells the overlay. */
    public void openBackpack() {
        FFNative.onPackageOpen();
    }

    public void closeBackpack() {
        FFNative.onPackageClose();
    }

    public synchronized int[] getSensitivity() {
        return sensitivity.clone();
    }
}
