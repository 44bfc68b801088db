/*
 * Downloads one URL into a local file with several worker threads, each fetching its own byte
 * range through an HTTP Range request and writing it at its offset in the same file. downLoad
 * first requests the whole resource to learn its length, splits it into blocks and starts one
 * DownThread per block; workers share currLength and runningThreadCount and report to an optional
 * DownLoadListener. After every buffer, while a listener is set, each worker's next offset and the
 * total are saved in SharedPreferences, so a later downLoad resumes there. onPause, onStart and
 * cancel do nothing until the worker array exists.
 */
package cn.fenritor.vip.ui.tjhk.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

public class DownLoadFile {

    /**
     * Used by the constructors that take no count. A thread count of zero makes the block division
     * in downLoad throw, and that ends in onFailure.
     */
    private static final int DEFAULT_THREAD_COUNT = 4;
    private int threadCount = DEFAULT_THREAD_COUNT;
    private Context mContext;
    private String loadUrl;
    private String filePath;
    private int fileLength;
    /**
     * Stays null until downLoad's background thread creates it, and is set back to null on
     * completion or by onDestroy. cancel, onPause and onStart check it first and do nothing while
     * it is null.
     */
    private Thread[] mThreads;
    /**
     * Both counters are volatile, and every change to them is made under the lock of this object.
     */
    private volatile int runningThreadCount;
    private volatile int currLength;
    private DownLoadListener mDownLoadListener;
    /**
     * Preferences file name, and also the prefix of each worker's saved-offset key: worker n
     * stores under SP_NAME followed by n. The keys include neither the URL nor the path, so every
     * instance reads and writes the same saved offsets.
     */
    private static final String SP_NAME = "download_file";
    private static final String CURR_LENGTH = "curr_length";
    /**
     * Workers only test it for DOWNLOAD_PAUSE. onPause and onStart change it under the
     * DOWNLOAD_PAUSE constant's monitor, which is also the monitor workers wait on and onStart
     * notifies.
     */
    private String stateDownload = DOWNLOAD_INIT;
    private static final String DOWNLOAD_INIT = "1";
    private static final String DOWNLOAD_ING = "2";
    private static final String DOWNLOAD_PAUSE = "3";


    /**
     * Every callback runs on a worker or download thread, never on the thread that called
     * downLoad. getProgress receives the file length and the shared total after each buffer, then
     * 100 and 100 once the file completes. onStarted fires once for each worker whose range
     * request is accepted.
     */
    public interface DownLoadListener {

        void getProgress(long totalProgress, long currProgress);

        void onFailure();

        void onComplete();

        void onStarted();
    }


    public void setOnDownLoadListener(DownLoadListener downLoadListener) {
        mDownLoadListener = downLoadListener;
    }


