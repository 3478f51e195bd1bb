/* Stand-in for JSR 75 javax.microedition.pim.ContactList: only the members the game calls. */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
