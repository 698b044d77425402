package ads.impl.base;

import android.content.Context;

import com.sensetime.stmobile.utils.Accelerometer;

/**
 * The type Accelerometer helper.
 */
public class AccelerometerHelper {
    /**
     * Each helper owns its own sensor instance, and start and stop act only on it.
     */
    private Accelerometer accelerometer;

    /**
     * Instantiates a new Accelerometer helper.
     *
     * @param context the context
     */
    public AccelerometerHelper(Context context) {
        accelerometer = new Accelerometer(context);
    }

    /**
     * Start.
     */
    public void start() {
        accelerometer.start();
    }

    /**
     * Stop.
     */
    public void stop() {
        accelerometer.stop();
    }

    /**
     * Read direction int.
     *
     * @return the int
     */
    public static int readDirection() {
        // This is static, so it can be called without a helper instance.
        return Accelerometer.getDirection();
    }

}
