package fr.belronor.crazyperms.ranks.variable;

/**
 * Turns a raw string into a typed value. Every failure surfaces as ClassCastException, whatever
 * the underlying cause.
 */
public interface VariableCaster {
	
	/**
	 * Retorna a variável já com a classe usada para o cast.
	 * @exception - Se a conversão não for possível (ex: valor não corresponde o tipo de variável, number para string, etc.).
	 */
	public Object cast(String value) throws ClassCastException;
	
}
