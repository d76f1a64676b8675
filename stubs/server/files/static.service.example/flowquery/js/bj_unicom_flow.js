/* 联通流量页：隐藏webview里把流量交给请求的页面，可见webview里直接显示 */
(function () {
	var b = window.ZYCBOX;
	if (!b) { return; }
	if (window.zyc_tool) {
		zyc_tool.ret("flow_remain", JSON.stringify({ province: "beijing", catName: "unicom", remain: zyc_tool.text("remain") }));
	} else if (typeof b.ShowWebview === "function") {
		b.ShowWebview();
	}
})();
