/*
 * Stand-in for the licensing library's response data, which no registry serves under this
 * obfuscated name. The stand-in server's refusal carries no signed data, so it holds nothing.
 */
package com.a.a.a.a;

public class s {
}
