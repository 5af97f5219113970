/*
 * Registers ProductNameProvider once, before any test, so that each ConnectionDB built with a
 * product name picks its paging form from that name. The tests compare the generated SQL text
 * exactly, including the SQL Server error when there is no order by. The last test captures
 * standard output to check what Test4 prints.
 */
package com.fenrito.dynamicservice.datasource;

import static org.junit.Assert.assertEquals;

import com.fenrito.dynamicservice.Test4;
import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.exceptions.BaseException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Paging SQL by the driver's product name, for servers that do not run here: the provider below
 * answers, for each data-source name, a connection whose driver reports that name as its product.
 */
public class ConnectionDBPageSqlTest {

	public static class ProductNameProvider extends AbstractConnectionProvider {
		@Override
		public Connection getConnection(String productName) {
			// Every metadata method returns the same string, which is what getDatabaseProductName
			// needs. The connection proxy answers null to every call except getMetaData.
			DatabaseMetaData metaData = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { DatabaseMetaData.class }, (proxy, method, args) -> productName);
			return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
					(proxy, method, args) -> "getMetaData".equals(method.getName()) ? metaData : null);
		}
	}

	@BeforeClass
	public static void register() {
		AbstractConnectionProvider.register(ProductNameProvider.class.getName());
	}

	@Test
	public void pagesOracleWithRownum() {
		// Page 3 of size 10 covers rows 21 to 30, hence ROWNUM <=30 inside and RN >20 outside.
		assertEquals("SELECT * FROM ( SELECT TABLE_ALIAS.*, ROWNUM RN FROM (SELECT A FROM T ORDER BY A) TABLE_ALIAS"
				+ " WHERE ROWNUM <=30) WHERE RN >20", new ConnectionDB("Oracle").getPageSql("SELECT A FROM T ORDER BY A", 3, 10));
	}

	@Test
	public void pagesSqlServerByItsTrailingOrder() {
		ConnectionDB db = new ConnectionDB("Microsoft SQL Server");
		// For page 3 of size 10 the query takes TOP 10 rows after row_number 20. The trailing
		// order by moves into OVER(), the select keyword is stripped from the inner query, and the
		// original letter case is kept.
		assertEquals("SELECT TOP 10 * FROM ( SELECT row_number () OVER (order by a DESC, b) row_number, a FROM t  ) A"
				+ " WHERE A.row_number > 20", db.getPageSql("select a FROM t order by a DESC, b", 3, 10));
		try {
			db.getPageSql("SELECT a FROM t", 1, 10);
			throw new AssertionError("no order by");
		} catch (BaseException e) {
			assertEquals("sqlserver 脚本[SELECT a FROM t] 缺少 order by ", e.getMessage());
		}
	}

	@Test
	public void leavesOtherProductsUnpaged() {
		// A product name that matches neither form gets the SQL back unchanged, whatever the page.
		assertEquals("SELECT A FROM T", new ConnectionDB("MariaDB").getPageSql("SELECT A FROM T", 3, 10));
	}

	@Test
	public void test4PrintsTheOrderClauseOfItsSample() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is flushed automatically, and the finally block restores System.out even when
		// Test4 throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Test4.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("order by dy.pubtime DESC, dy.city_code", printed.toString().trim());
	}
}
