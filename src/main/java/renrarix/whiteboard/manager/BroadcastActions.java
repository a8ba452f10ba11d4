/*
 * Holds integer action codes for broadcasts; code 1 marks an invalid token.
 */
package renrarix.whiteboard.manager;

public class BroadcastActions
{
	public static final int ACTION_TOKEN_INVALID = 1;
}
