/*
 * Holds a version as a release type plus three byte-sized numbers and converts it to and from a
 * packed int and text such as "Beta-1.2.3". VersionType supplies the display name used in the text
 * and the byte used in the packed int. The static toString and hash do the work for the instance
 * methods, and fromHash and fromString rebuild a Version from their outputs.
 */
package fr.belronor.crazyapi.utils;

public class Version {
	
	public static enum VersionType{
		
		RELEASE("Release", (byte) 4), BETA("Beta", (byte) 3),
		ALPHA("Alpha", (byte) 2), SNAPSHOT("Snapshot", (byte) 1);
		
		private final String visual;
		private final byte value;
		
		private VersionType(final String visual, final byte value){
			this.visual = visual;
			this.value = value;
		}
		
		public String getVisual(){
			return this.visual;
		}
		
		@Override
		public String toString(){
			return this.getVisual();
		}
		
		public byte getValue(){
			return this.value;
		}
		
		/**
		 * Linear search by packed value; returns null for a value no type uses, such as 0.
		 */
		public static VersionType getForVal(final byte val){
			for(final VersionType vt : VersionType.values())
				if(vt.getValue() == val)
					return vt;
			return null;
		}
		
	}
	
	public static final Version defaultVersion = new Version(VersionType.SNAPSHOT, (byte) 0, (byte) 0, (byte) 1);
	
	private VersionType versionType = VersionType.BETA;
	private byte majorRelease = 0;
	private byte minorRelease = 0;
	private byte build = 0;
	
	public Version(final VersionType versionType, byte majorRelease, byte minorRelease, byte build){
		this.versionType = versionType;
		this.majorRelease = majorRelease;
		this.minorRelease = minorRelease;
		this.build = build;
	}
	
	public VersionType getVersionType(){
		return this.versionType;
	}
	
	public void setVersionType(final VersionType versionType){
		this.versionType = versionType;
	}
	
	/**
	 * These getters widen the byte to int, so a negative byte stays negative.
	 */
	public int getMajorRelease(){
		return this.majorRelease;
	}
	
	public void setMajorRelease(final byte majorRelease){
		this.majorRelease = majorRelease;
	}
	
	public int getMinorRelease(){
		return this.minorRelease;
	}
	
	public void setMinorRelease(final byte minorRelease){
		this.minorRelease = minorRelease;
	}
	
	public int getBuild(){
		return this.build;
	}
	
	public void setBuild(final byte build){
		this.build = build;
	}
	
	@Override
	public String toString(){
		return Version.toString(this);
	}
	
	public int hash(){
		return Version.hash(this);
	}
	
	public static String toString(final Version version){
		return version.getVersionType().toString() + "-" + version.getMajorRelease() + "." + version.getMinorRelease() + "." + version.getBuild();
	}
	
	/**
	 * Packs type, major, minor and build from the high byte to the low: Release-1.2.3 gives 4<<24
	 * | 1<<16 | 2<<8 | 3 = 67174915.
	 */
	public static int hash(final Version version){
		int value = 0;
		value |= (version.getVersionType().getValue() << 24);
		value |= (version.getMajorRelease() << 16);
		value |= (version.getMinorRelease() << 8);
		value |= (version.getBuild() << 0);
		return value;
	}
	
	/**
	 * Masks each byte back out, so 67174915 yields Release-1.2.3 again; an unknown type byte falls
	 * back to SNAPSHOT, the type of defaultVersion.
	 */
	public static Version fromHash(final int intValue){
		byte build = (byte)((intValue & 0x0000FF) >> 0);
		byte minorRelease = (byte)((intValue & 0x00FF00) >> 8);
		byte majorRelease = (byte)((intValue & 0xFF0000) >> 16);
		byte type = (byte)((intValue & 0xFF000000) >> 24);
		VersionType vt = VersionType.getForVal(type);
		if(vt == null)
			vt = defaultVersion.getVersionType();
		return new Version(vt, majorRelease, minorRelease, build);
	}
	
	/**
	 * Splits on '-' into a type name and a dotted triple, so "Beta-1.2.3" gives BETA 1.2.3. The
	 * name must equal a display name exactly, case included, or SNAPSHOT is kept; a missing part
	 * throws ArrayIndexOutOfBoundsException, and a number outside -128..127 throws
	 * NumberFormatException from Byte.valueOf.
	 */
	public static Version fromString(final String string) throws NumberFormatException, ArrayIndexOutOfBoundsException{
		VersionType type = VersionType.SNAPSHOT;
		byte majorRelease = 0;
		byte minorRelease = 0;
		byte build = 0;
		final String[] parts = string.split("-");
		final String typeString = parts[0];
		for(final VersionType t : VersionType.values())
			if(t.getVisual().equals(typeString)){
				type = t;
				break;
			}
		final String[] releaseParts = parts[1].split("\\.");
		final String majorReleaseString = releaseParts[0];
			majorRelease = Byte.valueOf(majorReleaseString);
		final String minorReleaseString = releaseParts[1];
			minorRelease = Byte.valueOf(minorReleaseString);
		final String buildString = releaseParts[2];
			build = Byte.valueOf(buildString);
		return new Version(type, majorRelease, minorRelease, build);
	}
	
}
