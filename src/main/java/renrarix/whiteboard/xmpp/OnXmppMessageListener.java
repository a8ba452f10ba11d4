/*
 * Callback for an incoming message body and the sender's name before '@'.
 */
package renrarix.whiteboard.xmpp;

public interface OnXmppMessageListener
{
    void receiveXmppMessage(Smack xmpp,String userName,String body);
}
