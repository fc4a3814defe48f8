// Shared by the pages: draws what a list endpoint returns as table rows with a thumbnail and
// action links. A link of class "do" is called in the background, then the list is drawn again.
function q(params) {
  return Object.keys(params).map(k => k + '=' + encodeURIComponent(params[k])).join('&');
}

function esc(text) {
  return String(text == null ? '' : text).replace(/[&<>"']/g, c => '&#' + c.charCodeAt(0) + ';');
}

function line(img, html, links) {
  return `<tr><td>${img ? `<img src="${esc(img)}">` : ''}</td><td>${html}</td><td>${links}</td></tr>`;
}

function link(label, url, file) {
  return `<a download="${esc(file)}" href="${esc(url)}">${label}</a> `;
}

function act(label, url) {
  return `<a class="do" href="${esc(url)}">${label}</a> `;
}

var source, row;

function show(url, draw) {
  source = url;
  row = draw || row;
  return fetch(url).then(r => r.text()).then(text => {
    if (text) document.getElementById('list').innerHTML = JSON.parse(text).map(row).join('');
  });
}

function refresh() {
  return show(source);
}

document.addEventListener('click', e => {
  var a = e.target.closest('a.do');
  if (a) {
    e.preventDefault();
    fetch(a.href).then(() => refresh());
  }
});
