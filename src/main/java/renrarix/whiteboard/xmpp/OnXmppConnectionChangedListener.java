/*
 * Callback given the Smack instance and its new connection state.
 */
package renrarix.whiteboard.xmpp;

public interface OnXmppConnectionChangedListener
{
    void connectionChanged(Smack xmpp,ConnectionState connectionState);
}
