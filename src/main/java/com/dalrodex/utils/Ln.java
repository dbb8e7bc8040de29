package com.dalrodex.utils;

/**
 * The same logger as {@link L}, under the name some callers use.
 */
public class Ln extends L {
}
