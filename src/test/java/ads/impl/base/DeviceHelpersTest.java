package ads.impl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.elbedex.TypefaceCache;
import com.sensetime.stmobile.utils.Accelerometer;
import com.zalsaza.toolbox.camera.utils.CameraFramerateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import lanvivan.AppTestRunner;

/** Camera frame rates, device orientation from the accelerometer, and text measured for effects. */
@RunWith(AppTestRunner.class)
public class DeviceHelpersTest {
    @Test
    public void framerateFollowsTheSupportedRanges() {
        Camera.Parameters parameters = Camera.open().getParameters();
        parameters.set("preview-fps-range-values", "(15000,30000),(24000,24000),(10000,30000)");
        parameters.set("preview-fps-range", "15000,30000");
        int[] widest = CameraFramerateUtils.getMaxFpsRange(parameters);
        assertEquals(10000, widest[0]);
        assertEquals(24000, CameraFramerateUtils.setClosestFps(parameters, 24000));
        int[] set = new int[2];
        parameters.getPreviewFpsRange(set);
        assertEquals(24000, set[0]);
        parameters.set("preview-fps-range", "15000,30000");
        assertEquals(15000, CameraFramerateUtils.setClosestFps(parameters, 60000));
    }

    @Test
    public void directionFollowsGravity() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(sensor);
        AccelerometerHelper helper = new AccelerometerHelper(context);
        helper.start();
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{-9.8f, 0.5f, 0f}).build());
        assertEquals(Accelerometer.CLOCKWISE_ANGLE.Deg90.getValue(), AccelerometerHelper.readDirection());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0.2f, -9.8f, 0f}).build());
        assertEquals(Accelerometer.CLOCKWISE_ANGLE.Deg180.getValue(), AccelerometerHelper.readDirection());
        helper.stop();
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void fontFilesAreLoadedOnce() {
        assertSame(TypefaceCache.loadTypeface(RuntimeEnvironment.getApplication(), "/system/fonts/Roboto-Regular.ttf"),
                TypefaceCache.loadTypeface(RuntimeEnvironment.getApplication(), "/system/fonts/Roboto-Regular.ttf"));
    }
}
