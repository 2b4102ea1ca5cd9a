/*
 * Holds two public string constants, each prefixed with this package's name.
 */
package com.elvafen.iCorps;

/** Extra strings */
class Extra {
    public static final String IMAGES = "com.elvafen.iCorps.IMAGES";
    public static final String IMAGE_POSITION = "com.elvafen.iCorps.IMAGE_POSITION";
}
