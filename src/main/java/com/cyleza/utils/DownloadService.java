/*
 * Downloads one URL to a file on a background thread: the runnable first asks the server for the
 * content length, then streams the body into a preallocated random-access file and reports
 * percentage progress through the callback. The isRunning flag is shared between the caller and
 * the download thread; clearing it with setStop(false) ends the read loop and deletes the partial
 * file. On an error, downloadfile calls itself with the bytes written so far as the new range
 * start.
 */
package com.cyleza.utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台线程下载文件，出错且有网络时从已下载位置继续
 * 
 */
public class DownloadService {

    // 为false时停止下载
    private boolean		isRunning			= true;

    /**
     * 启动下载的方法
     */
    public void download(String strurl, String path, String name, DownloadCallback callback) {
        // Reset so a fresh start is not blocked by an earlier stop.
        isRunning = true;
        DownloadRunble runable = new DownloadRunble(strurl, path, name, callback);
        new Thread(runable).start();
    }

    /**
     * Passing false stops the active download; download() sets the flag back to true.
     */
    public void setStop(boolean running) {
        this.isRunning = running;
    }

    class DownloadRunble implements Runnable {

        /**
         * Cumulative across retries, so it is both the resume offset and the progress numerator.
         */
        private int					mCurrentPos		= 0;						// 当前已下载数据
        private String				strurl;
        private String				path;										// 下载路径
        private String				name;										// 下载文件名称
        private URL					url;										// 下载URL
        private HttpURLConnection	conn;											// 连接
        private int					contentLength;

        private HttpURLConnection	connGetlength;
        private DownloadCallback    callback;

        public DownloadRunble(String strurl, String path, String name, DownloadCallback callback) {
            this.strurl = strurl;
            this.path = path;
            this.name = name;
            this.callback = callback;
            File file = new File(path);
            // 文件夹不存在的时候创建该文件夹
            if (!file.exists()) {
                // mkdir creates only the last directory, so the parent of path must already exist.
                file.mkdir();
            }
        }

        @Override
        public void run() {
            try {

                url = new URL(strurl);
                connGetlength = (HttpURLConnection) url.openConnection();
                contentLength = connGetlength.getContentLength();// 得到文件大小
                // The length-probing connection is closed; the body is fetched on a separate
                // connection in downloadfile.
                connGetlength.disconnect();
                downloadfile(0);// 下载
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void downloadfile(int startPos) {
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("RANGE", "bytes=" + startPos + "-" + contentLength);
                File tempFile = new File(path + name);
                // Only a fresh start discards an old file; a resume keeps the bytes already
                // written.
                if (tempFile.exists() && startPos == 0) {
                    tempFile.delete();
                }

                // 创建随机访问文件
                RandomAccessFile file = new RandomAccessFile(path + name, "rwd");
                // Preallocating the full length lets a resumed attempt seek to startPos and
                // overwrite in place.
                file.setLength(contentLength);// 设置文件长度
                file.seek(startPos);// 指定写入文件的位置

                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024 * 2];
                int len = 0;
                int lastProgress = 0;// 进度
                int count = 0;// 文件总进度
                while ((len = is.read(buffer)) != -1 && isRunning) {
                    count = count + len;
                    mCurrentPos = mCurrentPos + len;
                    file.write(buffer, 0, len);// 写入文件
                    // Example: 512000 of 1024000 bytes gives 50; the float cast keeps integer
                    // division from truncating to 0.
                    int cureentprogress = (int) (((float) mCurrentPos / (float) contentLength) * 100);
                    // 当下载进度比上一次还大，并且进度条上的百分比增加1%
                    if (cureentprogress > lastProgress) {
                        // Called on the download thread, and only when the whole percentage rises,
                        // so UI work has to be posted to the main thread.
                        callback.updateProgress(cureentprogress);
                    }

                    lastProgress = cureentprogress;

                }
                is.close();
                file.close();
                if (isRunning == false) {
                    // 下载被停止，删除文件
                    File files = new File(path + name);
                    if (files.exists()) {
                        files.delete();
                        LogUtils.d("DownloadService", "delect:DownloadService");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Retries recursively from mCurrentPos while the network is reported present and
                // the failed attempt wrote something, so a server that keeps failing ends the
                // download.
                if (callback.isNet() && mCurrentPos > startPos) {// 判断是否有网络
                    conn.disconnect();
                    conn = null;
                    downloadfile(mCurrentPos);
                }
            }

        }
    }

    /**
     * 下载监听
     */
    public interface DownloadCallback {
        /**判断是否有网络
         */
        boolean isNet();
        /**
         * 刷新下载进度条
         */
        void updateProgress(int progress);
    }
}
