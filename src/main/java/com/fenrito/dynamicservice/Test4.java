/*
 * Returns a fixed JSON object as a Java data provider, and extracts the trailing ORDER BY clause
 * of a SQL string by regular expression; main prints that extraction for a sample query.
 */
package com.fenrito.dynamicservice;

import com.fenrito.dynamicservice.datasource.provider.IJavaDataProvider;
import com.fenrito.dynamicservice.exceptions.ProviderException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class Test4  implements IJavaDataProvider{
    @Override
    public Object getData(Map<String, Object> params, String serviceCode) throws ProviderException {

        JSONObject jo = new JSONObject();
        Map<String, Object> map = new HashMap<>(5);
        map.put("ab","10");
        map.put("ss","sad");
        map.put("ss",12);
        jo.put("map",map);
        return jo;
    }

    public static void main(String[] args) {
        String sql = "SELECT\n\tdy.*\nFROM\n\tT_AQI_CITYS cy\nLEFT JOIN T_AQI_CITY_DAY dy ON cy.city_code = dy.city_code  order by dy.pubtime DESC, dy.city_code";
        System.out.println(getSqlServerOrder(sql));

    }

    /**
     * Only a clause that runs to the end of the string matches, with order and by spelled all
     * upper or all lower case; otherwise null comes back. For the query in main it returns "order
     * by dy.pubtime DESC, dy.city_code".
     */
    public static String getSqlServerOrder(String querySql) {
        String sortRegex ="(ORDER|order)\\s*(BY|by)((\\s{1,}\\S{1,},\\s{1,})*(\\s*\\S*\\s*){1}(DESC|desc|ASC|asc)?,?){1,}\\s*$";
        Pattern pattern = Pattern.compile (sortRegex);
        Matcher matcher = pattern.matcher (querySql);
        if (matcher.find ()) {
            return matcher.group ();
        }
        return null;
    }
}
