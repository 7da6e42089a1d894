/*
 * Runs a video conversion and reports its progress back to CustomHolderMessagesActivity. Each run
 * shows a processing indicator and calls convert on outputDir with the name fileName plus ".mp4".
 * It then calls onVideoConverted on success, or posts an error dialog when conversion throws. The
 * two modes do the same work and differ only in the mode numbers handed to UiStatusTask and
 * ErrorDialogTask. Whatever happens, the indicator is hidden and handlerThread is quit at the end,
 * so the thread given to this task stops with it.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.HandlerThread;

import com.cyrotia.audioguide.R;

import java.io.File;

import crashlog.FileLogger;

public final class FileUploadTask implements Runnable
{
    public final int mode;
    public final CustomHolderMessagesActivity activity;
    public final String fileName;
    public final File outputDir;
    public final HandlerThread handlerThread;

    public FileUploadTask(CustomHolderMessagesActivity activity, String fileName, File outputDir, HandlerThread handlerThread, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.outputDir = outputDir;
        this.handlerThread = handlerThread;
    }

    @Override
    public final void run()
    {
        // Holds the extra text put before the generic error message. It is filled only when the
        // failure's text contains AudioTrackMissing.
        String errorPrefix = "";
        switch (mode)
        {
            case 0:
                File file = this.outputDir;
                HandlerThread handlerThread = this.handlerThread;
                CustomHolderMessagesActivity customHolderMessagesActivity = this.activity;

                // View changes go through runOnUiThread so they happen on the UI thread, whichever
                // thread runs this task. Mode 5 shows the processing view.
                customHolderMessagesActivity.runOnUiThread(new UiStatusTask(customHolderMessagesActivity, 5));
                try
                {
                try {
                    new ThreadQuitRunnable().convert(file, fileName + ".mp4");
                } catch (Throwable e) {
                    StringBuilder s = new StringBuilder();
                    if (e.toString().contains("AudioTrackMissing")) {
                        errorPrefix = customHolderMessagesActivity.getResources().getString(R.string.message_file_video_audiotrack_missing);
                    }
                    customHolderMessagesActivity.runOnUiThread(new ErrorDialogTask(customHolderMessagesActivity, s.append(errorPrefix).append(" ").append(customHolderMessagesActivity.getResources().getString(R.string.message_file_video_audiotrack_not_generated)).toString(), 3));
                    return;
                }
                    customHolderMessagesActivity.onVideoConverted(fileName);
                }
                catch (Throwable e)
                {
                    // Conversion errors are caught by the inner block, so this is reached only if
                    // onVideoConverted throws. Mode 7 shows the conversion-failure toast.
                    customHolderMessagesActivity.runOnUiThread(new UiStatusTask(customHolderMessagesActivity, 7));
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                }
                finally
                {
                    // Mode 6 hides the processing view. quitSafely lets messages already due on
                    // the thread finish before its looper stops.
                    customHolderMessagesActivity.runOnUiThread(new UiStatusTask(customHolderMessagesActivity, 6));
                    handlerThread.quitSafely();
                }
                return;

            default:
                File file2 = this.outputDir;
                HandlerThread handlerThread2 = this.handlerThread;
                CustomHolderMessagesActivity customHolderMessagesActivity2 = this.activity;

                // Same sequence as mode 0, using UiStatusTask modes 1 (show), 3 (failure toast)
                // and 2 (hide), and ErrorDialogTask mode 2 instead of 3.
                customHolderMessagesActivity2.runOnUiThread(new UiStatusTask(customHolderMessagesActivity2, 1));
                try
                {
                try {
                    new ThreadQuitRunnable().convert(file2, fileName + ".mp4");
                } catch (Throwable e) {
                    StringBuilder s2 = new StringBuilder();
                    if (e.toString().contains("AudioTrackMissing")) {
                        errorPrefix = customHolderMessagesActivity2.getResources().getString(R.string.message_file_video_audiotrack_missing);
                    }
                    customHolderMessagesActivity2.runOnUiThread(new ErrorDialogTask(customHolderMessagesActivity2, s2.append(errorPrefix).append(" ").append(customHolderMessagesActivity2.getResources().getString(R.string.message_file_video_audiotrack_not_generated)).toString(), 2));
                    return;
                }
                    customHolderMessagesActivity2.onVideoConverted(fileName);
                }
                catch (Throwable e)
                {
                    customHolderMessagesActivity2.runOnUiThread(new UiStatusTask(customHolderMessagesActivity2, 3));
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                }
                finally
                {
                    customHolderMessagesActivity2.runOnUiThread(new UiStatusTask(customHolderMessagesActivity2, 2));
                    handlerThread2.quitSafely();
                }
                return;

        }
    }
}
