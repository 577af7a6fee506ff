package net.alnetro.linkus.helper.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.alnetro.linkus.helper.CacheDirectory;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly; init must be called before any crash, or context and defaultHandler stay
	 * null.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");

	private CrashHandler() {
	}

	/**
	 * Gets the single CrashHandler instance
	 *
	 * @return the CrashHandler instance
	 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为默认的异常处理器
	 *
	 * @param ctx 上下文环境
	 */
	public void init(Context ctx) {
		context = ctx;
		// The previous handler is kept so the crash still goes on to the normal process-ending
		// handler; a second init keeps it, so a crash is never passed back to this handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 捕捉exception
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Device info and the log are written first, then the crash is passed on to the previous
		// handler.
		if (e != null) {
			//收集设备信息
			collectDeviceInfo();
			//保存日志文件
			saveCrashLog(e);
		}
		//交给系统原来的处理程序
		defaultHandler.uncaughtException(thread, e);
	}

	/**
	 * 获取基本信息
	 */
	private void collectDeviceInfo() {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
				String versionCode = packageInfo.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// The fields are static, so the argument "" is ignored; a null field value is logged
				// as "null".
				deviceInfo.put(field.getName(), String.valueOf(field.get("")));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存错误日志到文件
	 *
	 * @param e exception
	 * @return 日志文件名, 未保存则返回null
	 */
	private String saveCrashLog(Throwable e) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\r\n");
		}
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		Throwable cause = e.getCause();
		// printStackTrace already prints the cause chain, so each cause here appears again.
		while (cause != null) {
			cause.printStackTrace(pw);
			pw.append("\r\n");
			cause = cause.getCause();
		}
		pw.close();
		sb.append(writer.toString());

		// Names look like CrashLog-20240131_14-05-09.log, and two crashes in the same second
		// overwrite the same file.
		String fileName = "CrashLog-" + dateFormat.format(new Date()) + ".log";
		//判断 sdcard 这已经存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos;
			try {
				File dir = new File(CacheDirectory.getDirectory(context), "Crash");
				if (!dir.exists()) {
					// mkdir makes only the last directory, so the parent from CacheDirectory must
					// already exist.
					dir.mkdir();
				}

				fos = new FileOutputStream(dir + "/" + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();

				return fileName;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
}
