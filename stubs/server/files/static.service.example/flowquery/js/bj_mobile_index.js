/* 运营商流量查询首页：去掉页头，记录进入，显示页面 */
(function () {
	var b = window.ZYCBOX;
	if (!b) { return; }
	var head = document.getElementById("header");
	if (head) { head.style.display = "none"; }
	if (typeof b.LogWebview === "function") { b.LogWebview("true", "flowquery_index_", "beijing"); }
	if (typeof b.ShowWebview === "function") { b.ShowWebview(); }
})();
