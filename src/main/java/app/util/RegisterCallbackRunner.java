/*
 * Completion callback for the OAID SDK's register call: it logs the client id and error under the
 * DeviceIdManager tag, then runs the stored task.
 */
package app.util;

import android.util.Log;

import app.listeners.DictionaryResultTask;
import com.github.gzuliyujiang.oaid.IRegisterCallback;

/**
 * OAID SDK 注册完成回调：记录 clientId/error 日志后执行构造时传入的任务。
 */
public final class RegisterCallbackRunner implements IRegisterCallback {

    public final Runnable callback;

    public RegisterCallbackRunner(DictionaryResultTask callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(String clientId, Exception error) {
        Log.i("DeviceIdManager",
                "DeviceIdentifier.register completed"
                        + ", clientId=" + clientId
                        + ", error=" + error);
        // The task runs whether or not an error was passed.
        callback.run();
    }
}
