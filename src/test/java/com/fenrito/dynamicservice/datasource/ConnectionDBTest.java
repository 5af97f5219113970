/*
 * Works against a live database set up through PropertiesConnectionProvider. connect() ensures a
 * test table exists and recreates a procedure that doubles its input. Each test writes rows whose
 * keys start with RUN. The tests cover single and multi-statement updates, scalar and row queries,
 * a procedure out parameter, and the insert, update, batch, paging and delete calls of both DAOs.
 */
package com.fenrito.dynamicservice.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrito.dynamicservice.dao.DataDAO;
import com.fenrito.dynamicservice.dao.ServiceManagerDAO;
import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.datasource.provider.impl.PropertiesConnectionProvider;
import com.fenrito.dynamicservice.exceptions.DataSourceException;
import com.fenrito.dynamicservice.service.impl.DataServiceImpl;
import com.fenrito.dynamicservice.service.impl.ManagerServiceImpl;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ConnectionDB and the DAOs against the MariaDB of bin/setup-db.sh, through the shipped settings.
 */
public class ConnectionDBTest {

	/**
	 * A base-36 nanosecond stamp that prefixes every key. Some rows, such as those from
	 * queriesAndUpdates and updatesInOneTransaction, are never deleted, so each run needs fresh
	 * primary keys.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static ConnectionDB db;

	@BeforeClass
	public static void connect() {
		AbstractConnectionProvider.register(PropertiesConnectionProvider.class.getName());
		db = new ConnectionDB();
		db.executeUpdate("CREATE TABLE IF NOT EXISTS T_TEST_CONNECTIONDB (ID VARCHAR(40) PRIMARY KEY, NAME VARCHAR(20))");
		// The procedure is dropped and created again on every run, so its body always matches what
		// readsAStoredProcedureOutParameter expects.
		db.executeUpdate("DROP PROCEDURE IF EXISTS P_TEST_DOUBLE");
		db.executeUpdate("CREATE PROCEDURE P_TEST_DOUBLE(IN X INT, OUT Y INT) SET Y = X * 2");
	}

	/**
	 * Pairs its arguments as key, value; an odd count throws ArrayIndexOutOfBoundsException at the
	 * missing value.
	 */
	private static Map<String, Object> row(String... kv) {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		return row;
	}

	@Test
	public void queriesAndUpdates() {
		// The test expects the driver to report "MySQL" as the product type.
		assertEquals("MySQL", db.getDataSourceType());
		assertEquals(1, db.executeUpdate("INSERT INTO T_TEST_CONNECTIONDB VALUES (?, ?)", RUN + "q", "甲"));
		List<Map<String, Object>> rows = db.excuteQuery("SELECT ID, NAME FROM T_TEST_CONNECTIONDB WHERE ID = ?", RUN + "q");
		assertEquals(Arrays.asList(row("ID", RUN + "q", "NAME", "甲")), rows);
		// The single-value query returns the first column of the first row, here a Long count; a
		// query with no row gives null.
		assertEquals(1L, db.executeQuerySingle("SELECT COUNT(1) FROM T_TEST_CONNECTIONDB WHERE ID = ?", RUN + "q"));
		assertNull(db.executeQuerySingle("SELECT NAME FROM T_TEST_CONNECTIONDB WHERE ID = ?", RUN + "none"));
	}

	@Test
	public void updatesInOneTransaction() {
		String insert = "INSERT INTO T_TEST_CONNECTIONDB VALUES (?, ?)";
		// The list form runs both inserts in one transaction and returns 1 for two inserted rows,
		// so its result is not the sum of the row counts.
		assertEquals(1, db.executeUpdate(Arrays.asList(insert, insert),
				Arrays.asList(new Object[] { RUN + "t1", "a" }, new Object[] { RUN + "t2", "b" })));
		try {
			// The second insert repeats key t1, so the whole pair rolls back. The count of keys
			// matching t% stays 2 (t1, t2), and t3 is never stored.
			db.executeUpdate(Arrays.asList(insert, insert),
					Arrays.asList(new Object[] { RUN + "t3", "c" }, new Object[] { RUN + "t1", "again" }));
			throw new AssertionError("duplicate key");
		} catch (DataSourceException e) {
			assertEquals(2L, db.executeQuerySingle("SELECT COUNT(1) FROM T_TEST_CONNECTIONDB WHERE ID LIKE ?", RUN + "t%"));
		}
	}

