// Names of the resource packs at the jar root. The game compares pack names with ==, so these are
// string literals (interned): names[k] = "/" + (k + 1), paths[i] = "/" + i; paths[15..17] are the
// level packs of worlds 0..2.
final class PackNames {
	static String[] names = { "/1", "/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10", "/11" };

	static String[] paths = { "/0", "/1", "/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10", "/11", "/12",
			"/13", "/14", "/15", "/16", "/17", "/18" };
}
