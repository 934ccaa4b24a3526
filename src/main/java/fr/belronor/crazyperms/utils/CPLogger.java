/*
 * Wraps a java.util.logging Logger so every message carries a "[CrazyPerms] " prefix, and writes
 * an exception as one severe header line followed by one severe line per stack frame.
 */
package fr.belronor.crazyperms.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CPLogger {
	
	public Logger logger = null;
	
	private boolean loggerSet() {
		if(this.logger != null) return true;
		return false;
	}
	
	public CPLogger(Logger log) { this.logger = log; }
	
	public void info(String msg) { 
		// When the logger is null, info drops the message without output.
		if(!this.loggerSet()) return;
		logger.info("[CrazyPerms] " + msg); 
	}
	
	public void fine(String msg) { logger.fine("[CrazyPerms] " + msg); }
	
	public void severe(String msg) { logger.severe("[CrazyPerms] " + msg); }
	
	public void warning(String msg) { logger.warning("[CrazyPerms] " + msg); }
	
	public void errorTrace(String msg, Throwable t) {
		severe(msg + " Error Stacktraces '" + t.getMessage() + "' >>");
		// Each frame becomes its own severe record, indented with two tabs.
		for(StackTraceElement e : t.getStackTrace()) {
			severe("\t\t" + e.toString()); 
		}
	}
	
	public void log(Level level, String msg) { logger.log(level, "[CrazyPerms] " + msg); }

}
