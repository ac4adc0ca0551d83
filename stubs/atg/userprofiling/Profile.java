package atg.userprofiling;

/**
 * Stand-in for the host framework's user profile.
 */
public class Profile
{
}
