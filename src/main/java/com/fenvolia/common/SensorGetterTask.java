/*
 * Waits for a reading from one sensor and returns it as the task result through the CallbackTask
 * life cycle. SensorGetter.doOnStart resolves the default sensor of the requested type. It starts
 * a dedicated HandlerThread and registers itself so events arrive on that thread. doAfterWait
 * unregisters the listener, and doOnEnd quits the thread's looper. Each event is copied into a
 * SensorGetterEvent and becomes the result when the optional funcToFinish accepts it.
 */
package com.fenvolia.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenvolia.common.action.Func2;

import java.util.concurrent.ExecutorService;

public class SensorGetterTask extends CallbackTask<SensorGetterTask.SensorGetterArguments, Void, SensorGetterTask.SensorGetterEvent, SensorGetterTask.SensorGetter> {
    public SensorGetterTask(SensorGetter callbackCallable) {
        super(callbackCallable);
    }

    public static class SensorGetter extends CallbackCallable<SensorGetterArguments,Void,SensorGetterEvent> implements SensorEventListener {

        private Handler handler;
        private HandlerThread handlerThread;
        private Sensor sensor;
        /**
         * Stays false when the device has no sensor of the requested type; doOnStart returns it
         * and both cleanup hooks return early on false.
         */
        boolean canUseSensor = false;

        public SensorGetter(SensorGetterArguments callbackCallableArgs) {
            super(callbackCallableArgs);
        }

        @Override
        protected boolean doOnStart(SensorGetterArguments args) {
            // A manager supplied through setSensorManager is kept; otherwise it comes from the
            // context and is stored back into the arguments.
            if (args.sensorManager == null)
                args.sensorManager = (SensorManager) args.context.getSystemService(Context.SENSOR_SERVICE);
            sensor = args.sensorManager.getDefaultSensor(args.sensorType);
            if (sensor != null)  {
                canUseSensor = true;
                // The handler passed to registerListener makes sensor callbacks run on this
                // thread, named after the sensor, rather than on the caller's looper.
                handlerThread = new HandlerThread("Sensor: " + sensor.getName());
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
                // rateUs is 0 unless setRateUs was called, and registerListener reads 0 as the
                // fastest delivery rate.
                args.sensorManager.registerListener(this, sensor, args.rateUs,handler);
            }
            return canUseSensor;
        }

        @Override
        protected void doAfterWait(SensorGetterArguments args) {
            if (!canUseSensor) return;
            if (args.sensorManager != null)
                args.sensorManager.unregisterListener(this);

        }

        @Override
        protected void doOnEnd(SensorGetterArguments args) {
            if (!canUseSensor) return;
            // quitSafely lets already queued messages run before the looper stops; the checks skip
            // a thread that has already ended.
            if (handlerThread != null && handlerThread.isAlive() && handlerThread.getLooper() != null) handlerThread.getLooper().quitSafely();
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            // Runs on the handler thread for every event until the listener is unregistered in
            // doAfterWait.
            setResultIfFuncToFinish(event, getArgs());
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        private void setResultIfFuncToFinish(final TriggerEvent event, SensorGetterArguments args) {
            setResultIfFuncToFinish(args, new SensorGetterEvent(event));
        }

        private void setResultIfFuncToFinish(final SensorEvent event, SensorGetterArguments args) {

            setResultIfFuncToFinish(args, new SensorGetterEvent(event));
        }

        /**
         * A null funcToFinish accepts the first event. If funcToFinish throws, the result is set
         * to null instead of the event.
         */
        public void setResultIfFuncToFinish(SensorGetterArguments args, SensorGetterEvent event) {
            try {
                if (args.funcToFinish == null || args.funcToFinish.call(event)) setResult(event);
            } catch (Exception e) {
                setResult(null);
            }
        }

    }

    /**
     * For sensor events values is a copy; for trigger events it refers to the event's own array.
     */
    public static class SensorGetterEvent {
        public float[] values;
        public int accuracy;

        /**
         * The clone matters because the framework may reuse a SensorEvent and its values array for
         * later events.
         */
        public SensorGetterEvent(SensorEvent sensorEvent) {
            values = sensorEvent.values.clone();
            accuracy = sensorEvent.accuracy;
        }

        public SensorGetterEvent(TriggerEvent triggerEvent) {
            values = triggerEvent.values;
            // Trigger events have no accuracy field, so Integer.MAX_VALUE is stored in its place.
            accuracy = Integer.MAX_VALUE;

        }
    }

    /**
     * Setters return this for chaining, except setExecutorService, which overrides a void base
     * method.
     */
    public static class SensorGetterArguments extends CallbackCallableArgs{
        private Context context;
        private int sensorType;
        private int rateUs;
        private Func2<SensorGetterEvent,Boolean> funcToFinish;
        private SensorManager sensorManager;
        private ExecutorService executorService;

        public SensorGetterArguments(Context context, int sensorType) {
            this.context = context;
            this.sensorType = sensorType;
        }

        public Context getContext() {
            return context;
        }

        public SensorGetterArguments setContext(Context context) {
            this.context = context;
            return this;
        }

        public SensorManager getSensorManager() {
            return sensorManager;
        }

        public SensorGetterArguments setSensorManager(SensorManager sensorManager) {
            this.sensorManager = sensorManager;
            return this;
        }

        public int getSensorType() {
            return sensorType;
        }

        public SensorGetterArguments setSensorType(int sensorType) {
            this.sensorType = sensorType;
            return this;
        }

        public int getRateUs() {
            return rateUs;
        }

        public SensorGetterArguments setRateUs(int rateUs) {
            this.rateUs = rateUs;
            return this;
        }

        public Func2<SensorGetterEvent, Boolean> getFuncToFinish() {
            return funcToFinish;
        }

        public SensorGetterArguments setFuncToFinish(Func2<SensorGetterEvent, Boolean> funcToFinish) {
            this.funcToFinish = funcToFinish;
            return this;
        }

        @Override
        public ExecutorService getExecutorService() {
            return executorService;
        }

        @Override
        public void setExecutorService(ExecutorService executorService) {
            this.executorService = executorService;
        }
    }
}
