/* Stand-in for JSR 75 javax.microedition.pim.PIMItem: only the members the game calls. */
package javax.microedition.pim;

public interface PIMItem {

    String getString(int field, int index);
}
