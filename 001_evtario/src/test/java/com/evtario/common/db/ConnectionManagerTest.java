/*
 * Checks ConnectionManager's pool against H2's in-memory database: two connections from a pool
 * limited to two see the same data, and a request for a third blocks until one of them is closed.
 */
package com.evtario.common.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/**
 * H2 in Oracle mode stands in for the Oracle database.
 */
public class ConnectionManagerTest
{
	@Test
	public void pooledConnectionsShareTheDatabaseUpToMaxConn() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the second
		// connection sees the table the first made; the limit of 2 is what makes the third request
		// wait.
		ConnectionManager cm = new ConnectionManager("sa", "", "jdbc:h2:mem:evtario;MODE=Oracle;DB_CLOSE_DELAY=-1",
				"SELECT 1 FROM DUAL", 2, true);
		Connection first = cm.getConnection();
		first.createStatement().execute("CREATE TABLE stb (id VARCHAR(12))");
		try (PreparedStatement insert = first.prepareStatement("INSERT INTO stb VALUES (?)")) {
			insert.setString(1, "001a0000ffff");
			insert.executeUpdate();
		}
		Connection second = cm.getConnection();
		try (ResultSet rs = second.createStatement().executeQuery("SELECT id FROM stb")) {
			assertTrue(rs.next());
			assertEquals("001a0000ffff", rs.getString(1));
		}

		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			// Asked on another thread, because with both connections out the call is expected to
			// block.
			Future<Connection> third = ex.submit(cm::getConnection);
			try {
				third.get(500, TimeUnit.MILLISECONDS);
				fail("a third connection was handed out while two were in use");
			} catch (TimeoutException expected) {
			}
			// Closing the first connection must free a slot and release the waiting request within
			// ten seconds.
			first.close();
			third.get(10, TimeUnit.SECONDS).close();
		} finally {
			ex.shutdownNow();
			second.close();
		}
	}
}
