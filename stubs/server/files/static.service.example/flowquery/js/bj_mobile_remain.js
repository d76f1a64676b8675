/* 剩余流量页：隐藏webview里把流量交给请求的页面（ReturngetWebview("flow_remain")取），可见webview里直接显示 */
(function () {
	var b = window.ZYCBOX;
	if (!b) { return; }
	function text(id) { var e = document.getElementById(id); return e ? (e.innerText || e.textContent || "") : ""; }
	var data = JSON.stringify({ province: "beijing", catName: "mobile", total: text("flow_total"), used: text("flow_used"), remain: text("flow_remain") });
	if (window.zyc_tool) {
		zyc_tool.ret("flow_remain", data);
		zyc_tool.log("flowquery_remain_", "hidden");
	} else if (typeof b.ShowWebview === "function") {
		b.LogWebview("true", "flowquery_remain_", "show");
		b.ShowWebview();
	}
})();
