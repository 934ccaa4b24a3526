package fr.belronor.crazyperms.exception;

/**
 * Thrown by the init steps of the plugin. Every thrower passes true for fatal: the plugin gets
 * disabled after it.
 */
public class PluginException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean fatal;

	public PluginException(String message, boolean fatal) {
		super(message);
		this.fatal = fatal;
	}

	public boolean isFatal() {
		return fatal;
	}

}
