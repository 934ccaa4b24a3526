package fr.belronor.crazyperms.ranks.variable;

public class VariableDefinition {
	
	public static enum VariableType {
		
		DOUBLE("double", Double.class, 0.0d, new VariableCaster() {
			
			@Override
			public Object cast(String str) throws ClassCastException {
				try {
					return Double.valueOf(str);
				} catch (NumberFormatException e) {
					// Rethrown so that callers only catch ClassCastException for every type. A
					// null string throws NullPointerException, which is not converted.
					throw new ClassCastException();
				}
			}
		}),
		
		STRING("string", String.class, "", new VariableCaster() {
			
			@Override
			public Object cast(String str) throws ClassCastException {
				return str;
			}
		});
		
		/**
		 * Matches case-insensitively and returns null for an unknown name. setType turns that null
		 * into STRING.
		 */
		public static VariableType getByName(String name) {
			for(VariableType t : VariableType.values()) {
				if(t.getName().equalsIgnoreCase(name)) {
					return t;
				}
			}
			return null;
		}
		
		private String name = "";
		private Class<?> classUsed = null;
		private Object defaultVal = null;
		private VariableCaster caster = null;
		
		private VariableType(String name, Class<?> classUsed, Object defaultVal, VariableCaster caster) {
			setName(name);
			setClassUsed(classUsed);
			setDefaultVal(defaultVal);
			setCaster(caster);
		}

		public String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

		public Class<?> getClassUsed() {
			return classUsed;
		}

		private void setClassUsed(Class<?> classUsed) {
			this.classUsed = classUsed;
		}

		public Object getDefaultVal() {
			return defaultVal;
		}

		private void setDefaultVal(Object defaultVal) {
			this.defaultVal = defaultVal;
		}

		public VariableCaster getCaster() {
			return caster;
		}

		private void setCaster(VariableCaster caster) {
			this.caster = caster;
		}
		
	}
	
	public static final VariableType defaultVarType = VariableType.STRING;
	
	private VariableType type = VariableType.STRING; 
	private String varName = "";
	
	/**
	 * Initialised from STRING's default "" before the constructor runs, which then sets the given
	 * type's default. setType does not change it.
	 */
	private Object defaultVal = type.getDefaultVal();
	
	public VariableDefinition(String varName, VariableType type) {
		setVarName(varName);
		setType(type);
		setDefaultVal(null);
	}

	public VariableType getType() {
		return type;
	}

	public void setType(VariableType type) {
		this.type = type == null ? defaultVarType : type;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public Object getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(Object defaultVal) {
		// A value that is not an instance of the type's class, including null, is replaced by the
		// type's default. For example, DOUBLE given the string "5" stores 0.0.
		this.defaultVal = getType().getClassUsed().isInstance(defaultVal) ? defaultVal : type.getDefaultVal();
	}
	
	/**
	 * Tente converter a string para o valor da definição da variavel.
	 * @param string - A string recuperada no arquivo.
	 * @return Retorna o valor convertido. Se o tipo não tiver caster, retorna o valor padrão da definição.
	 * @exception Se a conversão não for possível execute uma exception do tipo ClassCastException().
	 */
	public Object fastCast(String string) throws ClassCastException {
		// Each type declared here has a caster, so the default is only returned when a type's
		// caster is null.
		return type.getCaster() == null ? getDefaultVal() : type.getCaster().cast(string);
	}
	
}
