/* 登录页：填入上次保存的手机号，提交时保存 */
(function () {
	var b = window.ZYCBOX;
	if (!b) { return; }
	var phone = document.getElementById("mobile");
	var form = document.forms.length ? document.forms[0] : null;
	window.on_localget_webview = function (name, value) {
		if (name === "bj_mobile_phone" && phone && value) { phone.value = value; }
	};
	if (typeof b.LocalgetWebview === "function") { b.LocalgetWebview("bj_mobile_phone"); }
	if (form && phone && typeof b.LocalsaveWebview === "function") {
		form.addEventListener("submit", function () { b.LocalsaveWebview("bj_mobile_phone", phone.value); });
	}
	if (typeof b.ShowWebview === "function") { b.ShowWebview(); }
})();
