package atg.core.util;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host framework's table that keeps its keys in insertion order.
 */
public class OrderedHashtable extends LinkedHashMap
{
}
