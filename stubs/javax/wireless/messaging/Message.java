/* Stand-in for JSR 120 javax.wireless.messaging.Message: only the members the game calls. */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String addr);
}
