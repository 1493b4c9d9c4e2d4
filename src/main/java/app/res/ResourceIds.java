/*
 * Holds one Android resource id as a constant assigned once at class load.
 */
package app.res;

public abstract class ResourceIds
{
    // Android resource id
    public static final int resourceId;

    static {
        resourceId=2130903951;
    }

}
