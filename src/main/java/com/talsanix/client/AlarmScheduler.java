package com.talsanix.client;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Date;

/**
 * Scheduler for alarms.
 */
public final class AlarmScheduler {
    /** Request code used to login. */
    private static final int LOGIN_REQUEST_CODE = 100;

    /** trigger interval in ms. */
    private int intervalMs = 1000 * 60 * 5;

    /** Last trigger time in ms. */
    private long lastTriggerTime = 0;

    /** Last mark time. */
    private long lastMarkTime = 0;

    /** Latest action alarm. */
    private String timerAction;

    /**
     * Inactive state.
     */
    private boolean inactive = false;

    /** if true - we schedule alarms with Alarm Window. */
    private boolean supportsWindowAlarms = false;

    /** Static instance of Alarm Scheduler. */
    private static AlarmScheduler instance = null;

    /** Alarm manager. */
    private AlarmManager alarmManager;

    /** Context. */
    private Context context;

    /**
     * Default constructor. Initializes context and alarm manager.
     * @param context context to set
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private AlarmScheduler(final Context context) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;

        // setWindow is only used from API 19 on. Older devices fall back to set() plus a backup
        // alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.supportsWindowAlarms = true;
        }
    }

    /**
     * private method to create pending intent depending on id.
     * @param requestId request id used to create pendingIntent
     * @return new pending intent
     */
    private PendingIntent createPendingIntent(final int requestId) {
        // Class and action, together with the request code, identify the alarm. Codes 0 and 1 give
        // two distinct PendingIntents. With FLAG_UPDATE_CURRENT a repeated set() with the same
        // code replaces the earlier alarm instead of adding one.
        Intent intent = new Intent(this.context, PlacerReceiver.class);
        intent.setAction("com.talsanix.action.TIMER_TRIGGER");
        return PendingIntent.getBroadcast(this.context, requestId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * get static instance of Alarm scheduler to refer all access to
     * the singleton.
     * @param context context to initialize it with
     * @return static instance of the scheduler
     */
    public static AlarmScheduler getInstance(final Context context) {
        // The context only matters on first creation. Later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    /**
     * Cancel all alarms.
     */
    public static void cancelAll() {
        if (instance != null) {
            instance.cancelAlarms();
        }
        // Cleared even when already null, so the next getInstance builds a fresh scheduler with
        // reset trigger and mark times.
        instance = null;
    }

    /**
     * Get time after last trigger.
     *
     * @return time in ms
     */
    private long getTimeSinceTrigger() {
        // Wall clock. Before the first scheduleAlarmsAndMark, lastTriggerTime is 0, so this
        // returns the whole epoch time.
        return System.currentTimeMillis() - lastTriggerTime;
    }

    /**
     * Set a single wakeup timer alarm.
     */
    private void setWakeupAlarm() {
        PendingIntent pendingAlarmWakeup = this.createPendingIntent(0);
        this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMs, pendingAlarmWakeup);
    }

    /**
     * set timer alarms.
     *
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTimerAlarms() {
        long ts = System.currentTimeMillis();
        PendingIntent pendingAlarmWakeup = this.createPendingIntent(0);
        // ts1 is how long creating the PendingIntent took and is used only in the log.
        long ts1 = System.currentTimeMillis() - ts;
        int alarmType;

        // Uses a waking alarm when the last trigger is more than 5 s overdue (over 305000 ms with
        // the default 300000 ms interval), or in inactive mode. Before the first mark the gap is
        // huge, so the first alarm wakes.
        if (getTimeSinceTrigger() > this.intervalMs + 5000 || this.inactive) {
            alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
        } else {
            alarmType = AlarmManager.ELAPSED_REALTIME;
        }

        long ts2 = System.currentTimeMillis();
        if (this.supportsWindowAlarms) {
            // Fires between 240000 ms and 420000 ms (4 to 7 minutes) from now and always wakes the
            // device. On this path alarmType only shows in the log.
            this.alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 240000L,
                    180000L, pendingAlarmWakeup);
        } else {
            this.alarmManager.set(alarmType,
                    SystemClock.elapsedRealtime() + this.intervalMs, pendingAlarmWakeup);
            ts2 = System.currentTimeMillis() - ts2;
            // A non-waking alarm is held while the device sleeps. The waking backup with request
            // code 1 fires at 5 × interval, 25 minutes by default.
            if (alarmType == AlarmManager.ELAPSED_REALTIME) {
                // Backup wakeup alarm for the non-waking alarm.
                PendingIntent pendingAlarmWakeupBackup = this.createPendingIntent(1);
                this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 5 * this.intervalMs, pendingAlarmWakeupBackup);
            }
        }
        PlacerLog.logDebugMessage("Alarms were set. alarmType="
                        + ((alarmType == AlarmManager.ELAPSED_REALTIME) ? "RealTime" : "Wakeup")
                        + " ts= " + ts1 + " ts2=" + ts2);
    }

    /**
     * Cancel timer alarms.
     */
    private void cancelTimerAlarms() {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // cancel alarm.
        this.alarmManager.cancel(this.createPendingIntent(0));
        // The request code 1 backup is only ever set without window support, so it is only
        // cancelled in that case.
        if (!this.supportsWindowAlarms) {
            this.alarmManager.cancel(this.createPendingIntent(1));
        }
    }

    /**
     * Cancel alarms, call on service stop.
     */
    private void cancelAlarms() {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // cancel alarm.
        this.alarmManager.cancel(this.createPendingIntent(0));
        if (!this.supportsWindowAlarms) {
            this.alarmManager.cancel(this.createPendingIntent(1));
        }
        // Only the most recent action is remembered. The cancel matches it through the same class,
        // action and request code 0 used in scheduleActionAlarm.
        if (!TextUtils.isEmpty(this.timerAction)) {
            // Cancel last active action timer.
            Intent intent = new Intent(this.context, PlacerReceiver.class);
            intent.setAction(timerAction);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            this.alarmManager.cancel(pendingIntent);
        }
        // Built exactly as in scheduleLoginAlarm (PlacerService class, LOGIN action, request code
        // 100) so that cancel finds that alarm.
        Intent loginIntent = new Intent(this.context, PlacerService.class);
        loginIntent.setAction("com.talsanix.action.LOGIN");
        // Cancel login alarm.
        PendingIntent loginPendingIntent = PendingIntent.getService(context, LOGIN_REQUEST_CODE,
                loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.alarmManager.cancel(loginPendingIntent);
    }

    /**
     * Schedule action alarm.
     *
     * @param time delay in ms until the alarm fires
     * @param action event action
     */
    public final void scheduleActionAlarm(final long time, final String action) {
        // schedule Action alarm (here) and store it in timerAction for the future reference.
        Intent intent = new Intent(this.context, PlacerReceiver.class);
        intent.setAction(action);
        PendingIntent senderAction = PendingIntent.getBroadcast(this.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires time ms from now on the elapsed-realtime clock.
        this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + time, senderAction);
        // Overwritten on each call. Earlier actions with a different action string remain
        // scheduled and are no longer cancelled by cancelAlarms.
        this.timerAction = action;
    }

    /**
     * Schedule login alarm to a specific time.
     *
     * @param time time to schedule
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void scheduleLoginAlarm(final Long time) {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent intent = new Intent(this.context, PlacerService.class);
        intent.setAction("com.talsanix.action.LOGIN");
        PendingIntent loginPendingIntent = PendingIntent.getService(context, LOGIN_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // loginTime is the wall-clock target, time ms from now, and is used only in the log.
        Date loginTime = new Date(System.currentTimeMillis() + time);
        if (this.supportsWindowAlarms) {
            // The window starts 20 minutes before the target. With the default 82800000 ms (23 h)
            // it starts at 81600000 ms, 22 h 40 min from now. Below 1200000 ms the start would be
            // negative, so it moves to 2 minutes after the target.
            long startWindowTime = time - 20 * 60 * 1000;
            if (startWindowTime < 0) {
                startWindowTime = time + 2 * 60 * 1000;
            }
            this.alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + startWindowTime,
                    time - startWindowTime,
                    loginPendingIntent);
            PlacerLog.logDebugMessage("Login alarm window starts at:" + loginTime);
        } else {
            this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + time, loginPendingIntent);
            PlacerLog.logDebugMessage("Login alarm window is at:" + loginTime);
        }
    }

    /**
     * Set inactive mode. This affects the next alarm schedule.
     * @param inactiveSet set inactive to true or false
     */
    public final void setInactive(final boolean inactiveSet) {
        // Read only by setTimerAlarms on the next schedule, and only matters without window
        // support, since the window path always wakes.
        this.inactive = inactiveSet;
    }

    /**
     * Schedule timer alarms, or a single wakeup alarm when geo data is disabled.
     */
    private void scheduleRepeatingAlarm() {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // Without geo data a single waking alarm is set at intervalMs, with no backup and no
        // inactive handling.
        if (MonitorSettings.getInstance().isGeoDataEnabled()) {
            setTimerAlarms();
        } else {
            PendingIntent pendingAlarmWakeup = this.createPendingIntent(0);
            this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + intervalMs, pendingAlarmWakeup);
        }
    }

    /**
     * Schedule alarms and remember the trigger time.
     */
    public final void scheduleAlarmsAndMark() {
        scheduleRepeatingAlarm();
        // Recorded after scheduling. The next setTimerAlarms measures lateness from this moment.
        this.lastTriggerTime = System.currentTimeMillis();
    }

    /**
     * get timer from last mark.
     *
     * @return time from last mark
     */
    public final long getElapsedSinceMark() {
        // Before the first markTime this is the current epoch time, since lastMarkTime starts at
        // 0.
        return System.currentTimeMillis() - this.lastMarkTime;
    }

    /**
     * Mark time.
     */
    public final void markTime() {
        this.lastMarkTime = System.currentTimeMillis();
    }

    /**
     * Schedule enable alarm in 24 hours.
     */
    public final void scheduleEnableAlarm() {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        }
        // schedule Action alarm
        Intent intent = new Intent(this.context, PlacerReceiver.class);
        intent.setAction("com.talsanix.action.ENABLE_PLACER");
        PendingIntent senderAction = PendingIntent.getBroadcast(this.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 is shared with timer alarms, but the different action keeps this a
        // separate alarm.
        this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, senderAction);
    }

    /**
     * Place login alarm.
     */
    public final void scheduleDefaultLoginAlarm() {
        // The long cast is needed because the parameter is a boxed Long, which an int cannot box
        // into; 23 h is 82800000 ms.
        scheduleLoginAlarm((long) 23 * 60 * 60 * 1000);
    }
}
