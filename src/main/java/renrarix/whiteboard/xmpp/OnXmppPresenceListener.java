/*
 * Callback for an incoming presence mode and the sender's name before '@'.
 */
package renrarix.whiteboard.xmpp;

import org.jivesoftware.smack.packet.Presence;

public interface OnXmppPresenceListener
{
    void receiveXmppPresence(Smack xmpp,String userName,Presence.Mode presence);
}
