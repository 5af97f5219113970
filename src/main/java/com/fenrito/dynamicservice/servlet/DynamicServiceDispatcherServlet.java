/*
 * Front servlet for dynamic services. init copies the servlet init parameters and may configure
 * log4j and register a data-source class. It then builds the authorization and request-parameter
 * parser by reflection and loads ServiceCache; all request threads share these two instances. Each
 * request is routed by a substring of its URI: managerservice goes to ServiceManagerHelper,
 * dynamicquery runs a cached service and writes a JSON map with data and errorMsg keys, and
 * reloadservice rebuilds the cache.
 */
package com.fenrito.dynamicservice.servlet;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.exceptions.BaseException;
import com.fenrito.dynamicservice.parse.IRequestParamsParse;
import com.fenrito.dynamicservice.security.IAuthorization;
import com.fenrito.dynamicservice.service.IQueryService;
import com.fenrito.dynamicservice.service.impl.QueryServiceImpl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;

public class DynamicServiceDispatcherServlet extends BaseServlet {


	private static final long serialVersionUID = 1L;
	private static final Object LOG4J_KEY = "log4j";
	private String dataSourceKey = "dataSourceClass";
	private String authorizationKey = "authorizationClass";
	private String parseKey = "parseClass";
	/**
	 * Used when the authorizationClass init parameter is missing or empty; the parse default below
	 * works the same way for parseClass.
	 */
	private String defaultAuthorizationClass = "com.fenrito.dynamicservice.security.impl.LoginAuthorization";
	private String defaultParseClass = "com.fenrito.dynamicservice.parse.impl.DefaultRequestParamParseImpl";
	/**
	 * Set once in init and then read by every request thread without locking.
	 */
	private IAuthorization authorization = null;
	private IRequestParamsParse requestParamsParse = null;

	//存放Servlet初始化参数列表
	private Map<String, String> initParams = new HashMap<String, String>();


	@Override
	public void init(ServletConfig config) throws ServletException {

		// Must run before loadLog4jConfig, which reads the log4j path from initParams rather than
		// from config.
		this.initParam(config);

		loadLog4jConfig();

		// 初始化数据源，可不配置
		String dataSourceClassName = config.getInitParameter(dataSourceKey);
		// Registration happens only when the parameter is non-empty; otherwise no data-source
		// class is registered here.
		if (StringUtils.isNotEmpty(dataSourceClassName)) {
			AbstractConnectionProvider.register(dataSourceClassName);
		}

		// 初始化权限验证器
		String securityClassName = config.getInitParameter(authorizationKey);
		// A class that cannot be found or instantiated makes Reflect throw DataSourceException, so
		// servlet init fails.
		this.initSecurityClass(securityClassName);

		// 初始化请求参数解析器
		String parseClassName = config.getInitParameter(parseKey);
		this.initParseClass(parseClassName);

		// 初始化服务组件缓存Map
		ServiceCache.initServiceCache();
	}

