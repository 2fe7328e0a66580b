/* Stand-in backend (see StubServer): community calls. */
package stubserver;

import static stubserver.StubServer.*;

class CommunityApi {
	static void register() {
	}
}
