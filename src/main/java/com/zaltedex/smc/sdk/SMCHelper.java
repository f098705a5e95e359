/*
 * Checks whether a companion package is installed and, if it is absent, fetches a JSON descriptor
 * from a configured URL, downloads the file named under "url-release" into the cache directory and
 * offers to open it with the package installer. detectSmcExist starts CheckSmcTask on a new
 * thread, which posts its result to smcHandler; on success the handler starts DownloadSmcTask,
 * whose int outcome is posted back and turned into a toast or dialog. The singleton shares
 * mContext, mProgress and stopdownload across tasks, dialogs and the handler. Separately,
 * verifyAPKCert compares the MD5 fingerprint of the package's first signing certificate with a
 * fixed value in the PROD stage.
 */
package com.zaltedex.smc.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * 安全支付服务版本检查
 *
 */
public class SMCHelper {

	/**
	 * Used both for the installed-version lookup and for reading the signing certificate.
	 */
	private static final String SMC_PACKAGE_NAME = "com.zaltedex.smc";// 包名
	private static final String TAG = "SMCHelper";
	/**
	 * The download writes this file under the cache directory and the install dialog rebuilds the
	 * same path to open it.
	 */
	private static final String TEMP_APK_NAME = "temp.apk";// 临时存放安装包

	private static final int HANDLER_CHECK_APK_INSTALLED = 1;// SMC 更新任务结果Handler
	private static final int HANDLER_DOWNLOAD_SMC_TASK = 2;// SMC 下载任务结果Handler
	/**
	 * Result codes carried in msg.obj of the download message and returned by downloadApkFromURL.
	 */
	protected static final int SMC_CHECK_FAIL = 0;// SMC 检测结果-失败
	protected static final int SMC_INSTALL_CHECK = 1;// SMC 检测结果-还要安装
	protected static final int SMC_DOWNLOAD_EXIT = -1;// SMC 检测结果-取消下载

	/**
	 * Replaced on every getInstance call, so dialogs and package lookups use the most recently
	 * passed context.
	 */
	private Context mContext;
	/**
	 * One progress dialog shared by both tasks; each task constructor replaces it and the handler
	 * dismisses it before acting on any result.
	 */
	private ProgressDialog mProgress = null;
	private static SMCHelper smcHelper;
	private static Object monitor = new Object();
	/**
	 * Reset at the start of each download, set by the cancel confirmation, and polled by the
	 * download loop.
	 */
	private boolean stopdownload = false;// 下载线程控制

	// Handler
	@SuppressLint("HandlerLeak")
	private Handler smcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the follow-up toast or dialog is not stacked under a stale
			// progress dialog.
			closeProgress();

