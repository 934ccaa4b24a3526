/*
 * Holds a release type plus major, minor and build numbers, and converts between them and text
 * such as "Beta-1.2.3". toString builds that text from the type's visual label, and fromString
 * splits it on the hyphen and dots to read it back.
 */
package fr.belronor.crazyperms.utils;

public class Version {
	
	public static enum VersionType {
		
		RELEASE("Release"),
		BETA("Beta"),
		ALPHA("Alpha")
		;
		
		/**
		 * This label is both printed and matched in fromString, so changing it with setVisual also
		 * changes which text parses to that type.
		 */
		private String visual = "";
		
		private VersionType(String visual) {
			this.visual = visual;
		}
		
		public String getVisual() {
			return visual;
		}
		public void setVisual(String visual) {
			this.visual = visual;
		}
		
		@Override
		public String toString() {
			return getVisual();
		}
		
	}
	
	private VersionType versionType = VersionType.BETA;
	private int majorRelease = 0,
						minorRelease = 0,
						build = 0;

	public Version(VersionType versionType, int majorRelease, int minorRelease, int build) {
		this.versionType = versionType;
		this.majorRelease = majorRelease;
		this.minorRelease = minorRelease;
		this.build = build;
	}

	public VersionType getVersionType() {
		return versionType;
	}
	public void setVersionType(VersionType versionType) {
		this.versionType = versionType;
	}

	public int getMajorRelease() {
		return majorRelease;
	}
	public void setMajorRelease(int majorRelease) {
		this.majorRelease = majorRelease;
	}

	public int getMinorRelease() {
		return minorRelease;
	}
	public void setMinorRelease(int minorRelease) {
		this.minorRelease = minorRelease;
	}

	public int getBuild() {
		return build;
	}
	public void setBuild(int build) {
		this.build = build;
	}

	@Override
	public String toString() {
		return toString(this);
	}
	
	public static String toString(Version version) {
		// Example: a Version of RELEASE, 2, 0, 5 gives "Release-2.0.5".
		return new StringBuilder(String.valueOf(version.getVersionType().toString())).append("-")
					.append(version.getMajorRelease()).append(".").append(version.getMinorRelease()).append(".")
					.append(version.getBuild()).toString();
	}

	public static Version fromString(String string) throws NumberFormatException, ArrayIndexOutOfBoundsException {
		VersionType type = VersionType.BETA;
		int majorRelease = 0,
			minorRelease = 0,
			build = 0;
		String[] parts = string.split("-");
		String typeString = parts[0];
		// An unmatched label keeps BETA instead of failing, so "Gamma-1.0.0" parses as Beta-1.0.0.
		for(VersionType t : VersionType.values()) {
			if(t.getVisual().equals(typeString)) {
				type = t;
				break;
			}
		}
		// The dot is escaped because split takes a regex. Text without a hyphen or with fewer than
		// three dotted parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException. Extra parts are ignored.
		String[] releaseParts = parts[1].split("\\.");
		String majorReleaseString = releaseParts[0];
		majorRelease = Integer.valueOf(majorReleaseString);
		String minorReleaseString = releaseParts[1];
		minorRelease = Integer.valueOf(minorReleaseString);
		String buildString = releaseParts[2];
		build = Integer.valueOf(buildString);
		return new Version(type, majorRelease, minorRelease, build);
	}

}
