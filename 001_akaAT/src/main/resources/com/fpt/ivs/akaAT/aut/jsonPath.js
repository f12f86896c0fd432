/*
 * getJSONPath(json, path): evaluates a JSONPath expression on JSON text (ECMAScript 5).
 * Supports $, .name, ['name'], [n] (negative from the end), [a,b], [start:end], *, ..name
 * (recursive descent) and filters such as [?(@.price < 10)] or [?(@.isbn)].
 * One match is returned as text (a string as it is, anything else as JSON), several as a JSON
 * array, none as "".
 */
function getJSONPath(json, path) {
    var matches = evaluatePath(JSON.parse(String(json)), String(path));
    if (matches.length === 0) {
        return "";
    }
    if (matches.length === 1) {
        return typeof matches[0] === "string" ? String(matches[0]) : String(JSON.stringify(matches[0]));
    }
    return String(JSON.stringify(matches));
}

function evaluatePath(root, path) {
    var nodes = [root];
    var i = path.charAt(0) === "$" ? 1 : 0;
    while (i < path.length) {
        var recursive = false;
        if (path.substr(i, 2) === "..") {
            recursive = true;
            i += 2;
        } else if (path.charAt(i) === ".") {
            i++;
        }
        var selector;
        if (path.charAt(i) === "[") {
            var end = closingBracket(path, i);
            selector = path.substring(i + 1, end);
            i = end + 1;
        } else {
            var start = i;
            while (i < path.length && path.charAt(i) !== "." && path.charAt(i) !== "[") {
                i++;
            }
            selector = path.substring(start, i);
            selector = selector === "*" ? "*" : "'" + selector + "'";
        }
        if (recursive) {
            nodes = descendants(nodes);
        }
        nodes = select(nodes, selector);
    }
    return nodes;
}

function closingBracket(path, open) {
    var depth = 0, quote = null;
    for (var i = open; i < path.length; i++) {
        var c = path.charAt(i);
        if (quote) {
            if (c === quote) quote = null;
        } else if (c === "'" || c === '"') {
            quote = c;
        } else if (c === "[" || c === "(") {
            depth++;
        } else if (c === "]" || c === ")") {
            depth--;
            if (depth === 0) return i;
        }
    }
    throw new Error("Unclosed [ in " + path);
}

function children(node) {
    var result = [];
    if (node !== null && typeof node === "object") {
        for (var key in node) {
            if (Object.prototype.hasOwnProperty.call(node, key)) result.push(node[key]);
        }
    }
    return result;
}

function descendants(nodes) {
    var result = [];
    function walk(node) {
        result.push(node);
        var list = children(node);
        for (var i = 0; i < list.length; i++) walk(list[i]);
    }
    for (var i = 0; i < nodes.length; i++) walk(nodes[i]);
    return result;
}

function select(nodes, selector) {
    var result = [];
    selector = selector.trim();
    for (var n = 0; n < nodes.length; n++) {
        var node = nodes[n];
        if (selector === "*") {
            result = result.concat(children(node));
        } else if (selector.charAt(0) === "?") {
            var list = children(node);
            for (var k = 0; k < list.length; k++) {
                if (filter(list[k], selector.substring(2, selector.length - 1))) result.push(list[k]);
            }
        } else if (/^-?\d*:-?\d*$/.test(selector) && Array.isArray(node)) {
            var bounds = selector.split(":");
            var from = bounds[0] === "" ? 0 : parseInt(bounds[0], 10);
            var to = bounds[1] === "" ? node.length : parseInt(bounds[1], 10);
            result = result.concat(node.slice(from, to));
        } else {
            var parts = selector.match(/'[^']*'|"[^"]*"|[^,]+/g) || [];
            for (var p = 0; p < parts.length; p++) {
                var part = parts[p].trim();
                if (/^['"]/.test(part)) {
                    var name = part.substring(1, part.length - 1);
                    if (node !== null && typeof node === "object" && !Array.isArray(node)
                            && Object.prototype.hasOwnProperty.call(node, name)) {
                        result.push(node[name]);
                    }
                } else if (/^-?\d+$/.test(part) && Array.isArray(node)) {
                    var index = parseInt(part, 10);
                    if (index < 0) index += node.length;
                    if (index >= 0 && index < node.length) result.push(node[index]);
                }
            }
        }
    }
    return result;
}

function filter(node, expression) {
    var m = /^\s*@((?:\.[\w$]+|\[[^\]]*\])*)\s*(==|!=|<=|>=|<|>)?\s*(.*?)\s*$/.exec(expression);
    if (!m) throw new Error("Unsupported filter " + expression);
    var found = evaluatePath(node, m[1]);
    if (!m[2]) return found.length > 0;
    if (found.length === 0) return false;
    var value = found[0], literal = m[3];
    if (/^['"]/.test(literal)) {
        literal = literal.substring(1, literal.length - 1);
    } else {
        literal = JSON.parse(literal);
    }
    switch (m[2]) {
        case "==": return value === literal;
        case "!=": return value !== literal;
        case "<": return value < literal;
        case "<=": return value <= literal;
        case ">": return value > literal;
        default: return value >= literal;
    }
}
