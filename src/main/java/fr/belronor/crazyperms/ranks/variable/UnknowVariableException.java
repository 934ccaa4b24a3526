/*
 * Unchecked exception whose getMessage returns the text given to its constructor.
 */
package fr.belronor.crazyperms.ranks.variable;

public class UnknowVariableException extends RuntimeException {
	
	private String msg = "";
	
	public UnknowVariableException(String msg) {
		this.msg = msg;
	}
	
	/**
	 * The message is kept in msg, not passed to the superclass constructor.
	 */
	@Override
	public String getMessage() {
		return msg;
	}

}
