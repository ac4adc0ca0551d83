package atg.nucleus;

import java.util.HashMap;

/**
 * Stand-in for the host framework's map of services by name.
 */
public class ServiceMap extends HashMap
{
}
