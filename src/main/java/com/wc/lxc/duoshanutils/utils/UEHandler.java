package com.wc.lxc.duoshanutils.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class UEHandler implements Thread.UncaughtExceptionHandler{

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		PrintStream printStream = null;
		ByteArrayOutputStream baos = null;
		try{
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			// Stack trace is logged to logcat and to the "exception" file.
			throwable.printStackTrace(printStream);
			String msg = new String(baos.toByteArray());
			
			LogUtils.d("UEHandler", msg);
			LogUtils.write("exception", "UEHandler",msg);
			// The process ends here, so the finally block runs only if logging throws first. The
			// handler also does not pass the exception on to any other handler.
			System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			try {
				if (printStream != null)
					printStream.close();
				if (baos != null)
					baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
