/*
 * Finishes a crash-log upload: on success it deletes the uploaded file so it is not sent again,
 * and on failure it keeps the file for the next init to retry.
 */
package com.sylavik.games.sdk.login2;

import com.sylavik.games.sdk.api.Callback;

import java.io.File;

/**
 * 描述: crash log上传回调处理
 */
public class CrashUploadCallback implements Callback<String> {
    private final CrashHandler crashHandler;
    private final File file;

    public CrashUploadCallback(CrashHandler crashHandler, File file) {
        this.crashHandler = crashHandler;
        this.file = file;
    }

    @Override
    public void onSuccess(String response) {
        //上传成功
        file.delete();
    }

    @Override
    public void onFailure(Throwable e, int errorCode) {
        //ignore
    }
}
