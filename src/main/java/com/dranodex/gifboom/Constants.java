/*
 * Empty final class with no fields, methods or constants to use.
 */
package com.dranodex.gifboom;

public final class Constants {
}
