// Memory of loaded resources: clear() is called before the game drops most of its sprite banks
// and reloads a few, so it gives the freed memory back to the heap before the reload.
final class ResourceCache {
	static void clear() {
		System.gc();
	}
}
