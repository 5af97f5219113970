<%--
  Sign-in stand-in for the host application's login, which is not part of this project: it puts
  the user (parameter "user", or "stub") into the session attribute that the servlet's loginFlag
  init-param names, which is what LoginAuthorization checks. Served only by mvn jetty:run.
--%><%@ page contentType="application/json;charset=UTF-8" pageEncoding="UTF-8" %><%
	String loginFlag = application.getServletRegistration("DynamicServiceDispatcherServlet").getInitParameter("loginFlag");
	String user = request.getParameter("user");
	session.setAttribute(loginFlag, null == user ? "stub" : user);
%>{"data":"ok"}
