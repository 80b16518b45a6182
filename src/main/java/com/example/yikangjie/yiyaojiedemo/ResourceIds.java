/*
 * Two fixed arrays of int constants, exposed as public static fields with no methods. The array
 * contents can still be changed by any code that holds them.
 */
package com.example.yikangjie.yiyaojiedemo;

public final class  ResourceIds {
    public static final int[] attrIds = {
             2130968703,
             2130969083,
             2130969084,
             2130969085,
             2130969086,
             2130969087,
             2130969088,
             2130969089,
             2130969097
    };
    public static final int[] styleIds = {
        2130969021,
        2130969022,
            2130969160,
            2130969163,
            2130969165
    };

}
