/*
 * Describes two JDBC backends, each with a driver jar file name, a driver class name, a URL
 * template, and flags for whether a username and password are used and whether haveFileDepend
 * reports true. getUrl fills the template's placeholders to produce a connection URL.
 */
package fr.belronor.crazyperms.jdbc;

public enum Connector {

    SQLITE("sqlite-jdbc-3.15.1.jar", "org.sqlite.JDBC", "jdbc:sqlite:%host%", false, true),
    MYSQL("mysql-jdbc-5.1.40.jar", "com.mysql.jdbc.Driver", "jdbc:mysql://%host%:%port%/%database%?%unicode%", true, false);

    public static final int VERSION = 2;
    private final String filePath;
    private final String connectorClass;
    private final String urlFormat;
    private final boolean userAndPass;
    private final boolean haveFileDepend;

	Connector(String filePath, String connectorClass, String urlFormat, boolean userAndPass, boolean haveFileDepend) {
		this.filePath = filePath;
		this.connectorClass = connectorClass;
		this.urlFormat = urlFormat;
		this.userAndPass = userAndPass;
		this.haveFileDepend = haveFileDepend;
	}

    public String getFilePath() {
        return filePath;
    }

    public String getConnectorClass() {
        return connectorClass;
    }

    public String getUrlFormat() {
        return urlFormat;
    }

    public String getUrl(String host, String port, String databaseName, boolean useUnicode, String encoding){
        String url = this.urlFormat.replace("%host%", host).replace("%port%", port).replace("%database%", databaseName);
        if(useUnicode){
            url = url.replace("%unicode%", "useUnicode=true&characterEncoding=" + encoding);
        }else{
            url = url.replace("%unicode%", "");
        }
        return url;
    }

    public boolean isUserAndPass() {
        return userAndPass;
    }

    public boolean haveFileDepend() {
        return haveFileDepend;
    }

}
