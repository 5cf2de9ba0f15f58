/*
 * Label workbench script, loaded into the template page that /myconsole/dynamic/workbench serves in
 * the "bench" frame of dynamic.html. A click picks an element: its objid goes into the objID fields
 * of dynamic.html. source(objid) finds that element in the template file (read by the template's
 * edit action); apply(objid, code) makes the label code its content and writes the file back through
 * the template's save action. Elements are matched by their place in document order, leaving out the
 * tags the workbench adds (class dynamicembed).
 */
var tempID = new URLSearchParams(location.search).get("tempID");

document.addEventListener("click", function (e) {
	e.preventDefault();
	parent.document.querySelectorAll("[name=objID]").forEach(function (i) { i.value = e.target.getAttribute("objid"); });
}, true);

function elements(doc) {
	return Array.prototype.filter.call(doc.getElementsByTagName("*"), function (e) { return !e.classList.contains("dynamicembed"); });
}

function source(objid) {
	var n = elements(document).indexOf(document.querySelector("[objid='" + objid + "']"));
	return fetch("../template/edit?tempID=" + tempID).then(function (r) { return r.text(); }).then(function (text) {
		var t = document.createElement("textarea");
		t.innerHTML = text;
		var doc = new DOMParser().parseFromString(t.value, "text/html");
		return { doc: doc, element: elements(doc)[n] };
	});
}

function apply(objid, code) {
	return source(objid).then(function (s) {
		s.element.innerHTML = code;
		document.querySelector("[objid='" + objid + "']").innerHTML = code;
		var html = (s.doc.doctype ? "<!DOCTYPE " + s.doc.doctype.name + ">\n" : "") + s.doc.documentElement.outerHTML;
		return fetch("../template/save", { method: "POST", body: new URLSearchParams({ tempID: tempID, tempContent: html.replace(/&/g, "&amp;") }) });
	}).then(function (r) { return r.text(); });
}
