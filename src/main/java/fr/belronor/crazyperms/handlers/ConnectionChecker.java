package fr.belronor.crazyperms.handlers;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.CrazyPerms;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs asynchronously every minute and restores the database connection when it is missing,
 * closed or no longer valid.
 */
public class ConnectionChecker implements Runnable {

	public ConnectionChecker() {}

	@Override
	public void run() {
		try {
			Connection connection = CrazyPerms.INSTANCE.connection;
			boolean lost;
			try {
				lost = connection == null || connection.isClosed() || !connection.isValid(5);
			} catch(SQLException ex) {
				lost = true;
			}
			if(lost) {
				CrazyPerms.LOGGER.warning("The database connection is lost, restoring it ...");
				CrazyPerms.INSTANCE.restartConnection();
			}
		} catch(Throwable ex) {
			CrazyPerms.LOGGER.severe("Error while checking the database connection : " + CrazyUtils.toString(ex));
		}
	}

}
