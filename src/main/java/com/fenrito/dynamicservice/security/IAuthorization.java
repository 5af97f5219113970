package com.fenrito.dynamicservice.security;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 授权验证
 * 
 */
public interface IAuthorization {
	/**
	 * 是否可以访问, 实现该方法后可以控制用户是否可以进行服务访问
	 * 
	 * @param request
	 *            web请求参数实体，可以获取请求参数和session等信息
	 * @param initParam
	 *            工程初始化参数，即web.xml文件中定义的init_param，
	 *            可以根据init_param中你自定义的配置行处理是否授权，比如定义登陆用的session属性key就可以在代码中
	 *            完成用户是否登陆判断
	 * @param serviceCode
	 *            访问的服务代码
	 * @return 返回true代表允许访问，返回false代表禁止访问
	 */
	public boolean canAccess(HttpServletRequest request, Map<String, String> initParam, String serviceCode);
}
