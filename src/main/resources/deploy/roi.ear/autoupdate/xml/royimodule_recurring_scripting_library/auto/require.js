/*
 * require(path): the modules of the scripting library (/valdator/roi/Scripting/Libraries; "x" is
 * x.js or x/index.js there, "./" and "../" are relative to the running script, "/" is a path of
 * the repository). The engine runs this library (folder auto) before any script; a module is run
 * once per engine through the engine's builtins resolve (path -> id) and load (runs the script)
 * and gives what it puts in module.exports (or exports).
 */
var require = function (path) {
	var id = __ac_builtin.resolve(path);
	var module = require.cache[id];
	if (module) {
		return module.exports;
	}
	module = { id: id, exports: {} };
	require.cache[id] = module;

	var outerModule = this.module, outerExports = this.exports;
	this.module = module;
	this.exports = module.exports;
	try {
		__ac_builtin.load(id);
	} finally {
		this.module = outerModule;
		this.exports = outerExports;
	}
	return module.exports;
};
require.cache = {};
