/*
 * Converts query rows, given as maps keyed by upper-case column names, into ServiceBean and
 * DataBean objects. Every field goes through toString, so a missing or null column becomes an
 * empty string rather than null. The list overloads convert rows in order and return an empty list
 * for null input.
 */
package com.fenrito.dynamicservice.utils;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.ServiceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransformUtil {
    /**
     * Keys are matched exactly, so a row with lower-case column names yields a bean of empty
     * strings. A null map throws NullPointerException.
     */
    public static ServiceBean map2ServiceBean(Map<String, Object> mapData) {
        ServiceBean data = new ServiceBean();
        data.setXh(toString(mapData.get("XH")));
        data.setFwdm(toString(mapData.get("FWDM")));
        data.setFwmc(toString(mapData.get("FWMC")));
        data.setSfyx(toString(mapData.get("SFYX")));
        data.setQxkz(toString(mapData.get("QXKZ")));
        return data;
    }

    public static List<ServiceBean> map2ServiceBean(List<Map<String, Object>> lst) {
        List<ServiceBean> lstBean = new ArrayList<>();
        if (null != lst) {
            for (Map<String, Object> mapData : lst) {
                lstBean.add(map2ServiceBean(mapData));
            }
        }
        return lstBean;
    }

    /**
     * sjzy and sffy, filled here from SJZY and SFFY, are the template and the "Y" paging flag that
     * SqlParseUtil.parseSql reads.
     */
    public static DataBean map2DataBean(Map<String, Object> mapData) {
        DataBean data = new DataBean();
        data.setXh(toString(mapData.get("XH")));
        data.setFwxh(toString(mapData.get("FWXH")));
        data.setDm(toString(mapData.get("DM")));
        data.setMc(toString(mapData.get("MC")));
        data.setSfyx(toString(mapData.get("SFYX")));
        data.setSjlx(toString(mapData.get("SJLX")));
        data.setSjzy(toString(mapData.get("SJZY")));
        data.setCs(toString(mapData.get("CS")));
        data.setSjymc(toString(mapData.get("SJYMC")));
        data.setSffy(toString(mapData.get("SFFY")));
        return data;
    }

    public static List<DataBean> map2DataBean(List<Map<String, Object>> lst) {
        List<DataBean> lstBean = new ArrayList<>();
        if (null != lst) {
            for (Map<String, Object> mapData : lst) {
                lstBean.add(map2DataBean(mapData));
            }
        }
        return lstBean;
    }

    /**
     * String.valueOf uses the object's own toString, so an Integer 12 becomes "12", while null
     * becomes "".
     */
    public static String toString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }
}
