/* Stand-in for JSR 75 javax.microedition.pim.PIMList: only the members the game calls. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
