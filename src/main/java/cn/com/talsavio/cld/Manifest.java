/*
 * Declares the location-service permission name as a constant for code use.
 */
package cn.com.talsavio.cld;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