	@Test
	public void readsAStoredProcedureOutParameter() {
		// Input array {21}, out parameter at index 2 typed INTEGER; the procedure returns 21 * 2 =
		// 42.
		assertEquals(42, db.excuteQuery("{call P_TEST_DOUBLE(?, ?)}", new Object[] { 21 }, 2, Types.INTEGER));
	}

	@Test
	public void serviceDaoWritesOnlyColumnsWithValues() {
		ServiceManagerDAO dao = new ServiceManagerDAO(db);
		String xh = RUN + "s1";
		assertEquals(1, dao.insert(row("XH", xh, "FWDM", RUN, "FWMC", "a", "SFYX", "Y", "QXKZ", "N")));
		assertEquals(1, dao.batchInsert(Arrays.asList(row("XH", RUN + "s2", "FWDM", RUN + "2", "SFYX", "Y"),
				row("XH", RUN + "s3", "FWDM", RUN + "3", "SFYX", "Y"))));
		// The update still touches one row, yet the read below shows SFYX still "Y": the empty
		// value and the unknown column are left out of the statement.
		assertEquals(1, dao.update(row("XH", xh, "FWMC", "b", "SFYX", "", "NOTACOLUMN", "x")));
		// As with the list form of executeUpdate, the batch calls report 1 for two rows.
		assertEquals(1, dao.batchUpdate(Arrays.asList(row("XH", RUN + "s2", "QXKZ", "Y"), row("XH", RUN + "s3", "QXKZ", "Y"))));
		// A fresh ManagerServiceImpl reads back the row with only FWMC changed.
		assertEquals(row("XH", xh, "FWDM", RUN, "FWMC", "b", "SFYX", "Y", "QXKZ", "N"), new ManagerServiceImpl().read(xh));
		assertEquals(1L, dao.queryServiceCount(xh));
		assertEquals("Y", dao.queryService(RUN + "s3", 1, 10).get(0).get("QXKZ"));
		// delete returns the number of rows removed, and an empty key array removes none.
		assertEquals(3, dao.delete(new String[] { xh, RUN + "s2", RUN + "s3" }));
		assertEquals(0, dao.delete(new String[0]));
	}

	@Test
	public void dataDaoWritesOnlyColumnsWithValues() {
		DataDAO dao = new DataDAO(db);
		String xh = RUN + "d1";
		// SFYX " Y " comes back as "Y" in the read below.
		assertEquals(1, dao.insert(row("XH", xh, "FWXH", RUN, "DM", "a", "SFYX", " Y ", "SJLX", "constant", "SJZY", "x")));
		assertEquals(1, dao.batchInsert(Arrays.asList(row("XH", RUN + "d2", "FWXH", RUN, "SFYX", "Y"),
				row("XH", RUN + "d3", "FWXH", RUN, "SFYX", "Y"))));
		// The empty DM keeps its old value "a", and NOTACOLUMN is ignored.
		assertEquals(1, dao.update(row("XH", xh, "SJZY", "y", "DM", "", "NOTACOLUMN", "x")));
		assertEquals(1, dao.batchUpdate(Arrays.asList(row("XH", RUN + "d2", "MC", "m"), row("XH", RUN + "d3", "MC", "m"))));
		Map<String, Object> read = new DataServiceImpl().readData(xh);
		assertEquals(Arrays.asList("a", "Y", "y"), Arrays.asList(read.get("DM"), read.get("SFYX"), read.get("SJZY")));
		// Three rows share FWXH RUN, so page 2 of size 2 holds only one row. Its MC "m" shows it
		// is one of the batch-updated rows.
		List<Map<String, Object>> page = dao.queryData(RUN, 2, 2);
		assertEquals(1, page.size());
		assertEquals("m", page.get(0).get("MC"));
		assertEquals(3, dao.delete(new String[] { xh, RUN + "d2", RUN + "d3" }));
		// After deletion, readData answers null rather than an empty map.
		assertNull(dao.readData(xh));
	}
}
