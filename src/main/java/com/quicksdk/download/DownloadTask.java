/*
 * Downloads an installer over HTTP on a background thread and reports progress to the UI thread as
 * message codes posted on the given Handler. startDownload streams the response into a
 * timestamp-named .apk in a per-product directory and renames it to the requested name at end of
 * stream. cancel sets a flag that the copy loop checks after each write, and the cancel and error
 * paths delete the partial file. Sizes are kept in KB fields that the getters read, and
 * isDownloading stops a second start while one is running.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行下载安装包的异步任务。
 */
public final class DownloadTask
{
	private static final String LOG_TAG = "BaseLib U";

	private Activity activity;
	private Handler handler;
	/**
	 * Set in startDownload and cleared in the worker's finally block, so a call made while a
	 * download is running returns without doing anything.
	 */
	private boolean isDownloading = false;
	private boolean cancelRequested = false;
	
	public String fileName = "";
	private String saveDir = "";
	private int totalKb = 0;
	private int downloadedKb = 0;

	/**
	 * 构造方法。
	 * @param activity 当前活动。
	 * @param handler 负责与UI线程通信的处理器。
	 */
	public DownloadTask(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
		// createSaveDir reads activity, so activity must be assigned before this line runs.
		this.saveDir = this.createSaveDir();
	}
	
	/**
	 * 开始下载。
	 * 通过{@link Handler#sendEmptyMessage(int)}或{@link Handler#sendMessage(android.os.Message)}
	 * 向UI所在主线程发送消息，若消息对象的what参数为：
	 * <li>2 表示开始下载；
	 * <li>3 表示已下载的大小(KB)发生变化，可调用{@link #getDownloadedSize()}、{@link #getTotalSize()}获取大小；
	 * <li>5 表示下载成功，安装包已下载到设备；
	 * <li>4 表示下载失败，可通过{@link android.os.Message#obj}获取异常信息；
	 * <li>6 表示下载取消；
	 * @param url 需要下载的安装包的地址。
	 * @param descFileName 下载之后期望使用的文件名。
	 */
	public final void startDownload(final String url, final String descFileName)
	{
		if (this.isDownloading) return;
		this.isDownloading = true;
		new Thread()
		{
			@Override
			public final void run()
			{
				HttpURLConnection urlConn = null;
				InputStream inStream = null;
				FileOutputStream outStream = null;
				try
				{
					URL downUrl = new URL(url);
					urlConn = (HttpURLConnection)downUrl.openConnection();
					// Asks for an uncompressed body so the content length matches the bytes read;
					// an unknown length of -1 gives totalKb 0, since -1/1024 truncates to 0.
					urlConn.setRequestProperty("Accept-Encoding", "identity");
					urlConn.connect();
					int length = urlConn.getContentLength();
					// Integer division truncates, for example 1,500,000 bytes gives 1464 KB.
					totalKb = length / 1024;
					handler.sendMessage(handler.obtainMessage(2));
					inStream = urlConn.getInputStream();
					// A millisecond-timestamp temporary name keeps a partial file from carrying
					// the final name; deleteApkFile uses this field as well.
					fileName = System.currentTimeMillis() + ".apk";
					File apkFile = new File(saveDir, fileName);
					outStream = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[512];
					while (true)
					{
						int numread = inStream.read(buf);
						// count grows only on positive reads, and message 3 is also posted after
						// the final read, so the UI sees the final size.
						if (numread > 0) count += numread;
						downloadedKb = count / 1024;
						handler.sendMessage(handler.obtainMessage(3));					
						// read returns -1 at end of stream, which leads to the rename and message
						// 5.
						if (numread <= 0)
						{
							apkFile.renameTo(new File(saveDir, descFileName));
							handler.sendEmptyMessage(5);
							break;
						}
						outStream.write(buf, 0, numread);
						// The flag is checked only after a write, so after cancel at most one more
						// 512-byte chunk is written.
						if (cancelRequested) break;
					}
					if (cancelRequested)
					{
						deleteApkFile();
						// The flag is reset after the partial file is deleted, so a later download
						// on this task is not cancelled at once; message 6 then reports the
						// cancel.
						cancelRequested = false;
						handler.sendEmptyMessage(6);
					}
					outStream.close();
					inStream.close();
				}
				catch (Exception ex)
				{
					Log.e(LOG_TAG, "beginDownload ex");
					ExUtils.printThrowableInfo(ex);
					try
					{
						if (outStream != null) outStream.close();
						if (inStream != null) inStream.close();
					}
					catch (Exception e) {}
					if (urlConn != null) urlConn.disconnect();
					// Message 4 carries the exception message in obj, and the partial file is
					// deleted only after it is posted.
					handler.sendMessage(handler.obtainMessage(4, ex.getMessage()));
					deleteApkFile();
				}
				finally
				{
					Log.d(LOG_TAG, "download finish");
					// Runs on every path, so a finished, failed or cancelled download allows a new
					// start.
					isDownloading = false;
				}
			}
		}.start();
		
	}
	
	/**
	 * 取消下载任务，辅助线程将停止下载并删除未完成的安装包。
	 */
	public final void cancel()
	{
		this.cancelRequested = true;
	}
	
	/**
	 * 获取已下载的大小。
	 * @return 已下载的大小(KB)。
	 */
	public final int getDownloadedSize()
	{
		return this.downloadedKb;
	}
	
	/**
	 * 获取下载包的大小。
	 * @return 下载包的大小(KB)。
	 */
	public final int getTotalSize()
	{
		return this.totalKb;
	}
	
	private void deleteApkFile()
	{
		File apkFile = new File(this.saveDir, this.fileName);
		// The isFile check leaves a path that is missing or is a directory alone.
		if (apkFile.isFile())
		{
			apkFile.delete();
		}
	}
	
	/**
	 * 创建安装包的保存路径。
	 * @return 安装包的保存路径。
	 */
	public final String createSaveDir()
	{
		AppConfig config = AppConfig.getInstance();
		String productCode = config.getProductCode();
		String saveDir = "/gameApk/" + productCode;		
		// With external storage mounted, files go under its root; otherwise they go under the app
		// cache. For example, product code "abc" gives <root>/gameApk/abc.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			saveDir = Environment.getExternalStorageDirectory() + saveDir;
		} else {
			saveDir = activity.getCacheDir() + saveDir;
		}
		File file = new File(saveDir);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return saveDir;
	}
}
