/*
 * Catches any exception that no thread handles, writes its stack trace with device details to a
 * crash log in the SDK log directory, then kills the process. init registers the handler and, in
 * the same call, starts uploading a log left by an earlier crash. CrashUploadCallback deletes the
 * file once the upload succeeds, so a failed upload is tried again on the next init. The writer
 * and the uploader find the file by the same name in the StorageUtils log directory.
 */
package com.sylavik.games.sdk.login2;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.util.AppInstallChecker;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.FileUtils;
import com.sylavik.games.sdk.util.StorageUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Handler that was the default before init; null if none was set.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler instance;
    public Context context;


    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }


    public void init(Context context) {
        this.context = context;
        // Must be read before the set call below, which would otherwise make it return this
        // handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        uploadCrashLog();


    }



    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException is true for every non-null throwable, so the earlier handler only ever
        // receives a null one.
        if (handleException(e) || defaultHandler == null) {
            try {
                // Gives the thread started by saveCrashLog up to a second to write the file before
                // the process dies.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            Process.killProcess(Process.myPid());
        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }


    /**
     * Writes on its own thread. The log holds a header line with time, package and SDK version,
     * then a braced line of model, brand and Android version, then the full stack trace.
     */
    public final void saveCrashLog(final Throwable e) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                e.printStackTrace();
                final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                printWriter.flush();
                printWriter.close();
                String stacktrace = result.toString();


                File dir = StorageUtils.getLogDir(context);
                File file = new File(dir, "ujoy_crash.log");


                StringBuilder builder = new StringBuilder();
                String time = DialogManager.formatTime(System.currentTimeMillis());
                builder.append("time:").append(time);
                builder.append(" ,packageName:").append(context.getPackageName()).append(" ,sdkVer:").append("1.0.1");
                builder.append("\n{");
                builder.append("model:").append(AppInstallChecker.getModel()).append(",");
                builder.append("brand:").append(AppInstallChecker.getBrand()).append(",");
                builder.append("android_version:").append(AppInstallChecker.getAndroidVersion());
                builder.append("}\n");
                builder.append(stacktrace).append("\n");

                FileUtils.writeFile(file, builder.toString());

            }
        }).start();

    }


    /**
     * Returns at once if no log exists or the network is down, which leaves the file for a later
     * call; otherwise the file is read off the calling thread.
     */
    public final void uploadCrashLog() {
        File dir = StorageUtils.getLogDir(context);
        final File file = new File(dir, "ujoy_crash.log");
        if (!file.exists()) {
            return;
        }
        if (!AppInstallChecker.isNetworkAvailable(context)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String value = FileUtils.readFile(file);


                // An empty file is never uploaded and is left in place.
                if (!TextUtils.isEmpty(value)) {

                    SdkApi.uploadCrash(value, new CrashUploadCallback(CrashHandler.this, file));
                }

            }
        }).start();

    }


    public final boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        }
        saveCrashLog(e);

        return true;
    }




}
