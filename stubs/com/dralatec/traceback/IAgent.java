// Stand-in for the Traceback agent's interface (outside code, not served); no member of it is called.
package com.dralatec.traceback;

public interface IAgent {
}
