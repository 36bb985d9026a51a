/*
 * Drives the reminder sequence through WorkManager, carrying the stage in days in each request's
 * input Data under task_days. doWork enqueues the next stage and then shows a notification for the
 * current one. Stages go 3 to 10 to 30 to 90, each delayed by the next stage's day count, and 90
 * then repeats every 90 days. Every stage calls cancelAllWork before enqueueing, which also drops
 * any other work the app has queued in WorkManager.
 */
package ir.lanveto.kowsarnet.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.push_service.NotificationClickReceiver;

import java.util.concurrent.TimeUnit;

public class MyWorkManager extends Worker {

    /**
     * Input Data key for the stage in days; a request without it is read as the 3-day stage.
     */
    private final String TASK_DAYS_TAG = "task_days";

    public MyWorkManager(Context applicationContext, WorkerParameters workerParams) {
        super(applicationContext, workerParams);
    }

    /**
     * Posts a notification only when the application object is KowsarnetApplication and the app is
     * not in the foreground. Otherwise it cancels all work and enqueues a fresh 3-day request. So
     * a run during foreground use restarts the sequence and replaces the request doWork enqueued
     * just before.
     */
    private void showRememberNotification(int day){

        if (getApplicationContext() instanceof KowsarnetApplication){

            KowsarnetApplication app = (KowsarnetApplication) getApplicationContext();

            if (!KowsarnetApplication.isInForeground()){

                String title = getApplicationContext().getString(R.string.remember_kowsarnet_title);
                String message = String.format(getApplicationContext().getString(R.string.remember_notif), day);

                NotificationManager notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification channels are required from Android O on, and creating one that
                // already exists is a no-op. The channel id must match the one passed to the
                // builder below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel nc = new NotificationChannel("inducesmile", "inducesmile", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(nc);
                }

                Intent notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
                notificationIntent.putExtra("URI", "nothing://");
                notificationIntent.putExtra("noti_remember_id", -100);

                // Casting the current millis to int gives a request code that differs between
                // posts, so getBroadcast creates a new PendingIntent rather than reusing one with
                // earlier extras.
                int requestID = (int) System.currentTimeMillis();

                PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), requestID,
                        notificationIntent, 0);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "inducesmile")
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(intent);

                // A fixed id of -100 means each reminder replaces the previous one instead of
                // stacking.
                notificationManager.notify(-100, notificationBuilder.build());

                return;
            }
        }


        WorkManager workManager = WorkManager.getInstance();

        workManager.cancelAllWork();

        Data.Builder outputDataBuilder = new Data.Builder();
        outputDataBuilder.putInt(TASK_DAYS_TAG, 3);
        Data outputData = outputDataBuilder.build();

        OneTimeWorkRequest.Builder b = new OneTimeWorkRequest.Builder(MyWorkManager.class);

        b.setInitialDelay(259200000, TimeUnit.MILLISECONDS); // 3 days

        OneTimeWorkRequest workRequest = b
                .setInputData(outputData)
                .build();


        workManager.enqueue(workRequest);
    }


    @Override
    public ListenableWorker.Result doWork() {

        // A missing key defaults to 3, so a request enqueued without input starts the sequence at
        // its first stage.
        int days = getInputData().getInt(TASK_DAYS_TAG, 3);

        WorkManager workManager = WorkManager.getInstance();

        // Only 3, 10, 30 and 90 are handled; any other value returns failure without enqueueing
        // anything.
        switch (days) {

            case 3: {


                // All pending work is cancelled before the next stage is enqueued.
                // showRememberNotification runs only afterwards, and in the foreground it cancels
                // this new request again.
                workManager.cancelAllWork();

                Data.Builder outputDataBuilder = new Data.Builder();
                outputDataBuilder.putInt(TASK_DAYS_TAG, 10);
                Data outputData = outputDataBuilder.build();

                OneTimeWorkRequest.Builder b;
                b = new OneTimeWorkRequest.Builder(MyWorkManager.class);


                b.setInitialDelay(864000000, TimeUnit.MILLISECONDS); // 10 days

                OneTimeWorkRequest workRequest;
                workRequest = b
                        .setInputData(outputData)
                        .build();


                workManager.enqueue(workRequest);


                Log.e("LGO", "Remembering Notif pushNotif3");

                showRememberNotification(3);


                return ListenableWorker.Result.success();

            }


            case 10: {

                workManager.cancelAllWork();

                Data.Builder outputDataBuilder = new Data.Builder();
                outputDataBuilder.putInt(TASK_DAYS_TAG, 30);
                Data outputData = outputDataBuilder.build();

                OneTimeWorkRequest.Builder b;
                b = new OneTimeWorkRequest.Builder(MyWorkManager.class);


                // The L suffix is needed because 2592000000 exceeds the int range.
                b.setInitialDelay(2592000000L, TimeUnit.MILLISECONDS); // 30 days

                OneTimeWorkRequest workRequest;
                workRequest = b
                        .setInputData(outputData)
                        .build();


                workManager.enqueue(workRequest);


                Log.e("LGO", "Remembering Notif pushNotif10");

                showRememberNotification(10);


                return ListenableWorker.Result.success();

            }


            case 30: {

                workManager.cancelAllWork();

                Data.Builder outputDataBuilder = new Data.Builder();
                outputDataBuilder.putInt(TASK_DAYS_TAG, 90);
                Data outputData = outputDataBuilder.build();

                OneTimeWorkRequest.Builder b;
                b = new OneTimeWorkRequest.Builder(MyWorkManager.class);


                b.setInitialDelay(7776000000L, TimeUnit.MILLISECONDS); // 90 days

                OneTimeWorkRequest workRequest;
                workRequest = b
                        .setInputData(outputData)
                        .build();


                workManager.enqueue(workRequest);


                Log.e("LGO", "Remembering Notif pushNotif30");

                showRememberNotification(30);

                return ListenableWorker.Result.success();

            }


            case 90: {

                workManager.cancelAllWork();

                Data.Builder outputDataBuilder = new Data.Builder();
                // The input stays at 90, so every later run lands back in this case.
                outputDataBuilder.putInt(TASK_DAYS_TAG, 90);
                Data outputData = outputDataBuilder.build();


                OneTimeWorkRequest.Builder p;
                p = new OneTimeWorkRequest.Builder(MyWorkManager.class);
                // 7776000000 ms is 90 × 86400000 ms.
                p.setInitialDelay(7776000000L, TimeUnit.MILLISECONDS); // 90 days

                OneTimeWorkRequest workRequest;
                workRequest = p
                        .setInputData(outputData)
                        .build();


                workManager.enqueue(workRequest);


                showRememberNotification(90);


                Log.e("LGO", "Remembering Notif pushNotif90");



                return ListenableWorker.Result.success();

            }


        }

        // Nothing is enqueued on this path, so no later stage follows from this run.
        return ListenableWorker.Result.failure();

    }
}