    public DownLoadFile(Context context, String url, String filePath) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT);
    }


    public DownLoadFile(Context context, String url, String filePath, DownLoadListener listener) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT, listener);
    }


    public DownLoadFile(Context context, String url, String filePath, int threadCount) {
        this(context, url, filePath, threadCount, null);
    }

    /**
     * The listener may be null, since every callback site checks it. Nothing is fetched until
     * downLoad is called.
     */
    public DownLoadFile(Context context, String url, String filePath, int threadCount, DownLoadListener listener) {
        mContext = context;
        loadUrl = url;
        this.filePath = filePath;
        this.threadCount = threadCount;
        runningThreadCount = 0;
        mDownLoadListener = listener;
    }

    /**
     * Runs on its own thread because the network calls must stay off the caller's thread; a
     * non-200 response or any exception reports onFailure to the listener, if one is set.
     */
    public void downLoad() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A second downLoad on the same instance reuses this array and replaces its
                // entries with new workers.
                if (mThreads == null) {
                    mThreads = new Thread[threadCount];
                }

                try {
                    URL url = new URL(loadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        fileLength = conn.getContentLength();
                        // Integer division: a length of 10 over 4 threads gives a block of 2; the
                        // last thread's range runs to the end of the file and takes the remainder.
                        int block = fileLength / threadCount;
                        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                        // Restores the total from an earlier run, so progress continues from it
                        // instead of zero. It has to agree with the per-worker offsets read below.
                        currLength = sp.getInt(CURR_LENGTH, 0);
                        for (int j = 0; j < threadCount; j++) {

                            // resume from the saved position of this thread, if any
                            int startPosition = sp.getInt(SP_NAME + (j + 1), j * block);
                            // The range end: the last byte of this thread's block.
                            int endPosition = j == threadCount - 1 ? fileLength - 1 : (j + 1) * block - 1;

                            // With a length of 10 and 4 threads the ranges are 0-1, 2-3, 4-5 and
                            // 6-9. A saved offset from an earlier run moves only the start, so the
                            // worker asks for just the bytes it still lacks.
                            mThreads[j] = new DownThread(j + 1, startPosition, endPosition);
                            Log.e("===", startPosition + "----" + endPosition);
                            mThreads[j].start();
                        }
                    } else if (mDownLoadListener != null) {
                        mDownLoadListener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mDownLoadListener != null) {
                        mDownLoadListener.onFailure();
                    }
                }
            }
        }).start();

    }


    public void cancel() {
        if (mThreads != null) {
            // Paused workers are woken first so they can leave their wait and reach the loop
            // check, where the flag set below stops them.
            if (stateDownload.equals(DOWNLOAD_PAUSE)) {
                onStart();
            }
            for (Thread t : mThreads) {
                DownThread dt = (DownThread) t;
                // Entries stay null until the length request has answered.
                if (dt != null) {
                    // A cancelled worker saves its offset on the way out, so a later downLoad
                    // resumes its range.
                    dt.cancel();
                }
            }
        }
    }


    /**
     * Sets the pause state, so workers wait after their current buffer until onStart.
     */
    public void onPause() {
        if (mThreads != null) {
            // Locks on the DOWNLOAD_PAUSE constant itself, the same monitor workers wait on, so a
            // worker checking the state sees the change.
            synchronized (DOWNLOAD_PAUSE) {
                stateDownload = DOWNLOAD_PAUSE;
            }
        }
    }


    public void onStart() {
        if (mThreads != null) {
            for (Thread t : mThreads) {
                DownThread dt = (DownThread) t;
                if (dt != null) {
                    // Resets each worker's flag to true, which also clears a cancel that a worker
                    // hasn't acted on yet. It doesn't restart workers that have already ended.
                    dt.contnue();
                }
            }
            synchronized (DOWNLOAD_PAUSE) {
                stateDownload = DOWNLOAD_ING;
                // Wakes every worker waiting in its pause block after the state has left
                // DOWNLOAD_PAUSE, so none of them waits again straight away.
                DOWNLOAD_PAUSE.notifyAll();
            }
        }
    }

    public void onDestroy() {
        if (mThreads != null) {
            // Workers keep running after this; only control over them through cancel, onPause and
            // onStart is lost.
            mThreads = null;
        }
    }


    private class DownThread extends Thread {
        private int threadId;
        private int startPosition;
        private int endPosition;
        private int currPosition;
        private boolean isGoOn = true;

        private DownThread(int threadId, int startPosition, int endPosition) {
            this.threadId = threadId;
            this.startPosition = startPosition;
            this.currPosition = startPosition;
            this.endPosition = endPosition;
            synchronized (DownLoadFile.this) {
                // Counted when constructed; each worker that leaves its read loop normally takes
                // one off, and lastRunning below relies on that balance.
                runningThreadCount++;
            }
        }

        @Override
        public void run() {
            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);


            try {
                URL url = new URL(loadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Both ends of the range are inclusive, so this asks for endPosition -
                // startPosition + 1 bytes. The worker goes on only if the server answers 206.
                conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
                conn.setConnectTimeout(5000);

                conn.setRequestProperty("Content-Type", "application/json");
                conn.addRequestProperty("Connection", "Keep-Alive");
                conn.connect();


                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    if (mDownLoadListener != null) {
                        mDownLoadListener.onStarted();
                    }
                    InputStream is = conn.getInputStream();
                    // "rwd" mode writes content to storage synchronously. Seeking to this worker's
                    // start lets all workers fill disjoint regions of one file without
                    // coordinating.
                    RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
                    raf.seek(startPosition);
                    int len;
                    // Set by the worker whose bytes bring the shared total to the file length.
                    boolean lastBytes = false;
                    byte[] buffer = new byte[1024];
                    // The read happens before isGoOn is tested, so after a cancel one buffer may
                    // be read and dropped without being written. currPosition still points before
                    // that buffer, so a resume requests it again.
                    while ((len = is.read(buffer)) != -1 && isGoOn) {
                        raf.write(buffer, 0, len);
                        synchronized (DownLoadFile.this) {
                            currLength += len;
                            // Reassigned on every buffer, so it ends true only if this worker's
                            // final buffer is the one that made the total equal the length.
                            lastBytes = currLength == fileLength;
                        }
                        currPosition += len;
                        if (mDownLoadListener != null) {
                            // apply writes asynchronously. These saves happen only while a
                            // listener is set; without one, only the cancel and exception paths
                            // save offsets.
                            sp.edit().putInt(SP_NAME + threadId, currPosition).apply();
                            sp.edit().putInt(CURR_LENGTH, currLength).apply();
                            mDownLoadListener.getProgress(fileLength, currLength);
                        }
                        // block here while the download is paused
                        synchronized (DOWNLOAD_PAUSE) {
                            // Checked after every buffer, so a pause takes effect within one
                            // 1024-byte write per worker.
                            if (stateDownload.equals(DOWNLOAD_PAUSE)) {
                                DOWNLOAD_PAUSE.wait();
                            }
                        }


                    }

                    is.close();
                    raf.close();
                    boolean lastRunning;
                    synchronized (DownLoadFile.this) {
                        // Decremented before the outcome is chosen, so cancelled workers also
                        // count toward lastRunning.
                        lastRunning = --runningThreadCount == 0;
                    }

                    if (!isGoOn) {
                        // The offset is saved only while the range is unfinished, and the return
                        // skips all completion handling.
                        if (currPosition < endPosition) {
                            sp.edit().putInt(SP_NAME + threadId, currPosition).apply();
                            sp.edit().putInt(CURR_LENGTH, currLength).apply();
                        }
                        return;
                    } else if (currPosition <= endPosition) {
                        // The reply ended before this thread's range did, so the file can't complete.
                        if (mDownLoadListener != null) {
                            mDownLoadListener.onFailure();
                        }
                    } else {
                        // Completes in the worker whose bytes brought the shared total to the file
                        // length; when the total missed it, the last worker to end falls back to
                        // comparing the file size on disk with the reported length.
                        if (lastBytes) {
                            // Clearing every saved key makes the next downLoad start from zero.
                            sp.edit().clear().apply();
                            if (mDownLoadListener != null) {
                                mDownLoadListener.getProgress(100, 100);
                                mDownLoadListener.onComplete();
                            }
                            // Dropping the array makes later calls to cancel, onPause and onStart
                            // do nothing.
                            mThreads = null;
                        } else if (lastRunning && currLength != fileLength) {
                            File file = new File(filePath);
                            if (file.exists() && file.isFile()) {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                FileChannel fileChannel = fileInputStream.getChannel();
                                // With a reported length of 10, a file of 10 bytes on disk
                                // completes the download, while 9 bytes reports onFailure.
                                int size = (int) fileChannel.size();
                                fileInputStream.close();
                                if (size == fileLength) {
                                    sp.edit().clear().apply();
                                    if (mDownLoadListener != null) {
                                        mDownLoadListener.getProgress(100, 100);
                                        mDownLoadListener.onComplete();
                                    }
                                    mThreads = null;
                                } else if (mDownLoadListener != null) {
                                    mDownLoadListener.onFailure();
                                }
                            }
                        }
                    }
                } else {
                    // Any reply other than 206, such as a 200 from a server that ignores Range,
                    // clears all saved offsets and the total, so the next downLoad starts over.
                    sp.edit().clear().apply();
                    if (mDownLoadListener != null) {
                        mDownLoadListener.onFailure();
                    }
                }
            } catch (Exception e) {
                // An error partway through a range saves this worker's offset and the total, so a
                // later downLoad can resume.
                if (currPosition < endPosition) {
                    sp.edit().putInt(SP_NAME + threadId, currPosition).apply();
                    sp.edit().putInt(CURR_LENGTH, currLength).apply();
                }
                if (mDownLoadListener != null) {
                    mDownLoadListener.onFailure();
                }
                e.printStackTrace();
            }
        }

        public void cancel() {
            isGoOn = false;
        }

        public void contnue() {
            isGoOn = true;
        }

    }


}
