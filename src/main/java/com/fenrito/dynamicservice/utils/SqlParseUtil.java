/*
 * Turns a SQL template stored on a DataBean into a SqlConfiguration, and later renders that
 * configuration for one request. Parsing finds each <if test='...'>...</if> block, splits its test
 * into fields that must be non-null and fields that must be null, and parses its body the same
 * way. getSql then replaces each block's full text with either its rendered body or an empty
 * string, depending on the parameter map. ${name} placeholders are left untouched in the returned
 * text.
 */
package com.fenrito.dynamicservice.utils;

import com.fenrito.dynamicservice.bean.BranchBean;
import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.SqlConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SqlParseUtil {
    /**
     * Group 1 is the placeholder name; \w* also accepts an empty name, as in ${}.
     */
    private static final String PARAM_REGEX = "\\$\\{(\\w*)\\}";
    /**
     * Matches a null test such as "name != null" or "name == null". Group 1 is the field: one or
     * more word characters, then at least one space. Group 2 is the operator's first character.
     */
    private static final String TEST_REGEX = "\\s{0,8}(\\w+)\\s{1,8}([!,=])=\\s{0,4}null";
    /**
     * Group 1 is the test text up to the first quote followed by '>'. Group 2 is the body, which
     * may not contain any '/' character, so a block whose body has a slash does not match and
     * stays in the SQL text unchanged.
     */
    private static final String BRANCH_REGEX = "<if\\W{1,8}test='(.*?)'>([^/]*)</if>";

    /**
     * Does nothing when the template is blank. When the paging flag is "Y", pageNumber and
     * pageSize are added to the parameter list once each, after the template's own names.
     */
    public void parseSql(DataBean dataBean) {
        if (StringUtils.isNotBlank(dataBean.getSjzy())) {
            SqlConfiguration sqlConf = parseSql(dataBean.getSjzy());
            dataBean.setSqlConf(sqlConf);
            List<String> lstParams = getAllParams(dataBean.getSjzy());
            dataBean.setLstParams(lstParams);
            if ("Y".equals(dataBean.getSffy())) {
                if (!lstParams.contains("pageNumber")) {
                    lstParams.add("pageNumber");
                }
                if (!lstParams.contains("pageSize")) {
                    lstParams.add("pageSize");
                }
            }
        }
    }

    /**
     * mainSql keeps the full template, branches included. The branch list is set only for
     * non-blank text.
     */
    private SqlConfiguration parseSql(String sql) {
        SqlConfiguration sqlConf = new SqlConfiguration();
        sqlConf.setMainSql(sql);
        if (StringUtils.isNotBlank(sql)) {
            List<BranchBean> lstBranch = new ArrayList<>();
            final Pattern pattern = Pattern.compile(BRANCH_REGEX);
            final Matcher matcher = pattern.matcher(sql);
            while (matcher.find()) {
                BranchBean branchBean = new BranchBean();
                // Group 0 is the whole block text; it is kept so getSql can find and replace the
                // block later.
                branchBean.setSqlSource(matcher.group(0));
                branchBean.setTestSource(matcher.group(1));
                branchBean.setBodySource(matcher.group(2));
                parseTestSql(branchBean);
                parseBody(branchBean);
                lstBranch.add(branchBean);
            }
            sqlConf.setLstBranch(lstBranch);
        }
        return sqlConf;
    }

    private void parseBody(BranchBean branchBean) {
        // The body gets its own configuration so getSql can render it by the same rules.
        SqlConfiguration sqlConf = parseSql(branchBean.getBodySource());
        branchBean.setBodyConfiguration(sqlConf);
    }

    private void parseTestSql(BranchBean branchBean) {
        String testSource = branchBean.getTestSource();
        if (StringUtils.isNotBlank(testSource)) {
            List<String> notNullField = new ArrayList<>();
            List<String> nullField = new ArrayList<>();
            Pattern pattern = Pattern.compile(TEST_REGEX);
            Matcher matcher = pattern.matcher(testSource);
            String operate;
            // Example: "a != null and b == null" gives notNullField [a] and nullField [b]. A match
            // whose operator character is ',' goes into neither list.
            while (matcher.find()) {
                operate = matcher.group(2);
                if ("!".equals(operate)) {
                    notNullField.add(matcher.group(1));
                }
                else if ("=".equals(operate)) {
                    nullField.add(matcher.group(1));
                }
            }
            branchBean.setNotNullField(notNullField);
            branchBean.setNullField(nullField);
        }
    }

    /**
     * Branches are applied in parse order, and String.replace swaps every occurrence of a block's
     * exact text at once.
     */
    public String getSql(Map<String, String> params, SqlConfiguration sqlConf) {
        String sql = sqlConf.getMainSql();
        List<BranchBean> lstBranch = sqlConf.getLstBranch();
        if (null != lstBranch) {
            String targetSql;
            for (BranchBean branchBean : lstBranch) {
                targetSql = getBranchSql(params, branchBean);
                sql = sql.replace(branchBean.getSqlSource(), targetSql);
            }
        }
        return sql;
    }

    /**
     * Names come out in first-seen order with duplicates dropped: placeholder names first, then
     * fields named in null tests anywhere in the text.
     */
    private List<String> getAllParams(String markSql) {
        List<String> lstParams = new ArrayList<>();
        Pattern pattern = Pattern.compile(PARAM_REGEX);
        Matcher matcher = pattern.matcher(markSql);
        while (matcher.find()) {
            if (!lstParams.contains(matcher.group(1))) {
                lstParams.add(matcher.group(1));
            }
        }
        Pattern testPattern = Pattern.compile(TEST_REGEX);
        Matcher testMatcher = testPattern.matcher(markSql);
        while (testMatcher.find()) {
            if (!lstParams.contains(testMatcher.group(1))) {
                lstParams.add(testMatcher.group(1));
            }
        }
        return lstParams;
    }

    private String getBranchSql(Map<String, String> params, BranchBean branchBean) {
        // A null map drops every block, replacing it with a single space rather than the empty
        // string used when a test fails.
        if (null == params) {
            return " ";
        }
        // A block is kept only when each must-be-non-null field maps to a non-null value and each
        // must-be-null field is absent or null. With both lists empty it is kept. Example: test "a
        // != null" keeps the body for {a=1} and returns "" for {}.
        boolean isJoin = true;
        List<String> notNullField = branchBean.getNotNullField();
        for (String field : notNullField) {
            if (null == params.get(field)) {
                isJoin = false;
                break;
            }
        }
        if (isJoin) {
            List<String> nullField = branchBean.getNullField();
            for (String field : nullField) {
                if (null != params.get(field)) {
                    isJoin = false;
                    break;
                }
            }
        }
        if (isJoin) {
            // The body's own branches are rendered recursively against the same parameters.
            return getSql(params, branchBean.getBodyConfiguration());
        }
        else {
            return "";
        }
    }

}
