/* Stand-in for JSR 75 javax.microedition.pim.Contact: only the members the game calls. */
package javax.microedition.pim;

public interface Contact extends PIMItem {
}
