package communication;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The flag, timer and period are static, so all instances share one polling loop.
 */
public class LoopGetInformation  {
    /**Declaring the class variables*/
    private static boolean DEBUG = false;
    public static String TAG = "LoopGetInformation";

    private static boolean RealTimeMeasurementStarted = false;
    public static Timer timer = null;
    public static  int g_mseconds = 0;

    /**
     * Schedules a single run after mseconds; each run schedules the next while started, which
     * gives repeated polling.
     */
    public synchronized void Start(int mseconds){
        // store the timer period for later reference
        setRealTimeMeasurementStarted(true);
        g_mseconds = mseconds;
        // start timer
        timer = new Timer();
        timer.schedule(new GetInfoTask(), g_mseconds);
    }

    /**
     * Timer.cancel discards the pending run; resuming takes another Start, which creates a new
     * Timer.
     */
    public synchronized void Stop(){
        if (isRealTimeMeasurementStarted()){
            setRealTimeMeasurementStarted(false);
            g_mseconds = 0;
            timer.cancel(); //Terminate the timer thread

        }
    };

    public boolean isRealTimeMeasurementStarted(){
        return RealTimeMeasurementStarted;
    };

    private static void setRealTimeMeasurementStarted(boolean started){
        RealTimeMeasurementStarted = started;
    };

    class GetInfoTask extends TimerTask {
        // the timer this task was scheduled on; once the loop is stopped it schedules no more
        private final Timer owner = timer;

        public void run() {
            if(DEBUG)
                Log.d(TAG,"Time's up!%n");
            if (isRealTimeMeasurementStarted()) {
                // Rescheduling before the Modbus call makes the delay count from the start of this
                // run. It takes Stop's lock, so it never schedules on a cancelled timer.
                synchronized (LoopGetInformation.this) {
                    if (owner == timer && isRealTimeMeasurementStarted())
                        timer.schedule(new GetInfoTask(), g_mseconds);
                }
                try {
                    if (ModbusInterface.isInitialized()) {
                        CommunicationService.Modbus_RealTimeMeasurementDone();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Modbus_GetPresentRecord failed", e);
                    Stop();
                }
            }
        }
        public void Stop(){
            setRealTimeMeasurementStarted(false);
            g_mseconds = 0;
            timer.cancel(); //Terminate the timer thread
        };
    }
}