			// handler判断
			switch (msg.what) {
			// 检测payments是否存在，以及是否为最新
			case HANDLER_CHECK_APK_INSTALLED: {
				String apkUrl = (String) msg.obj;
				// A null URL means CheckSmcTask could not fetch or parse the descriptor.
				if (null == apkUrl) {
					showCheckFailedDialog(); //检测结果返回失败
				} else {
					// Constructing the task here, on the handler thread, shows its progress dialog
					// before the worker thread starts.
					new Thread(new DownloadSmcTask(apkUrl)).start();
				}
			}
				break;

			// 下载payments安装包
			case HANDLER_DOWNLOAD_SMC_TASK: {

				// obj holds an autoboxed Integer, converted back through its string form; for
				// example 1 leads to the install dialog.
				int result = Integer.parseInt(msg.obj.toString());
				switch (result) {
				case SMC_DOWNLOAD_EXIT:
					Toast.makeText(mContext, "下载已取消", Toast.LENGTH_SHORT).show();
					break;
				case SMC_CHECK_FAIL:
					showCheckFailedDialog(); //下载失败
					break;
				case SMC_INSTALL_CHECK:
					showInstallConfirmDialog(); //下载成功,弹出安装对话框
					break;
				default:
					showCheckFailedDialog(); //检测结果返回失败
					break;
				}

			}
				break;
			}
		}
	};

	/**
	 * 构造方法，只初始化mContext
	 */
	private SMCHelper(Context context) {
		mContext = context;
	}

	/**
	 * 单例,多线程安全
	 */
	public static SMCHelper getInstance(Context context) {
		// The first call creates the instance; later calls keep it and only swap in the new
		// context.
		if (smcHelper == null) {
			synchronized (monitor) {
				if (smcHelper == null) {
					smcHelper = new SMCHelper(context);
				}
			}
		} else {
			synchronized (monitor) {
				smcHelper.mContext = context;
			}
		}
		return smcHelper;
	}

	/**
	 * 功能： 检测payments是否存在
	 * 
	 * @return
	 */
	public boolean detectSmcExist() {
		// isInstalled returns -1 when the package is absent, which is the only case that starts
		// the remote check.
		int versionCode = isInstalled(SMC_PACKAGE_NAME); // 检测安装包版本
		if (versionCode == -1) {
			// 开启SMC 检测安装包版本任务
			new Thread(new CheckSmcTask()).start();
		}
		// False is returned immediately while the background check runs; true needs a positive
		// version code.
		return (versionCode > 0);
	}

	/**
	 * 功能：检测是否安装当前程序并且获取当前版本 .
	 * 
	 * @return
	 */
	private int isInstalled(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		// Flag 0 asks for no extra package details; the list is scanned linearly for an exact name
		// match.
		List<PackageInfo> list = pm.getInstalledPackages(0);
		for (PackageInfo ai : list) {
			if (packageName.equals(ai.packageName)) {
				return ai.versionCode;
			}
		}
		return -1;
	}

	/**
	 * 功能：获取最新安装包信息
	 * 
	 * @return 安装包信息(JSON字符串)
	 * @throws IOException
	 */
	private String getLatestApkInfo(String apkInfoUrl) throws IOException {
		URL url = new URL(apkInfoUrl);
		URLConnection ucon = url.openConnection();
		InputStream is = ucon.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);

		// The buffer grows past its initial capacity of 50 as bytes are appended one at a time.
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		try {
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		} finally {
			bis.close();
		}

		// Bytes are decoded with the platform default charset.
		return new String(baf.toByteArray());
	}

	/**
	 * 功能：从url中下载apk文件，返回下载结果.
	 * 
	 * @param url
	 *            ,String. 下载连接
	 * @return int. 下载结果： -1：取消下载 0：下载错误 1：下载成功
	 * @throws IOException
	 */
	private int downloadApkFromURL(String url) throws IOException {
		// Cleared so a cancel from an earlier download does not abort this one.
		stopdownload = false;
		URL linkUrl = new URL(url);
		int length = 0;
		URLConnection conn = linkUrl.openConnection();
		if (conn == null) {
			throw new IOException();
		}

		// The content length becomes the progress maximum, and progress counts bytes written.
		int totallen = conn.getContentLength();
		mProgress.setMax(totallen);

		byte[] buf = new byte[1024];
		InputStream is = conn.getInputStream();

		// FileOutputStream truncates an existing file, so a previous download is overwritten from
		// the start.
		File apkFile = new File(mContext.getCacheDir(), TEMP_APK_NAME);
		if (!apkFile.exists()) {
			apkFile.createNewFile();
		}
		// Mode 644 makes the cached file readable by other apps, such as the installer later
		// opened with a file URI.
		Runtime.getRuntime().exec(new String[] {"chmod", "644", apkFile.getAbsolutePath()});
		OutputStream os = new FileOutputStream(apkFile);
		try {
			int len;
			while (true) {
				len = is.read(buf, 0, buf.length);
				// read returns -1 at end of stream, ending the copy.
				if (len <= 0) {
					break;
				}
				// Cancellation is checked only after a chunk arrives; returning here still runs
				// the finally block that closes both streams.
				if (stopdownload) {
					return SMC_DOWNLOAD_EXIT;
				}
				os.write(buf, 0, len);
				length += len;
				mProgress.setProgress(length);
			}
			os.flush();
		} catch (Exception e) {
			// Errors during the copy become a failure code; errors before this try, such as
			// opening the connection, propagate to DownloadSmcTask.run, which maps them to the
			// same code.
			return SMC_CHECK_FAIL;
		} finally {
			is.close();
			os.close();
		}

		return SMC_INSTALL_CHECK;
	}

	//任务操作
	// 检查payments安全控件是否存在
	class CheckSmcTask implements Runnable {
		/**
		 * Runs on the caller's thread, so the non-cancelable progress dialog appears before the
		 * worker starts.
		 */
		public CheckSmcTask() {
			mProgress = showProgress("正在检测安全支付服务版本");
		}

		@Override
		public void run() {
			String result = null;
			Message msg = new Message();
			msg.what = HANDLER_CHECK_APK_INSTALLED;

			try {
				String apkInfo = getLatestApkInfo(Constant
						.getAPKVersionURL());
				JSONObject jsonObject = new JSONObject(apkInfo);
				// getString throws when the key is missing, so the catch posts a null URL and the
				// handler shows the failure dialog.
				result = jsonObject.getString("url-release");
				msg.obj = result;
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = result;
			}

			smcHandler.sendMessage(msg);
		}
	}

	// 下载安全支付安装包
	class DownloadSmcTask implements Runnable {
		private String apkUrl;

		public DownloadSmcTask(String apkUrl) {
			this.apkUrl = apkUrl;

			// Horizontal style so the byte counts set during download show as a bar.
			mProgress = new ProgressDialog(mContext);
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Backing out of the progress dialog does not stop the download by itself; it opens a
			// confirmation whose positive button sets the stop flag and whose negative button
			// shows the progress dialog again.
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("提示");
					builder.setMessage("确认取消下载安装包吗？");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// The download loop sees this at its next chunk and returns
									// SMC_DOWNLOAD_EXIT, which the handler shows as a toast.
									stopdownload = true;
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									stopdownload = false;
									mProgress.setCancelable(true);
									mProgress.setTitle("下载安装包");
									mProgress.show();
								}
							});
					builder.show();
				}
			});
			mProgress.setCancelable(true);
			mProgress.setTitle("下载安装包");
			mProgress.show();
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = HANDLER_DOWNLOAD_SMC_TASK;
			try {
				msg.obj = downloadApkFromURL(apkUrl);
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = SMC_CHECK_FAIL;
			}
			smcHandler.sendMessage(msg);
		}
	}

	/**
	 * 功能：显示Progress.
	 */
	private ProgressDialog showProgress(CharSequence message) {
		ProgressDialog progress = null;
		progress = new ProgressDialog(mContext);
		progress.setMessage(message);
		// Not cancelable, so the version check cannot be dismissed by the user.
		progress.setCancelable(false);
		progress.show();
		return progress;
	}

	/**
	 * 功能：关闭progress.
	 */
	private void closeProgress() {
		// An exception from dismiss is printed and ignored, leaving mProgress unchanged.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：显示下载成功，弹出安装窗口.
	 * 
	 */
	private void showInstallConfirmDialog() {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
		tDialog.setTitle("安装提示");
		tDialog.setMessage("为保证您的交易安全，需要您安装盛付通安全支付服务，才能进行付款。\n\n点击确定，立即安装。");
		tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that may not be
				// an Activity.
				String path = mContext.getCacheDir().getAbsolutePath() + "/"
						+ TEMP_APK_NAME;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + path),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}
		});
		tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		tDialog.show();
	}

	/**
	 * 功能：显示检测失败，弹出提示.
	 * 
	 */
	private void showCheckFailedDialog() {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
		tDialog.setTitle("提示");
		tDialog.setMessage("安装盛付通安全支付服务失败,请检查手机联网状态是否良好");
		tDialog.setPositiveButton("关闭", null);
		tDialog.show();
	}

	/**
	 * 校验客户端证书
	 * 
	 */
	public boolean verifyAPKCert() {
		// Only a mismatch in the PROD stage sets this to false; other stages skip the comparison.
		boolean isCertOK = true;
		String fpExpect = "A9:2A:34:FF:78:3E:5B:0E:A8:D6:31:0F:36:4A:F1:13";
		try {
			if (Constant.getTargetStage() == (Stage.PROD)) {
				String fpActual = getAPKCertThumbprint();
				// Null comes back when the package or its signatures are missing, and empty when
				// hashing fails; both count as a mismatch. Case is ignored, though getHex emits
				// uppercase.
				if (fpActual == null
						|| fpActual.equals("")
						|| !fpExpect.equalsIgnoreCase(fpActual)) {
					isCertOK = false;
					LogUtil.e(TAG, "证书指纹不匹配:" + "expect:" + fpExpect + ","
							+ "actual:" + fpActual);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "证书匹配异常:" + "expect:" + fpExpect + "," + "actual:"
					+ e.getMessage());
		}
		return isCertOK;
	}

	/**
	 * 功能：获得apk证书指纹
	 * 
	 * @return 证书指纹(冒号分割)
	 */
	private String getAPKCertThumbprint() {
		String fp = null;

		try {
			PackageManager pm = mContext.getPackageManager();
			// 获得安全支付服务的签名
			PackageInfo pi = pm.getPackageInfo(SMCHelper.SMC_PACKAGE_NAME,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			if (signatures != null && signatures.length > 0) {
				// Only the first signature is fingerprinted.
				fp = getCertThumbprint(signatures[0].toByteArray());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return fp;
	}

	/**
	 * 功能：解析证书并获得证书指纹
	 * 
	 * @param certBytes
	 *            证书数据字节流
	 * @return 证书指纹(冒号分割)
	 */
	private String getCertThumbprint(byte[] certBytes) {
		String res = null;

		try {
			// 解析证书
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The raw signature bytes are parsed as an X.509 certificate, then hashed with MD5 and
			// joined with colons.
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(certBytes));

			// 获得指纹(MD5-冒号分割)
			res = SMCHelper.getThumbprint(cert, "md5", ":");
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * 功能：获得证书指纹
	 * 
	 * @param cert
	 *            X509证书
	 * @param thumAlg
	 *            指纹算法(MD5、SHA1)
	 * @param delimiter
	 *            指纹分割符
	 * @return 证书指纹
	 */
	public static String getThumbprint(X509Certificate cert, String thumAlg,
			String delimiter) {
		String res = null;

		// A null certificate or empty algorithm yields null, while an unsupported algorithm or
		// encoding error yields an empty string.
		if (cert != null && thumAlg != null && thumAlg.length() != 0) {
			try {
				// 算法类型
				MessageDigest md = MessageDigest.getInstance(thumAlg);

				// 计算指纹并返回结果
				byte[] thumbhash = md.digest(cert.getEncoded());

				res = SMCHelper.getHex(thumbhash, delimiter);
			} catch (NoSuchAlgorithmException e) {
				res = "";
				Log.e(TAG, "不支持[" + thumAlg + "]算法！", e);
			} catch (CertificateEncodingException e) {
				res = "";
				Log.e(TAG, "证书编码异常！", e);
			}
		}

		return res;
	}

	/**
	 * 功能：二进制转十六进制数
	 * 
	 * @param buf
	 *            二进制字节流
	 * @param delimiter
	 *            分割符
	 * @return 16进制数
	 */
	private static String getHex(byte buf[], String delimiter) {
		if (buf == null) {
			return "";
		}

		String seperator = "";
		if (delimiter != null && delimiter.length() > 0) {
			seperator = delimiter;
		}

		String ret = "";
		// For a 16-byte MD5 digest this yields 16 hex pairs with 15 delimiters, 47 characters with
		// a colon.
		for (int k = 0; k < buf.length; k++) {
			if (k > 0) {
				ret += seperator;
			}

			int m = buf[k];
			// Adding 256 makes any signed byte positive: -1 gives 255, "ff", shown as "FF"; 10
			// gives 266, "10a", trimmed to "0a", shown as "0A".
			String str = Integer.toHexString(m + 256);
			if (str.length() > 2) {
				str = str.substring(str.length() - 2);
			} else if (str.length() < 2) {
				str = "0" + str;
			}

			ret += str.toUpperCase();
		}

		return ret;
	}

	/**
	 * 功能：MD5加密
	 * 
	 * @param str
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String encryptMD5(String str) {

		// Null or empty input skips hashing and returns the empty string.
		String res = "";
		StringBuffer buf = null;

		if (str != null && !str.equals("")) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(str.getBytes("UTF-8"));
				byte b[] = md.digest();
				buf = new StringBuffer(b.length * 2);
				for (int i = 0; i < b.length; i++) {
					// Values below 0x10 get a leading zero, so 0x05 becomes "05" and the 16-byte
					// digest yields 32 uppercase hex characters.
					if (((int) b[i] & 0xff) < 0x10) {
						buf.append("0");
					}
					buf.append(Long.toHexString((int) b[i] & 0xff));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			res = buf.toString();
			res = res.toUpperCase();

		}

		return res;
	}
}
