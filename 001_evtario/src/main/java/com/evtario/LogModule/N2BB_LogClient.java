package com.evtario.LogModule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The project's logging client. One shared instance hands every line on to commons-logging, to
 * the log named after the calling class, with the calling method in front of the message.
 */
public class N2BB_LogClient
{
	private static final N2BB_LogClient m_instance = new N2BB_LogClient();

	private N2BB_LogClient()
	{
	}

	/**
	 * @return the one shared log client
	 */
	public static N2BB_LogClient instance()
	{
		return m_instance;
	}

	private static Log log(String className)
	{
		return LogFactory.getLog(className);
	}

	private static String line(String method, String message)
	{
		return method + ": " + message;
	}

	public void debug(String className, String method, String message)
	{
		log(className).debug(line(method, message));
	}

	public void info(String className, String method, String message)
	{
		log(className).info(line(method, message));
	}

	public void warning(String className, String method, String message)
	{
		log(className).warn(line(method, message));
	}

	public void error(String className, String method, String message)
	{
		log(className).error(line(method, message));
	}

	public void critical(String className, String method, String message)
	{
		log(className).fatal(line(method, message));
	}

	public void LogMethodEntry(String className, String method)
	{
		debug(className, method, "entry");
	}

	public void LogMethodEntry(String className, String method, String arguments)
	{
		debug(className, method, "entry (" + arguments + ")");
	}

	public void LogMethodExit(String className, String method)
	{
		debug(className, method, "exit");
	}

	public void LogMethodExit(String className, String method, String arguments)
	{
		debug(className, method, "exit (" + arguments + ")");
	}

	/**
	 * Logs the message and the throwable as an error, followed by at most depth of its stack
	 * frames.
	 */
	public void logStackTrace(String className, String method, String message, Throwable t, int depth)
	{
		StringBuilder text = new StringBuilder(message).append(' ').append(t);
		StackTraceElement[] frames = t.getStackTrace();
		for (int i = 0; i < frames.length && i < depth; i++)
		{
			text.append("\n\tat ").append(frames[i]);
		}
		error(className, method, text.toString());
	}
}
