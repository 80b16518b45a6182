// Stand-in for ZLoading's Z_TYPE (not served by Maven Central): the one loading style the app names.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    SNAKE_CIRCLE
}
