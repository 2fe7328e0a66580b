/* Stand-in backend (see StubServer): knowledge calls. */
package stubserver;

import static stubserver.StubServer.*;

class KnowledgeApi {
	static void register() {
	}
}
