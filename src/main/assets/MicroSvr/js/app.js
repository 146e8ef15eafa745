/* Shared helpers of the Micro Server pages: requests to the phone and the actions of the file rows. */
function post(url, params) {
  return fetch(url, {
    method: 'POST',
    headers: {'Content-Type': 'application/x-www-form-urlencoded'},
    body: new URLSearchParams(params)
  }).then(function (r) { return r.text(); }).then(function (t) { return JSON.parse(t); });
}

function fileAction(data) {
  return post('/fileAction', {i: JSON.stringify(data)});
}

/* the file path of a row: its first link, without host, port or the browseFile prefix */
function rowPath(row) {
  var href = decodeURI(row.querySelector('a').getAttribute('href'));
  href = href.replace(/^https?:\/\/[^\/]*/, '').replace(/^browseFile\?filepath=/, '');
  return href;
}

/* delete and rename buttons (.del, .edit) of the rows inside list; fileType as the routes take it */
function bindRows(list, fileType) {
  list.addEventListener('click', function (e) {
    var row = e.target.closest('.tran');
    if (!row) return;
    if (e.target.classList.contains('del')) {
      if (!confirm(texts.deleteAsk)) return;
      fileAction({action: 'delete', file_path: rowPath(row), file_type: fileType}).then(function (r) {
        alert(r.tips);
        if (r.result === 0) row.remove();
      });
    } else if (e.target.classList.contains('edit')) {
      var name = prompt(texts.nameHint, row.querySelector('a').textContent);
      if (name === null) return;
      if (name === '') { alert(texts.nameEmpty); return; }
      fileAction({action: 'rename', file_path: rowPath(row), new_file_name: name}).then(function (r) {
        alert(r.tips);
        if (r.result === 0) location.reload();
      });
    }
  });
}

function selectAll(list) {
  list.querySelectorAll('input[type=checkbox]').forEach(function (c) {
    c.style.display = '';
    c.checked = true;
  });
}

function batchDelete(list, fileType) {
  var paths = [];
  list.querySelectorAll('.tran').forEach(function (row) {
    var c = row.querySelector('input[type=checkbox]');
    if (c && c.checked) paths.push(rowPath(row));
  });
  if (paths.length === 0 || !confirm(texts.deleteAsk)) return;
  fileAction({action: 'batch_delete', file_path: paths.join(','), file_type: fileType}).then(function (r) {
    alert(r.tips);
    location.reload();
  });
}

function newFolder(dir) {
  var name = prompt(texts.nameHint, '');
  if (!name) return;
  fileAction({action: 'create', file_path: dir, new_dir_name: name}).then(function (r) {
    alert(r.tips);
    if (r.result === 0) location.reload();
  });
}

/* sorts the rows of list by name, size or time */
function sortRows(list, key) {
  var units = {B: 1, KB: 1e3, MB: 1e6, GB: 1e9, TB: 1e12};
  function value(row) {
    var spans = row.querySelectorAll('.flexCB span');
    if (key === 'name') return row.querySelector('a').textContent.toLowerCase();
    if (key === 'time') return spans[1] ? spans[1].textContent : '';
    var m = spans[0] ? spans[0].textContent.match(/([\d.,]+)\s*(\w+)/) : null;
    return m ? parseFloat(m[1].replace(',', '.')) * (units[m[2]] || 1) : 0;
  }
  var rows = Array.prototype.slice.call(list.querySelectorAll('.tran'));
  rows.sort(function (a, b) { var x = value(a), y = value(b); return x < y ? -1 : x > y ? 1 : 0; });
  rows.forEach(function (r) { list.appendChild(r); });
}

/* one row of the media lists from a JSON item of the paging routes */
function mediaRow(item) {
  var div = document.createElement('div');
  div.className = 'flexCC tran';
  div.innerHTML = '<input type="checkbox" style="display:none;" />'
    + '<div class="flexCS font16"><img src="' + (item.thumbnail_url || item.file_icon || './img/fileIcon.png') + '" alt="" />'
    + '<span class="ellipsis"><a target="_blank"></a></span></div>'
    + '<div class="flexCB"><span></span><span></span></div>'
    + '<div class="flexCB"><img class="del" src="./img/indexIcon6.png" alt="" title="' + item.delete + '" />'
    + '<img class="edit" src="./img/fileListIcon5.png" alt="" title="' + item.rename + '" />'
    + '<a><img src="./img/indexIcon8.png" alt="" title="' + item.download + '" /></a></div>';
  var links = div.querySelectorAll('a');
  links[0].setAttribute('href', item.path || item.file_url);
  links[0].textContent = item.name || item.file_name;
  links[1].setAttribute('href', item.download_url);
  var spans = div.querySelectorAll('.flexCB span');
  spans[0].textContent = item.size || item.file_size;
  spans[1].textContent = item.time || item.file_time;
  return div;
}

/* loads page p+1 of a paging route into list; done() gets the number of new rows */
function loadMore(list, route, state, done) {
  fetch(route + '?p=' + (state.page + 1)).then(function (r) { return r.text(); }).then(function (t) {
    var items = JSON.parse(t);
    if (items.length > 0) state.page++;
    items.forEach(function (item) { list.appendChild(mediaRow(item)); });
    if (done) done(items.length);
  });
}

/* sends the chosen file of the form to /upload, with i = JSON {filename, overwrite, os, b} */
function upload(form, input, busy) {
  form.addEventListener('submit', function (e) {
    e.preventDefault();
    var file = input.files[0];
    if (!file) return;
    var data = new FormData();
    data.append('i', JSON.stringify({filename: file.name, overwrite: '1', os: navigator.platform, b: navigator.userAgent}));
    data.append('filename', file);
    busy.style.display = '';
    fetch('/upload', {method: 'POST', body: data}).then(function (r) { return r.text(); }).then(function (t) {
      busy.style.display = 'none';
      alert(t);
    });
  });
}

/* wires the controls of a list page: rows, select all, batch delete, sorting and, with a route,
   the button that loads the next page */
function bindListPage(list, fileType, route, state) {
  bindRows(list, fileType);
  var all = document.getElementById('all'), batch = document.getElementById('batch'), more = document.getElementById('more');
  if (all) all.onclick = function () { selectAll(list); };
  if (batch) batch.onclick = function () { batchDelete(list, fileType); };
  if (more) more.onclick = function () { loadMore(list, route, state); };
  document.querySelectorAll('[data-sort]').forEach(function (b) { b.onclick = function () { sortRows(list, b.getAttribute('data-sort')); }; });
}
