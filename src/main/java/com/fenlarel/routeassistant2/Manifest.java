/*
 * Holds the package-scoped MAPS_RECEIVE permission name as a string constant.
 */
package com.fenlarel.routeassistant2;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE="com.fenlarel.routeassistant2.permission.MAPS_RECEIVE";

    }
}
