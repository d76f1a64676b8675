/* 流量查询工具js：隐藏webview在页面js之前注入。注入时换行会被去掉，所以不用行注释，语句都以分号结束，也不用百分号 */
window.zyc_tool = {
	text: function (id) {
		var e = document.getElementById(id);
		return e ? (e.innerText || e.textContent || "").replace(/^\s+|\s+$/g, "") : "";
	},
	ret: function (name, value) {
		if (window.ZYCBOX && typeof ZYCBOX.ReturnsaveWebview === "function") { ZYCBOX.ReturnsaveWebview(name, value); }
	},
	notify: function (to, js) {
		if (window.ZYCBOX && typeof ZYCBOX.NotifyWebview === "function") { ZYCBOX.NotifyWebview(to, js); }
	},
	log: function (event, tag) {
		if (window.ZYCBOX && typeof ZYCBOX.LogWebview === "function") { ZYCBOX.LogWebview("true", event, tag); }
	}
};
