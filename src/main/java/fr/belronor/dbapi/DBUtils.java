/*
 * Builds SQL text from a table name, column maps and a caller-supplied trailing clause, then runs
 * it over a caller-owned JDBC connection to create a table, delete rows, read rows into maps, or
 * update with an insert fallback. Each trailing clause may hold ? placeholders, which are bound in
 * order from the matching value list. Every statement is closed after use. A shared static switch
 * controls whether the generated SQL is printed.
 */
package fr.belronor.dbapi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DBUtils {
	
	/**
	 * When true, debug prints each generated statement to standard output, and this applies to
	 * every caller in the process.
	 */
	public static boolean DEBUG = false;
	
	private static void debug(Object msg) {
		if(!DEBUG) return;
		System.out.println("[DBUtils][DEBUG] " + msg.toString());
	}
	
	/**
	 * Because it uses IF NOT EXISTS, an existing table is left unchanged. Column definitions come
	 * first, in the map's iteration order, followed by the extra lines. For example, columns {id:
	 * INT} with lines [PRIMARY KEY(id)] give "CREATE TABLE IF NOT EXISTS t(id INT,PRIMARY
	 * KEY(id))", followed by the charset clause on non-SQLite databases.
	 */
	public static void createOrUpdateTable(Connection connection, String table, Map<String, String> rowsAndTypeOrOther, List<String> otherLinesToAdd, String defaultCharset) throws SQLException {
		
		StringBuilder createIfNotExists = new StringBuilder("CREATE TABLE IF NOT EXISTS "+table+"(");
		Iterator<Entry<String,String>> entryIt = rowsAndTypeOrOther.entrySet().iterator();
		while(entryIt.hasNext()) {
			Entry<String,String> entry = entryIt.next();
			createIfNotExists.append(entry.getKey()+" "+entry.getValue());
			// A comma follows the last column only when extra lines come after it.
			if(entryIt.hasNext() || otherLinesToAdd.size() > 0) createIfNotExists.append(",");
		}
		
		Iterator<String> lineIt = otherLinesToAdd.iterator();
		while(lineIt.hasNext()) {
			createIfNotExists.append(lineIt.next());
			if(lineIt.hasNext()) createIfNotExists.append(",");
		}
		
		createIfNotExists.append(")");
		// SQLite has no table charset clause
		if(!"SQLite".equals(connection.getMetaData().getDatabaseProductName())) createIfNotExists.append(" DEFAULT CHARSET="+defaultCharset);
		
		debug(createIfNotExists.toString());
		
		Statement statement = connection.createStatement();
		statement.execute(createIfNotExists.toString());
		statement.close();
	}
	
	/**
	 * Returns the number of deleted rows. addAtEnd holds text such as "WHERE id=?", and the value
	 * list must supply one value per placeholder.
	 */
	public static int removeRows(Connection connection, String table, String addAtEnd, List<Object> addAtEndValues) throws SQLException {
		
		try(PreparedStatement removeStatement = connection.prepareStatement("DELETE FROM "+table+" "+addAtEnd)) {
		
			int parameterIndex = 1;
			for(Object object : addAtEndValues) removeStatement.setObject(parameterIndex++, object);
		
			removeStatement.executeUpdate();
			return removeStatement.getUpdateCount();
		}
		
	}
	
	/**
	 * A null column list selects every column. Each result row becomes a map keyed by column name,
	 * and an empty list is returned when nothing matches.
	 */
	public static List<Map<String,Object>> getContent(Connection connection, String table, List<String> rowsNullIfAll, String addAtEnd, List<Object> addAtEndValues) throws SQLException {
		
		String rows = rowsNullIfAll == null ? "*" : "";
		if(rowsNullIfAll != null) {
			Iterator<String> rowsIt = rowsNullIfAll.iterator();
			while(rowsIt.hasNext()) {
				rows += rowsIt.next();
				if(rowsIt.hasNext()) rows += ",";
			}
		}
		
		StringBuilder selectB = new StringBuilder("SELECT "+rows+" FROM "+table+" "+addAtEnd);
		
		debug(selectB);
		
		try(PreparedStatement selectStatement = connection.prepareStatement(selectB.toString())) {
		
			int parameterIndex = 1;
			for(Object o : addAtEndValues) selectStatement.setObject(parameterIndex++, o);
		
			try(ResultSet resultSet = selectStatement.executeQuery()) {
		
				List<Map<String,Object>> selectReturn = new ArrayList<>();
		
				int cols = resultSet.getMetaData().getColumnCount();
				String[] colsNames = new String[cols];
		
				// Column names are read once so that every row map uses the same keys.
				for(int i = 0; i < cols; i++) colsNames[i] = resultSet.getMetaData().getColumnName(i+1);
		
				while(resultSet.next()) {
					Map<String,Object> row = new HashMap<>();
					for(int i = 0; i < cols; i++) row.put(colsNames[i], resultSet.getObject(i+1));
					selectReturn.add(row);
				}
		
				return selectReturn;
			}
		}
	}
	
	/**
	 * Tries UPDATE first, using addAtEnd as its condition. If no row is affected, it inserts the
	 * map's values as a new row. It returns the count from whichever statement ran last.
	 */
	public static int updateOrInsert(Connection connection, String table, Map<String,Object> namesAndValues, String addAtEnd, List<Object> addAtEndValues) throws SQLException {
		
		StringBuilder updateB = new StringBuilder("UPDATE "+table+" SET ");
		StringBuilder insertB = new StringBuilder("INSERT INTO "+table+"(");
		
		Iterator<String> namesIt = namesAndValues.keySet().iterator();
		String unknowValues = "";
		while(namesIt.hasNext()) {
			String name = namesIt.next();
			updateB.append(name+"=?");
			insertB.append(name);
			unknowValues += "?";
			if(namesIt.hasNext()) {
				updateB.append(",");
				insertB.append(",");
				unknowValues += ",";
			}
		}
		
		updateB.append(" "+addAtEnd);
		insertB.append(") VALUES("+unknowValues+")");
		
		debug(updateB);
		debug(insertB);
		
		try(PreparedStatement updateStatement = connection.prepareStatement(updateB.toString())) {
		
			List<Object> updateValues = new ArrayList<>();
			// Column values are bound first, then the trailing clause values, which matches the
			// placeholder order in the UPDATE text.
			updateValues.addAll(namesAndValues.values());
			updateValues.addAll(addAtEndValues);
		
			int parameterIndex = 1;
			for(Object val : updateValues) updateStatement.setObject(parameterIndex++, val);
		
			updateStatement.executeUpdate();
		
			// No existing row was updated, so insert a new one instead
			if(updateStatement.getUpdateCount() < 1) {
			
				try(PreparedStatement insertStatement = connection.prepareStatement(insertB.toString())) {
			
					parameterIndex = 1;
					// Only the column values are bound here, because the INSERT text has no
					// trailing clause.
					for(Object obj : namesAndValues.values()) insertStatement.setObject(parameterIndex++, obj);
			
					insertStatement.executeUpdate();
					return insertStatement.getUpdateCount();
				}
			}
		
			return updateStatement.getUpdateCount();
		}
	}
	
}
