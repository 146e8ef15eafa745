/*
 * Schedules exact wake-up alarms that start SystemAlarmService for a piece of work, giving each
 * work id a stable integer system id kept in the work database. schedule reuses a stored id, or
 * draws a fresh one from a persisted counter and records it, then hands off to setAlarm;
 * cancelAlarm rebuilds the same PendingIntent so AlarmManager can match and cancel it.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import android.content.Intent;

import androidx.room.RoomDatabase;
import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemalarm.SystemAlarmService;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;
import androidx.work.impl.utils.IdGenerator;

public final class AlarmScheduler {
    public static final String TAG = Logger.tagWithPrefix("Alarms");

    /**
     * The system id doubles as the PendingIntent request code, so rescheduling the same work
     * reuses it and replaces the earlier alarm instead of adding a second one.
     */
    public static void schedule(Context context, WorkManagerImpl workManagerState, String workSpecId, long triggerAtMillis) {
        WorkDatabase workDatabase = workManagerState.getWorkDatabase();
        SystemIdInfoDao systemIdDao = workDatabase.systemIdInfoDao();
        SystemIdInfo systemIdInfo = systemIdDao.getSystemIdInfo(workSpecId);
        if (systemIdInfo != null) {
            // The old alarm is cancelled before a new one is set with the same id and the new
            // trigger time.
            cancelAlarm(systemIdInfo.systemId, context, workSpecId);
            setAlarm(context, workSpecId, systemIdInfo.systemId, triggerAtMillis);
            return;
        }
        // Take the stored id for this work and store the following one for the next call.
        int id;
        // The class lock plus the transaction keep two callers from reading the same counter value
        // and handing out one id twice.
        synchronized (IdGenerator.class) {
            workDatabase.beginTransaction();
            try {
                int nextId = 0;
                Long longValue = ((PreferenceDao) workDatabase.preferenceDao()).getLongValue("next_alarm_manager_id");
                id = longValue != null ? longValue.intValue() : 0;
                // Example: stored 41 gives id 41 and stores 42; no stored value gives 0 and stores
                // 1; Integer.MAX_VALUE is handed out once and the counter wraps to 0 instead of
                // overflowing.
                if (id != Integer.MAX_VALUE) {
                    nextId = id + 1;
                }
                ((PreferenceDao) workDatabase.preferenceDao()).insertPreference(new Preference("next_alarm_manager_id", nextId));
                workDatabase.setTransactionSuccessful();
            } finally {
                workDatabase.endTransaction();
            }
        }
        // The mapping is stored before the alarm is set so a later schedule or cancel for this
        // work finds the same id.
        SystemIdInfo newSystemIdInfo = new SystemIdInfo(workSpecId, id);
        RoomDatabase database = workDatabase;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            systemIdDao.insertSystemIdInfo(newSystemIdInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        setAlarm(context, workSpecId, id, triggerAtMillis);
    }

    public static void cancelAlarm(int systemId, Context context, String workSpecId) {
        PendingIntent service;
        int flags;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            flags = 603979776;
        } else {
            // With FLAG_NO_CREATE, getService returns null when no PendingIntent matching this
            // service, action and request code exists.
            flags = PendingIntent.FLAG_NO_CREATE;
        }
        service = PendingIntent.getService(context, systemId,
                new Intent(context, SystemAlarmService.class).setAction("ACTION_DELAY_MET").putExtra("KEY_WORKSPEC_ID", workSpecId), flags);
        // A null PendingIntent means there is nothing to cancel, so nothing is cancelled or
        // logged.
        if (service != null && alarmManager != null) {
            Logger.get().debug(TAG, String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", new Object[]{workSpecId, Integer.valueOf(systemId)}), new Throwable[0]);
            alarmManager.cancel(service);
        }
    }

    public static void setAlarm(Context context, String workSpecId, int systemId, long triggerAtMillis) {
        PendingIntent service;
        int flags;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code but
            // replaces its extras with the current work id.
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        service = PendingIntent.getService(context, systemId,
                new Intent(context, SystemAlarmService.class).setAction("ACTION_DELAY_MET").putExtra("KEY_WORKSPEC_ID", workSpecId), flags);
        if (alarmManager != null) {
            // RTC_WAKEUP reads triggerAtMillis as wall-clock epoch milliseconds and wakes the
            // device; without an AlarmManager nothing is scheduled.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, service);
        }
    }
}
