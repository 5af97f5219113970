<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>动态服务管理</title>
</head>
<body>
<h1>动态服务管理</h1>

<h2>保存服务</h2>
<form method="post" action="${dynamicRootPath}managerservice/saveservice">
	序号(XH,新增时留空) <input name="XH"><br>
	服务代码(FWDM) <input name="FWDM"><br>
	服务名称(FWMC) <input name="FWMC"><br>
	是否有效(SFYX) <select name="SFYX"><option>Y</option><option>N</option></select><br>
	权限控制(QXKZ) <select name="QXKZ"><option>N</option><option>Y</option></select><br>
	<button type="submit">保存</button>
</form>

<h2>查询服务</h2>
<form method="post" action="${dynamicRootPath}managerservice/queryservice">
	页码 <input name="pageNumber" value="1"> 页长 <input name="pageSize" value="10">
	<button type="submit">查询</button>
</form>

<h2>删除服务</h2>
<form method="post" action="${dynamicRootPath}managerservice/deleteservice">
	服务序号(多个用逗号分隔) <input name="xhs" size="70">
	<button type="submit">删除</button>
</form>

<h2>保存数据</h2>
<form method="post" action="${dynamicRootPath}managerservice/savedata">
	序号(XH,新增时留空) <input name="XH"><br>
	服务序号(FWXH) <input name="FWXH" size="40"><br>
	数据代码(DM) <input name="DM"><br>
	数据名称(MC) <input name="MC"><br>
	是否有效(SFYX) <select name="SFYX"><option>Y</option><option>N</option></select><br>
	数据类型(SJLX) <select name="SJLX"><option>sql</option><option>java</option><option>constant</option></select><br>
	数据资源(SJZY,sql语句、java类名或常量) <br><textarea name="SJZY" rows="4" cols="80"></textarea><br>
	参数(CS,java类型用逗号分隔) <input name="CS"><br>
	数据源名称(SJYMC,默认jdbc/default) <input name="SJYMC"><br>
	是否分页(SFFY) <select name="SFFY"><option>N</option><option>Y</option></select><br>
	<button type="submit">保存</button>
</form>

<h2>查询数据</h2>
<form method="post" action="${dynamicRootPath}managerservice/querydata">
	服务序号(FWXH) <input name="FWXH" size="40">
	页码 <input name="pageNumber" value="1"> 页长 <input name="pageSize" value="10">
	<button type="submit">查询</button>
</form>

<h2>删除数据</h2>
<form method="post" action="${dynamicRootPath}managerservice/deletedata">
	数据序号(多个用逗号分隔) <input name="xhs" size="70">
	<button type="submit">删除</button>
</form>

<h2>测试服务</h2>
<form method="post" action="${dynamicRootPath}managerservice/readTestService">
	服务代码(FWDM) <input name="FWDM">
	<button type="submit">读取</button>
</form>

<h2>刷新服务缓存</h2>
<form method="post" action="${dynamicRootPath}managerservice/reload">
	<button type="submit">刷新</button>
</form>
</body>
</html>