	/**
	 * Copies every init parameter so that the authorization check can receive the whole set on
	 * each request.
	 */
	private void initParam(ServletConfig config) {
		Enumeration<String> keys = config.getInitParameterNames();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			initParams.put(key, config.getInitParameter(key));
		}
	}

	private void initSecurityClass(String authorizationClassName) {
		if (StringUtils.isEmpty(authorizationClassName)) {
			authorizationClassName = defaultAuthorizationClass;
		}
		authorization = new ServletHelper.Reflect<IAuthorization>().getInstanct(authorizationClassName);
	}

	private void initParseClass(String parseClassName) {
		if (StringUtils.isEmpty(parseClassName)) {
			parseClassName = defaultParseClass;
		}
		requestParamsParse = new ServletHelper.Reflect<IRequestParamsParse>()
				.getInstanct(parseClassName);
	}

	// 加载log4j的配置文件
	private void loadLog4jConfig() {
		String path = initParams.get(LOG4J_KEY);
		if (StringUtils.isNotBlank(path)) {
			try {
				// Resolves the configured path as a classpath resource; if the resource is
				// missing, getResource returns null and the resulting exception is caught below.
				String realPath = getClass().getClassLoader().getResource(path).getPath();
				// Strips "/classes/" from the classpath root, e.g. /app/WEB-INF/classes/ becomes
				// /app/WEB-INF. It is set as the root system property before configure reads the
				// file, so the log4j file can refer to ${root}.
				String root = getClass().getClassLoader().getResource("/").getPath().replace("/classes/", "");
				System.setProperty("root", root);
				PropertyConfigurator.configure(realPath);
			} catch (Exception e) {
				// Any failure, including a missing resource, becomes a BaseException naming the
				// path, so init fails.
				throw new BaseException("缺少日志文件 " + path + "\n");
			}
		}
	}



	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET requests take exactly the same path as POST.
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String serviceUrl = request.getRequestURI();

		// The checks run in this order, so a URI containing both managerservice and dynamicquery
		// takes the manager branch.
		if (serviceUrl.indexOf("managerservice") != -1) {
			//请求后台服务管理功能
			ServiceManagerHelper managerHelper = new ServiceManagerHelper();
			Object resMap = managerHelper.doPost(request);
			// The helper returns null for an unknown route, and the request is then forwarded to
			// the manager page.
			if (resMap == null) {
				//跳转到管理应用首页
				toPage(request, response);
			} else {
				outPutJson(response, resMap);
			}
		} else if (serviceUrl.indexOf("dynamicquery") != -1) {
			//请求动态查询服务
			this.doQueryServicePost(request, response);
		}else if(serviceUrl.indexOf("reloadservice")!=-1){
			// Reloads the whole cache; this branch writes nothing to the response.
			ServiceCache.initServiceCache();
		}



	}

	private void doQueryServicePost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The service code is the last path segment of the URI, e.g. /ctx/dynamicquery/abc gives
		// abc.
		String serviceCode = ServletHelper.getServiceCode(request);
		ServiceBean serviceBean = ServiceCache.getServiceBean(serviceCode);

		Map<String, Object> resMap = new HashMap<String, Object>();
		// Starts data as an empty string so that the response has a data key even when an error
		// message is set.
		resMap.put("data", "");

		// An unknown service, and one whose getSfyx() is "N", are rejected before any
		// authorization check.
		if (null == serviceBean) {
			resMap.put("errorMsg", "不存在此服务");
		} else if ("N".equals(serviceBean.getSfyx())) {
			resMap.put("errorMsg", "不存在有效的服务");
		} else {
			boolean canAccess = true;
			// Authorization runs only when getQxkz() is "Y"; any other value, including null,
			// allows access.
			if ("Y".equals(serviceBean.getQxkz())) {
				canAccess = authorization.canAccess(request, initParams,serviceCode);
			}
			if (canAccess) {
				// Rebuilds the parameter list from the data list that getServiceBean has just
				// attached, so getParams() below matches the current cache.
				ServletHelper.calculateParams(serviceBean);
				IQueryService querService = new QueryServiceImpl();
				Map<String, Object> params = null;
				// Parse and query failures are logged with params, which is still null if parsing
				// failed. Their message is returned as errorMsg instead of being thrown.
				try {
					params = requestParamsParse.getParamsByKeys(request,  serviceBean.getParams());
					Map<String, Object> data = querService.getServiceData(params, serviceBean);
					resMap.put("data", data);
				} catch (Exception e) {
					logger.error("服务请求出错params=" + params, e);
					resMap.put("errorMsg", e.getMessage());
				}
			} else {
				resMap.put("errorMsg", "无该服务的访问权限");
			}
		}

		// Logs the JSON string that outPutJson wrote; serviceBean may be null here.
		this.outPutLog(serviceBean, outPutJson(response, resMap));
	}

	//动态服务访问日志输出
	private void outPutLog(ServiceBean serviceBean, String result) {
		try {
			String serviceStr =
					(serviceBean != null) ? JSONObject.fromObject(serviceBean).toString() : "null";
			SysLog.info(getClass(), String.format("动态服务访问："
					+ "服务信息serviceBean=%s,\n"
					+ "响应信息=%s", serviceStr, result));
		} catch (Exception e) {
			// A failure while logging is caught and reported, so the response already written is
			// not affected.
			String msg = "动态服务访问日志输出异常" + result.toString();
			SysLog.error(getClass(), msg, e);
		}
	}

	private void toPage(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The root path is the URI before managerservice; it is stored in the session for the
		// manager JSP.
		String dynamicRootPath = ServletHelper.getRootPath(request);
		request.getSession().setAttribute("dynamicRootPath", dynamicRootPath);
		request.getRequestDispatcher("/pages/dynamicservice/servicemanager.jsp").forward(request, response);
	}


}
