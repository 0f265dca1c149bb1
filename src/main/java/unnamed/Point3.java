/*
 * Holds three package-visible ints with no behaviour of its own.
 */
package unnamed;

public final class Point3
{
    int index;
    int depth;
    int type;
}
