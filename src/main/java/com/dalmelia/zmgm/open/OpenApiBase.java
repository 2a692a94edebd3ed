/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalmelia.zmgm.open;

public class OpenApiBase {
}
