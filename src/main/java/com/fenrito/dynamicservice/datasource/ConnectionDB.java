/*
 * Runs SQL against a named data source from AbstractConnectionProvider, opening a new connection
 * for each operation and releasing it through closeAll when the operation ends. The connection,
 * statements and result set sit in instance fields that every operation overwrites, so calls on
 * one instance must not overlap. Both constructors open and close one connection just to record
 * the database product name, from which getPageSql, getDateSql and getCurDate choose their Oracle,
 * MySQL or SQL Server form.
 */
package com.fenrito.dynamicservice.datasource;

import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.exceptions.BaseException;
import com.fenrito.dynamicservice.exceptions.DataSourceException;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ConnectionDB {

	private Connection connection;

	private PreparedStatement preparedStatement;

	private CallableStatement callableStatement;

	private ResultSet resultSet;

	/**
	 * Exact product-name string compared by the dialect branches below; it holds "Oracle" only
	 * until getConnection reads the real name from metadata.
	 */
	private String databaseName = "Oracle";

	/** 数据源名称 */
	private final String dataSourceName;

	/**
	 * 初始化数据库连接
	 */
	public ConnectionDB() {
		// Fallback source name, also used by the other constructor when given null or an empty
		// string.
		this.dataSourceName = "jdbc/default";
		try {
			// Opened only to read the product name; closeAll right after releases it, and a
			// failure to connect surfaces as DataSourceException from the constructor.
			getConnection();
		} catch (SQLException e) {
			throw new DataSourceException("获取数据源出错", e);
		}
		closeAll();
	}

	/**
	 * 根据传入<code>dataSourceName</code>获取<code>Connection</code>
	 * 
	 * @param dataSourceName
	 */
	public ConnectionDB(String dataSourceName) {
		if (StringUtils.isEmpty(dataSourceName)) {
			this.dataSourceName = "jdbc/default";
		} else {
			this.dataSourceName = dataSourceName;
		}

		try {
			getConnection();
		} catch (SQLException e) {
			throw new DataSourceException("获取数据源出错", e);
		}
		closeAll();
	}

	/**
	 * 根据数据源名称获取数据库连接
	 * 
	 * @return Connection
	 * @throws SQLException
	 */
	public final Connection getConnection() throws SQLException {
		// Each call asks the provider for a connection and replaces the field, so closeAll closes
		// whichever connection was obtained last; databaseName is refreshed every time too.
		connection = AbstractConnectionProvider.getInstance().getConnection(
				dataSourceName);
		DatabaseMetaData md = connection.getMetaData();
		// 通过元数据获得数据库类型
		databaseName = md.getDatabaseProductName();
		return connection;
	}

	public String getPageSql(String sql, int page, int pageSize)
			throws BaseException {

		// Page is 1-based: for page 3 and pageSize 10, start is 20 and end is 30, so Oracle keeps
		// ROWNUM up to 30 then RN above 20 (rows 21 to 30), and MySQL appends LIMIT 20, 10.
		int start = (page - 1) * pageSize;
		int end = page * pageSize;

		StringBuilder sbr = new StringBuilder();
		if ("Oracle".equals(databaseName)) {
			// 拼装分页查询语句 使用ROWNUM
			sbr.append("SELECT * FROM ( SELECT TABLE_ALIAS.*, ROWNUM RN FROM (");
			sbr.append(sql).append(") TABLE_ALIAS");
			sbr.append(" WHERE ROWNUM <=").append(end).append(')');
			sbr.append(" WHERE RN >").append(start);

		} else if ("MySQL".equals(databaseName)) {
			// MySQL中使用LIMIT实现分页查询
			sbr.append(sql);
			sbr.append(" LIMIT ");
			sbr.append(start);
			sbr.append(", ");
			sbr.append(pageSize);
		} else if ("Microsoft SQL Server".equals(databaseName)) {
			// SQL Server needs a trailing ORDER BY, which is cut out and moved into a row_number()
			// OVER clause; for page 2, size 10 this gives SELECT TOP 10 * FROM (...) A WHERE
			// A.row_number > 10.
			String newsql = sql.trim();

			String order = getSqlServerOrder(newsql);
			if (StringUtils.isEmpty(order)) {
				throw new BaseException("sqlserver 脚本[" + sql + "] 缺少 order by ");
			}
			// 先将order 语句删除
			newsql = newsql.replace(order, "");
			if (StringUtils.isNotBlank(order)) {
				// Trimming first lets ^ match the leading keyword; only an all-uppercase or
				// all-lowercase SELECT is rewritten, by at most one of these two calls.
				newsql = newsql.replaceFirst("^SELECT", String.format("SELECT row_number () OVER (%s) row_number,", order));
				newsql = newsql.replaceFirst("^select", String.format("SELECT row_number () OVER (%s) row_number,", order));
				newsql = String.format("SELECT TOP %d * FROM ( %s ) A WHERE A.row_number > %d", pageSize, newsql, start);
				sbr.append(newsql);
			} else {
				sbr.append(sql);
			}
		} else {
			sbr.append(sql);
		}
		return sbr.toString();
	}

	/**
	 * 返回order 语句
	 * 
	 * @param querySql
	 * @return
	 */
	private String getSqlServerOrder(final String querySql) {
		// Finds an ORDER BY clause, keywords in upper or lower case, with its columns and optional
		// ASC or DESC, running to the end of the query; the whole match is returned, or null when
		// there is none.
		String sortRegex = "(ORDER|order)\\s*(BY|by)((\\s{1,}\\S{1,},\\s{1,})*(\\s*\\S*\\s*){1}(DESC|desc|ASC|asc)?,?){1,}\\s*$";
		Pattern pattern = Pattern.compile(sortRegex);
		Matcher matcher = pattern.matcher(querySql);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

	/**
	 * Returns the driver's affected-row count; a null params array binds nothing, and the
	 * connection is released in finally on success and on failure.
	 */
	public int executeUpdate(String sql, Object... params)
			throws DataSourceException {
		int affectedLine = 0;
		try {
			connection = getConnection();
			preparedStatement = connection.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					preparedStatement.setObject(i + 1, params[i]);
				}
			}

			affectedLine = preparedStatement.executeUpdate();

		} catch (SQLException e) {
			throw new DataSourceException("sql=" + sql + "param"
					+ Arrays.toString(params), e);
		} finally {
			closeAll();
		}
		return affectedLine;
	}

	/**
	 * Runs all statements in one transaction, committing once after the loop and rolling back on
	 * SQLException; the returned count is the last statement's. sqls.get(i) pairs with
	 * params.get(i), the loop length comes from params, and null SQL entries are skipped.
	 */
	public int executeUpdate(List<String> sqls, List<Object[]> params)
			throws DataSourceException {
		int affectedLine = 0;
		if (null == sqls || sqls.isEmpty()) {
			return affectedLine;
		}
		try {
			connection = getConnection();
			connection.setAutoCommit(false);
			// 获取所有SQL的执行结果，执行完毕后最后恢复AutoCommit状态
			for (int i = 0; i < params.size(); i++) {
				if (null == sqls.get(i)) {
					continue;
				}
				preparedStatement = connection.prepareStatement(sqls.get(i));

				if (params.get(i) != null) {
					for (int j = 0; j < params.get(i).length; j++) {
						preparedStatement.setObject(j + 1, params.get(i)[j]);
					}
				}
				affectedLine = preparedStatement.executeUpdate();
				// Closed here because the next iteration overwrites the field.
				preparedStatement.close();

			}
			// 执行完所有SQL后统一提交事物
			connection.commit();

		} catch (SQLException e) {
			// 出错进行事务回滚
			try {
				// If rollback itself fails, that exception is thrown with the same message and the
				// original one is dropped.
				connection.rollback();
			} catch (SQLException e1) {
				throw new DataSourceException("sql=" + sqls.toString() + "param"
						+ toString(params), e1);
			}
			throw new DataSourceException("sql=" + sqls.toString() + "param"
					+ toString(params), e);
		} finally {
			closeAll();
		}
		return affectedLine;
	}

	/**
	 * Renders each element through TransformUtil with separators; used to build exception
	 * messages.
	 */
	private String toString(Object... objs) {
		StringBuilder sbr = new StringBuilder(256);
		for (int i = 0; i < objs.length; i++) {

			sbr.append(TransformUtil.toString(objs[i]) + ",");

			sbr.append(',');
		}
		return sbr.toString();
	}

	private String toString(List<Object[]> params) {
		StringBuilder sbr = new StringBuilder(256);
		for (int i = 0; i < params.size(); i++) {
			sbr.append('\n');
			sbr.append(toString(params.get(i)));
		}
		return sbr.toString();
	}

	/**
	 * Leaves the connection, statement and result set open so rows can be read; the caller must
	 * call closeAll afterwards, as excuteQuery does in its finally block.
	 */
	private ResultSet executeQueryRS(String sql, Object... params)
			throws DataSourceException {
		try {
			connection = getConnection();
			preparedStatement = connection.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					preparedStatement.setObject(i + 1, params[i]);
				}
			}
			resultSet = preparedStatement.executeQuery();

		} catch (SQLException e) {
			throw new DataSourceException("执行sql异常\n\tsql=" + sql, e);
		}
		return resultSet;
	}

	/**
	 * 执行单个查询，并返回单个值 适用于执行select count(*) from table_name;这种类型的SQL
	 * 
	 * @param sql
	 * @param params
	 * @return
	 * @throws DataSourceException
	 */
	public Object executeQuerySingle(String sql, Object... params)
			throws DataSourceException {
		Object object = null;
		try {
			connection = getConnection();
			preparedStatement = connection.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					preparedStatement.setObject(i + 1, params[i]);
				}
			}
			resultSet = preparedStatement.executeQuery();
			// Only column 1 of the first row is read; an empty result returns null.
			if (resultSet.next()) {
				object = resultSet.getObject(1);
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			closeAll();
		}
		return object;
	}

	public List<Map<String, Object>> excuteQuery(String sql, Object... params)
			throws DataSourceException {
		// Each row becomes a map keyed by column label, the alias when one is given, so two
		// columns with the same label keep only the later value; no rows gives an empty list.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			resultSet = executeQueryRS(sql, params);
			// 获得此ResultSet 对象的列的编号、类型和属性
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int columnCount = rsmd.getColumnCount();
			while (resultSet.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 1; i <= columnCount; i++) {
					map.put(rsmd.getColumnLabel(i), resultSet.getObject(i));
				}
				list.add(map);
			}
		} catch (SQLException e) {
			throw new DataSourceException("\nsql=" + sql, e);
		} finally {
			closeAll();
		}
		return list;
	}

	/*
	 * 存储过程执行
	 */
	public Object excuteQuery(String sql, Object[] params, int paramPos,
			int sqlType) throws DataSourceException {
		// sqlType is a java.sql.Types code; inputs fill positions 1 to n, then paramPos is
		// registered as output, so for {call p(?, ?)} with one input, paramPos is 2.
		Object object = null;
		try {
			connection = getConnection();
			callableStatement = connection.prepareCall(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					callableStatement.setObject(i + 1, params[i]);
				}
			}
			// 指定输出参数位置和类型
			callableStatement.registerOutParameter(paramPos, sqlType);
			// 调用存储过程
			callableStatement.execute();
			// 获得存储过程的返回值
			object = callableStatement.getObject(paramPos);
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			closeAll();
		}
		return object;
	}

	/**
	 * Closes the result set, the statements, then the connection. Autocommit is set back to true
	 * first, undoing the batch update's setting. The first close that fails throws and skips the
	 * remaining statement closes; the connection is closed in any case.
	 */
	private void closeAll() {
		try {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					throw new DataSourceException(e);
				}
			}

			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					throw new DataSourceException(e);
				}
			}
			if (callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					throw new DataSourceException(e);
				}
			}
			try {
				connection.setAutoCommit(true);
			} catch (SQLException e) {
				throw new DataSourceException(e);
			}
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					throw new DataSourceException(e);
				}
			}
		}
	}

	/**
	 * Product name read at construction and refreshed by every getConnection call.
	 */
	public String getDataSourceType() {
		return databaseName;
	}
	
	/**
	 * 适配不同数据库 时间格式转换
	 * @return
	 */
	public String getDateSql(){
		// Each fragment holds one placeholder for the date value; products other than MySQL or SQL
		// Server get the Oracle form.
		if ("Oracle".equals(databaseName)) {
			return " to_date(?,'yyyy-mm-dd hh24:mi:ss')";
		}else if ("MySQL".equals(databaseName)) {
			return " date_format(?,'%Y%m%d%H%i%s')";
		}else if ("Microsoft SQL Server".equals(databaseName)) {
			return " convert(datetime, ?,120)";
		}
		return " to_date(?,'yyyy-mm-dd hh24:mi:ss')";
	}
	
	/**
	 * 适配不同数据库 时间格式转换
	 * @return
	 */
	public Date getCurDate(){
		Date curDate = new Date();
		// Oracle gets a Timestamp so the time of day is kept, SQL Server a java.sql.Date, which
		// binds as SQL DATE; MySQL and others get the plain java.util.Date.
		if ("Oracle".equals(databaseName)) {
			return new Timestamp(curDate.getTime());
		}else if ("MySQL".equals(databaseName)) {
			return curDate;
		}else if ("Microsoft SQL Server".equals(databaseName)) {
			return new java.sql.Date(curDate.getTime());
		}
		return curDate;
	}
}
