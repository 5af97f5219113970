/*
 * Exercises SqlParseUtil: parseSql reads a DataBean's source into a SqlConf and a parameter list,
 * and getSql rebuilds the text for a parameter map, keeping only the <if> branches whose tests
 * hold. The shared SQL has two branches, one tested on c alone and one on d and c together.
 * Placeholders stay as ${...} in the rebuilt text.
 */
package com.fenrito.dynamicservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrito.dynamicservice.bean.DataBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SqlParseUtilTest {

	private static final String SQL = "select * from t where a=${a} and b=${b}"
			+ " <if test='c != null'>and c=${c}</if><if test='d == null and c != null'> and d is null</if> or a=${a}";

	private final SqlParseUtil parse = new SqlParseUtil();

	private static DataBean data(String sjzy, String sffy) {
		DataBean data = new DataBean();
		data.setSjzy(sjzy);
		data.setSffy(sffy);
		return data;
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return params;
	}

	@Test
	public void collectsPlaceholdersThenTestedFieldsOnceAndPagingWhenPaged() {
		DataBean data = data(SQL, "N");
		parse.parseSql(data);
		// Placeholders come first in order of appearance (a, b), then tested fields (c, d); a
		// appears twice but is listed once.
		assertEquals(Arrays.asList("a", "b", "c", "d"), data.getLstParams());
		assertEquals(2, data.getSqlConf().getLstBranch().size());

		DataBean paged = data("select ${a} from t", "Y");
		parse.parseSql(paged);
		// When SFFY is "Y", pageNumber and pageSize are appended after the SQL's own parameters.
		assertEquals(Arrays.asList("a", "pageNumber", "pageSize"), paged.getLstParams());
	}

	@Test
	public void blankSourceIsLeftUnparsed() {
		// A blank source leaves both the SqlConf and the parameter list null, even when paging is
		// asked for.
		DataBean data = data(" ", "Y");
		parse.parseSql(data);
		assertNull(data.getSqlConf());
		assertNull(data.getLstParams());
	}

	@Test
	public void keepsOnlyTheBranchesWhoseTestsHold() {
		DataBean data = data(SQL, "N");
		parse.parseSql(data);
		String head = "select * from t where a=${a} and b=${b} ";
		// With a and c but no d, both branches hold. Adding d drops the second branch.
		assertEquals(head + "and c=${c} and d is null or a=${a}",
				parse.getSql(params("a", "1", "c", "3"), data.getSqlConf()));
		assertEquals(head + "and c=${c} or a=${a}",
				parse.getSql(params("a", "1", "c", "3", "d", "4"), data.getSqlConf()));
		// With neither branch kept, only the blanks around them remain.
		assertEquals(head + " or a=${a}", parse.getSql(params("a", "1"), data.getSqlConf()));
		// A null map also drops both branches, but leaves more blanks than a map without c, so
		// callers must not rely on exact spacing.
		assertEquals(head + "   or a=${a}", parse.getSql(null, data.getSqlConf()));

		// A field used both in a test and as a placeholder is listed once, whatever the length of
		// its name.
		DataBean longName = data("select 1 <if test='serviceCode != null'>, ${serviceCode}</if>", "N");
		parse.parseSql(longName);
		assertEquals(Arrays.asList("serviceCode"), longName.getLstParams());
		assertEquals("select 1 , ${serviceCode}", parse.getSql(params("serviceCode", "x"), longName.getSqlConf()));
	}
}
